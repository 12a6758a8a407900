/*
 * Parses a templates XML stream into a list of Effect objects. It reads new_templates_start_date
 * as a day count, then builds an Effect for each template whose tags include a group. Each Effect
 * gets a grid size, flags, featured state, a strength measured from the start date, and optional
 * asp float vectors. Callers read the results through size and getEffect, can order them with
 * sortEffects, and release them with clear. A later parse recreates the list.
 */
package common.vsin.utils.xml.templates;

import common.vsin.entity.Effect;
import common.vsin.log.Logger;
import common.vsin.utils.time.TimeAndDateUtils;
import common.vsin.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TemplateListParser
{
	private final String logTag="XML_fetfull_parser";
	/**
	 * Null after clear. parse appends without emptying it first, so repeated parse calls
	 * accumulate effects.
	 */
	private ArrayList effects=new ArrayList();
	/**
	 * Day count of new_templates_start_date. Template dates are measured against it.
	 */
	private int newTemplatesDate=0;
	 
	/**
	 * Splits on "|" and appends each piece that parses as a Float. For example "0.5|x|1" adds 0.5
	 * and 1.0, and "x" is skipped.
	 */
	private static void parseFloats(final String floats, final Vector values)
	{
		try{
	    final String[] op = floats.split("\\|");
		if(op != null){
			for (String element : op) {
				if(element != null){
					try{
						values.add(Float.valueOf(element));
					}
					catch(final Exception X){
						continue;
					}
				}
			}
		}
		}catch(final Exception X){
	    	  
		}
  }
	/**
	 * Returns null after clear. An index outside 0..size()-1 throws from ArrayList.get.
	 */
	public final Effect getEffect(int index){
		return effects== null?null:(Effect)effects.get(index);
	  }
	public final void clear(){
				if(effects!=null){
					effects.clear();
					effects=null;
				}
			  }

	  final public void parse(final InputStream input) throws IOException, ParserConfigurationException, SAXException{
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (final ParserConfigurationException e) {
					// parser does not know the feature: at least leave entity references unexpanded
					factory.setExpandEntityReferences(false);
				}
				final DocumentBuilder builder=factory.newDocumentBuilder();
				final Document doc = builder.parse(input);
		        final NodeList main_nodes = doc.getElementsByTagName("data");
		        final NodeList dataChildren = main_nodes.item(0).getChildNodes();
		        final Node node=XmlUtils.findChildNode(dataChildren, "new_templates_start_date");
		        newTemplatesDate=TimeAndDateUtils.getDaysCount(XmlUtils.getFirstChildValue(node), "yyyy-dd-MM hh:mm:ss");

		        final NodeList nl_templates = XmlUtils.findChildNode(dataChildren, "templates").getChildNodes();
				final int effectscount=nl_templates.getLength();
				for(int i=0; i<effectscount; ++i) {
					final NodeList nl_template =nl_templates.item(i).getChildNodes();
					final String realName=XmlUtils.getFirstChildValue(XmlUtils.findChildNode(nl_template, "title"));
					if(realName!=null){
						String name=Effect.normalizeName(realName);
						final String tagsString = XmlUtils.getFirstChildValue(XmlUtils.findChildNode(nl_template, "tags"));
						// tags look like "key:value,key,key:value"
						HashMap<String, String> tags;
						if(tagsString==null){
							tags=null;
						}else{
							// For example "group:cats,animated,mphotos:3" gives {group=cats,
							// animated=null, mphotos=3}. A piece with two colons, such as "a:b:c",
							// is dropped. Characters outside the regex set, such as spaces, are
							// removed.
							final String[] tagPairs=tagsString.split(",");
							if(tagPairs==null){
								tags=null;
							}else{
								tags=new HashMap<String, String>();
								for(String tag : tagPairs){
									final String[] pair=tag.split(":");
									if(pair!=null && pair.length>0 && pair.length<=2 && pair[0]!=null){
										tags.put(pair[0].replaceAll("[^a-zA-Z0-9_.,:;|-]", ""),
												pair.length==1?null:pair[1].replaceAll("[^a-zA-Z0-9_.,:;|-]", ""));
									}
								}
							}
						}
						final String group=tags==null?null:tags.get("group");
						// Templates without a group tag produce no Effect.
						if(group!=null){	
							final boolean face_detection=tags.containsKey("face_detection");
							final boolean hasAnimation=tags.containsKey("animated");
							final boolean hasText=tags.containsKey("text");
							// x and y are the grid size, each at least 1. mphotos sets only y,
							// while mphotosstrong sets both, and mphotos wins if both are present.
							// For example mphotos:3 gives 1x3 and mphotosstrong:2 gives 2x2. A
							// non-numeric value falls back to 1.
							int x=1;
							int y=1;
							final String mphotos = tags.get("mphotos");
							final String mphotosstrong = tags.get("mphotosstrong");
							if(mphotos!=null){
								try{
									y=(Integer.valueOf(mphotos)<y)?y:Integer.valueOf(mphotos);
								}catch(final Exception X){
									y=1;
								}
							}else if(mphotosstrong!=null){
								try{
									y=(Integer.valueOf(mphotosstrong)<y)?y:Integer.valueOf(mphotosstrong);
									x=y;
								}catch(final Exception X){
									y=1;
								}
							}
							final Effect effect=new Effect(name);
							effect.realName=realName;
							effect.groupName=group;
							effect.sizeX=x;
							effect.sizeY=y;
							effect.isNew=(effect.sizeY>1);
							effect.isCaricature=face_detection;
							effect.premium=hasAnimation;
							effect.highlighted=hasText;
							final Node modifiedDateNode = XmlUtils.findChildNode(nl_template, "date");
				 			final String modifiedDateString = XmlUtils.getFirstChildValue(modifiedDateNode);
				 			try{
								final int daysCount = TimeAndDateUtils.getDaysCount(modifiedDateString, "yyyy-MM-dd hh:mm:ss");
								// For example, with a start day of 100, a date on day 105 is
								// featured with strength 5, and day 90 is not featured with
								// strength 0.
								effect.isFeatured = newTemplatesDate<daysCount;
								effect.strength=Math.max(daysCount - newTemplatesDate, 0);
							}
				 			catch (final Exception E) {
								E.printStackTrace();
								Logger.error(logTag, "Exception while parsing a date format");


								// If the date cannot be parsed, the effect is not featured and has
								// strength 0.
								effect.isFeatured=false;
								effect.strength=0;
							}
							// The keys are asp, asp2 … asp5. If any one is present, five vectors
							// are added, and each missing key becomes [-1]. For example asp2:1|2
							// alone gives [[-1],[1.0,2.0],[-1],[-1],[-1]].
							final String asp[]=new String[5];
							asp[0]=tags.get("asp");
							boolean hasAsp=(asp[0]!=null);
							for(int l=1; l<5; l++){
								asp[l]=(tags.get("asp"+(l+1))!=null)?tags.get("asp"+(l+1)):null;
								hasAsp=(asp[l]!=null)?true:hasAsp;
							}
							if(hasAsp){
								for(int l=0; l<5; l++){
									final Vector aspValues = new Vector();
									if(asp[l]==null)
										aspValues.add(-1f);
									else
										parseFloats(asp[l], aspValues);
									effect.values.add(aspValues);
								}
							}
							// Recreates the list when clear ran before this parse.
							if(effects==null)	
								effects=new ArrayList();
							effects.add(effect);
							tags.clear();
						}
					}
				}	
	  }
	  public final int size(){
			return effects==null?0:effects.size();
	  }
			   
	/**
	 * If sorting fails, for example because clear has set the list to null, the error is only
	 * logged and the order is unchanged.
	 */
	public final void sortEffects(){
		   		try{
		   				Collections.sort(effects);
		   		}catch(final Exception Ex){
		   			Logger.error(logTag, "we was not able to sort the m_effectsList collection");
		   		}
	}
}
