/*
 * Holds one cache index record: the source url, the cached file name, a last-modified time, a
 * storage flag and an extension, all public and mutable.
 */
package common.vsin.cache;

public final class CacheEntry {
	public String url      = null;
  public String fileName = null;
  public long   lastModified = 0;
  /**
   * Defaults to true, but the constructor always replaces it with the passed flag.
   */
  public boolean inExternal  = true;
  public String extension = null;
        //constructor
	public CacheEntry(String url,String fileName,long lmt, boolean inExt, String extension) 
	{
		this.set(url, fileName, lmt,inExt,extension);
	}
	//set
	public final void set(String url,String fileName,long lmt, boolean inExt, String extension)
	{
		this.url=url;
		this.fileName=fileName;
		this.lastModified=lmt;
		this.inExternal=inExt;
		this.extension=extension;
	}
}
