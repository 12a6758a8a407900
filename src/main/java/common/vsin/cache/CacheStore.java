/*
 * Keeps a persistent index from URLs to cached file names, stored as XML in one private app file.
 * Every public operation reads the whole index through loadRecords into a list of CacheEntry
 * objects. The adding and pruning methods change that list and rewrite the whole file through
 * saveList. File access is guarded by the shared lock, and the two modifying methods are also
 * synchronized on the class. A missing, unparsable or empty index all read back as null, which
 * lookups treat as no entry.
 */
package common.vsin.cache;

import android.content.Context;

import common.vsin.log.Logger;
import common.vsin.utils.storage.InternalStorageUtils;
import common.vsin.utils.storage.StringUtils;
import common.vsin.utils.xml.XmlUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class CacheStore
{
	/**
	 * Name of the index file in the app's private files directory, read by loadRecords and
	 * replaced by saveList.
	 */
	private static final String cacheXml="photolab_cache.xml";
	/**
	 * Serialises opening, reading and writing the index file across threads; the load-modify-save
	 * methods hold the class lock over the whole sequence, so no change is lost to another.
	 */
	private static final Object lock = new Object();

    /**
     * Returns the entry whose url equals the given one, or null when the context is null, the
     * index cannot be read or nothing matches. It is not synchronized on the class, so it can run
     * between another thread's load and save and see the index before that change.
     */
    public static CacheEntry getRecord(Context context, String url)
	{
  	 if (context==null)
	 {
		 Logger.error("MyCacheXML","GetRecord: context = null");
		 return null;
	 }
	 CacheEntry res;
	 ArrayList<CacheEntry> list=loadRecords(context);
	 if (list==null)
	 {
		 Logger.debug("MyCacheXML");
		 return null;
	 }
	 // The do-while ends either on a match, leaving it in res, or at the end of the list with res
	 // set to null; a null url argument matches nothing because equals is called on the stored
	 // url.
	 Iterator<CacheEntry> iter=list.iterator();
	 //пробегаемся по списку в поисках url
	 do
	 {
     	if (!iter.hasNext()) { res=null; break; }
        res=iter.next();
	 } while (!res.url.equals(url));
	 list.clear();
	 return res;
	}

	/**
		убирает те записи, файлы которых больше не существуют
	*/
	public static synchronized void removeMissingFiles(Context context)
	{
		if (context==null)
		 {
			 Logger.error("MyCacheXML", "RemainOnlyExists: context = null");
			 return;
		 }
		 //получаем массив записей из файла
		 ArrayList<CacheEntry> list=loadRecords(context);
		 if (list==null) return;//если файла нет - ничего не делать не надо
		 boolean flag;
		 boolean modified=false;
		 // After each removal the scan restarts at index 0, because removing shifts later entries
		 // down; the loop ends when a full pass finds no missing file. With entries A, B, C where
		 // A and C are gone, pass one removes A, pass two removes C and pass three removes
		 // nothing.
		 do
		 {
	   		flag=false;
	   		for(int i=0;i<list.size();i++)
	   		{   
	   			if (!InternalStorageUtils.fileExists(context, list.get(i).fileName))
      			{
	   				list.remove(i);
	   				flag=true;
	   				modified=true;
	   				break;
			   }
	   		}
		 } while (flag);
		 // The file is rewritten only when something was removed; if every entry went, an empty
		 // records element is written, which loadRecords reads back as null.
		 if (modified) saveList(context, list);
	}

	/**
	 * The exstorage argument is stored as the entry's extension, and inExternal is written as
	 * false for both new and updated entries. A null or unparsable index starts a fresh list, so a
	 * corrupt file is replaced by one holding only this entry.
	 */
	public static synchronized void addRecord(Context context, String url,String fileName,long lastModified, String exstorage)
	{
  	 if (context==null || url==null || fileName==null || exstorage==null)
	 {
		 Logger.error("MyCacheXML", "AddRecord: one of params is null");
     	 return;
	 }
	 CacheEntry rec=null;
	 ArrayList<CacheEntry> list=loadRecords(context);
	 if (list==null)
	 {
		 Logger.debug("MyCacheXML");
		 list=new ArrayList<CacheEntry>();
	 }
     Iterator<CacheEntry> iter=list.iterator();
	 //пробегаемся по списку в поисках url
	 do
	 {
     	if (!iter.hasNext()) { rec=null; break; }
        rec=iter.next();
	 } while (!rec.url.equals(url));

	 // An existing entry is updated in place, keeping its position in the list and in the written
	 // XML; a new entry goes at the end.
	 if (rec==null)
	  list.add(new CacheEntry(url, fileName, lastModified,false,exstorage));
       else
		rec.set(url, fileName, lastModified,false,exstorage);//заменяем данные для существующей записи   
       //сохраняем данные
	 saveList(context,list);
	}

    /**
     * Serialises the list as one records element with a record child per entry, carrying the
     * attributes url, fname, lmt, inext and ext, and replaces the index file with that text.
     */
    private static void saveList(Context context, ArrayList<CacheEntry> list)
	{
 	  if (context==null)
	  {
		 Logger.error("MyCacheXML", "SaveList: context = null");
	     return;
	  }
  	  if (list==null)
	  {
		 Logger.debug("MyCacheXML");
	     return;
	  }
  	  DocumentBuilder builder=null;
  	  try {
  		  builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
  	  }
  	  catch (ParserConfigurationException pce)
  	  {
  		 Logger.error("MyCacheXML", "SaveList: can't instantiate DocumentBuilder");
	     return;
  	  }
  		  
	  Document doc=builder.newDocument();
	  Element records=doc.createElement("records");
	  doc.appendChild(records);
	  //записываем все данные из переданного массива в XML
	  Iterator<CacheEntry> iter=list.iterator();
      while (iter.hasNext())
      {
   	   CacheEntry ci=iter.next();
   	   // Entries lacking url or fileName are left out; loadRecords likewise drops any record
   	   // missing one of the five attributes.
   	   if (ci.url==null || ci.fileName==null) continue;
       Element el=doc.createElement("record");
       el.setAttribute("url", ci.url);
	   el.setAttribute("fname",ci.fileName);
	   el.setAttribute("lmt", Long.toString(ci.lastModified));
	   el.setAttribute("inext", Boolean.toString(ci.inExternal));
	   el.setAttribute("ext", ci.extension);
	   records.appendChild(el);
      }
	  //преобразуем XML в строку
  	  String res = XmlUtils.toXmlString(doc);
  	  String logMsg = "SaveList: " + res;
  	  Logger.debug("MyCacheXML");
  	  synchronized(lock)
		{
  		  	 //открываем файл с данными
  	  	FileOutputStream fos=null;
  	  		try {
  			  // MODE_PRIVATE truncates an existing file, so the new content fully replaces the old
  			  // index.
  			  fos=context.openFileOutput(cacheXml, Context.MODE_PRIVATE);
  	  		} catch (FileNotFoundException e) {
  	  		  Logger.error("MyCacheXML", "SaveList: FileNotFoundException - "+cacheXml);
  	  		  return;
  	  		}
  	  		  try {
  			  // getBytes encodes with the platform default charset; a failed write is logged and
  			  // the stream is still closed below.
  			  fos.write(res.getBytes());
  	  		  } catch (IOException exc){ exc.printStackTrace();
  	  		  Logger.error( "MyCacheXML", "SaveList: IOException while saving string to XML"); }
  	  		  try {
  			  fos.close();
  	  		  } catch (IOException exc){ exc.printStackTrace();
  	  		  Logger.error( "MyCacheXML", "SaveList: error while closing FileOutputStream"); }

		}
  }

    /**
     * Returns the first name built from FPxCACHE and "i.extension", counting i up from 0, that
     * equals no entry's fileName. With entries holding the names for 0 and 1 in that extension,
     * i=0 and i=1 each hit a match and the name for 2 is returned. It checks only the index, not
     * the stored files.
     */
    public static String getFreeFilename(Context context, String extension)
    {
  	 if (context==null)
	 {
		 Logger.error("MyCacheXML", "GetFreeFilename: context = null");
	     return null;
	 }
  	 if (extension==null)
	 {
		 Logger.error("MyCacheXML", "GetFreeFilename: extension = null");
	     return null;
	 }
  	 ArrayList<CacheEntry> list=loadRecords(context);
  	 // With no readable index, no name is taken, so index 0 is returned.
  	 if (list==null) return StringUtils.join("FPxCACHE", "0."+extension);

     boolean flag;
  	 for (int i=0;;i++)
 		{
  	 		flag=false;
  	 		Iterator<CacheEntry> iter=list.iterator();
  	 		while (iter.hasNext())
  	 		{
  	 			CacheEntry ce=iter.next();
  	 			String fname=StringUtils.join("FPxCACHE", ""+i+"."+extension);
  	 			if (ce.fileName.equals(fname)) { flag=true; break; }
  	 		}
  	 		if (!flag) return StringUtils.join("FPxCACHE", ""+i+"."+extension);
 		}
    }

    /**
     * Reads and parses the index file under the lock and returns its entries, or null when the
     * file is missing, cannot be parsed, has no records element or holds no usable record.
     */
    private static ArrayList<CacheEntry> loadRecords(Context context)
    {
  	 if (context==null)  
	 {  
		Logger.error("MyCacheXML",  "GetRecordsList: context = null");
    	return null;
	 }
  	 FileInputStream fin;
  	 synchronized(lock)
  	 {
  	  //try to open file
  	  try
  	  {
  	   fin=context.openFileInput(cacheXml);
  	  } catch(FileNotFoundException exc){ Logger.debug("MyCacheXML"); return null; }
  	  //настраиваем парсер
  	  DocumentBuilder db=null;
  	  try 
  	  {
  		  db=DocumentBuilderFactory.newInstance().newDocumentBuilder();
  	  }
  	  catch (ParserConfigurationException pce)
  	  {
  		 Logger.error("MyCacheXML", "GetRecordsList: can't instantiate DocumentBuilder");
  		 try { fin.close(); } catch (IOException exc) { exc.printStackTrace(); }
    	 return null;
  	  }

  	 //разбираем полученный XML и преобразуем его в дерево
  	 Document doc=null;
  	 try 
  	 {
  		 // A parse failure returns null after the finally block closes the stream, so callers
  		 // cannot tell a corrupt file from a missing one.
  		 doc=db.parse(fin);
  	 } catch (SAXException sax_exc){ sax_exc.printStackTrace(); return null; } 
  	 	catch (IOException ioe){ ioe.printStackTrace(); return null; }
  	 //закрываем поток ввода (файл)
  	 finally
  	 {
  	  try
  	  {
  	    fin.close();
  	  }catch(IOException exc){ 
  		  exc.printStackTrace();
  		  Logger.error("MyCacheXML", "GetRecordsList: error while closing FileInputStream"); 
  	  }
  	 }
  	  NodeList recordsChildsMain=doc.getElementsByTagName("records");
  	  if (recordsChildsMain==null) // here we check if array is OK
	  {
  		Logger.error( "MyCacheXML", "GetRecordsList: recordsChildsMain = null");
		return null;
	  }
	  // Only the first records element is read; any later one is ignored.
	  Node responseChilds=recordsChildsMain.item(0);
	  if (responseChilds==null) // here we check if array is OK
	  {
	    Logger.error( "MyCacheXML", "GetRecordsList: responseChilds = null");
		return null;
	  }
	  NodeList recordsChilds=responseChilds.getChildNodes();
  	  if (recordsChilds==null) // here we check if array is OK
	  {
	    Logger.error( "MyCacheXML", "GetRecordsList: recordsChildren = null");
 	    return null;
	  }

      ArrayList<CacheEntry> list=new ArrayList<CacheEntry>();
	  int i_max=recordsChilds.getLength();
	  for (int i=0;i<i_max;i++)
	  {
		Node record=recordsChilds.item(i);
		// Text and other nodes between records have no attributes; nnm is null for them, and they
		// are skipped.
		if (record==null) continue;
		NamedNodeMap nnm=record.getAttributes();
		if (nnm==null) continue;
 		//считываем атрибуты записи
		Node attr_url = nnm.getNamedItem("url");
		Node attr_fname=nnm.getNamedItem("fname");
		Node attr_lmt = nnm.getNamedItem("lmt");
		Node attr_inext=nnm.getNamedItem("inext");
		Node attr_ext = nnm.getNamedItem("ext");
		// A record missing any attribute is skipped rather than failing the whole load.
		if (attr_url==null || attr_fname==null || attr_lmt==null || attr_inext==null || attr_ext==null) continue;
		String url     =attr_url.getNodeValue();
		String fname   =attr_fname.getNodeValue();
		String slmt    =attr_lmt.getNodeValue();
		long lmt=0;
		try{
 		// A non-numeric lmt is logged and the entry keeps lastModified 0.
 		lmt =Long.valueOf(slmt);
		} catch (NumberFormatException exc){ exc.printStackTrace();
		Logger.error("MyCacheXML", "GetRecordsList: can't convert time in XML to Long format"); }
		// Boolean.valueOf gives true only for "true" in any letter case; any other text reads as
		// false.
		boolean inext  =Boolean.valueOf(attr_inext.getNodeValue());
		String ext     =attr_ext.getNodeValue();
		CacheEntry ci=new CacheEntry(url,fname,lmt,inext,ext);
		list.add(ci);
  	  }
	  // An empty result becomes null, so an index without usable records looks like a missing file
	  // to every caller.
	  if (list.size()==0) list=null;
	  return list;
 	}
  }
}
