/*
 * Parses a settings XML string into the public fields of this instance, which callers read after
 * parse returns. parse builds a DOM with DOCTYPE declarations disallowed and takes the first
 * <data> element. In full mode it reads min_version, enable_advertise and check_license. When
 * FeatureFlags.proVersion is false it reads the teasers section into teaserProbability, the
 * animation flags and teaserTitles. It then puts processing banner titles into the shared
 * MapCache.cache and, in full mode only, queues a DownloadTask for each previews archive. Fields
 * whose XML is absent keep their current values.
 */
package common.vsin.utils.xml;

import android.content.Context;

import common.vsin.MapCache;
import common.vsin.log.Logger;
import common.vsin.managers.downloads.DownloadQueue;
import common.vsin.managers.downloads.DownloadTask;
import common.vsin.server.ServerException;

import vsin.settings.FeatureFlags;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SettingsXmlParser
{
	private final String logTag = "XMLVersionParser";
    /**
     * Set only in full mode, so it stays 0 after a partial parse.
     */
    public int minVersion = 0;
	public boolean adsDisabled = false;
	/**
	 * Kept at 0.5 unless teasers/probability holds a parseable number.
	 */
	public double teaserProbability = 0.5;
	public boolean checkLicense = true;
	public String cartoonEffects = null;
	public boolean hasTeaser = false;
	public boolean animated = true;
	public boolean cartooned = false;
	public boolean autoCrop = true;
	/**
	 * Cleared only by the byte constructor. It skips min_version, advertising, licence and archive
	 * downloads, but teasers and banner titles are still parsed.
	 */
	private boolean fullParse = true;
    /**
     * Maps a teaser product id prefix, such as "anim", to a map from language code to title text.
     */
    public Map teaserTitles = new HashMap();
    
    public SettingsXmlParser() {
	}
    
    /**
     * The argument's value is not used. Choosing this overload is what selects partial parsing.
     */
    public SettingsXmlParser(byte partlyParse) {
    	fullParse = false;
    }
    
    /**
     * Queues one DownloadTask per <archive> child of previews_archives, in document order. The
     * group comes from the group attribute and the archive name from the element's first child
     * value.
     */
    private static void parseArchives(final Context context, final Node node_main_child)
    {
        final Node IET_archives = XmlUtils.findChildNode(node_main_child.getChildNodes(), "previews_archives");
        
        if (IET_archives != null) {
        	final NodeList IET_archives_childs = IET_archives.getChildNodes();
        	for (int i = 0; i < IET_archives_childs.getLength(); i++) {
            	final Node current_archive = IET_archives_childs.item(i);
            	if (current_archive == null) {
            		Logger.error("XMLVersionParser", "Current archives's subnode does not match 'archive' title pattern.");
            		continue;
            	}
            	final String title = current_archive.getNodeName();
            	// The child list also holds whitespace text nodes named "#text". This name test
            	// skips them.
            	if (title.compareTo("archive") == 0){
            		String group;
            		String archive;
            		try
            		{
                		// If the group attribute is missing, getNamedItem returns null. The
                		// chained call then throws, and the catch skips the entry.
                		group = current_archive.getAttributes().getNamedItem("group").getNodeValue();
                		if (group == null) {
            				Logger.error("XMLVersionParser", "Group node does not contains group attribute in the settings XML file.");
                			continue;
                		}
                		archive = XmlUtils.getFirstChildValue(current_archive);
            			if (title == null || archive == null) {
            				continue;
            			}
            		}
             		catch(Exception ex)
            		{
             			continue;
            		}
            		DownloadQueue.enqueue(new DownloadTask(context, group, archive));
            	}
            }
        }
    }
    
    /**
     * Copies each <title lang="..."> under processing_banner_titles into the static
     * MapCache.cache, keyed by language. A repeated lang overwrites the earlier text.
     */
    private static void parseProcessingBanners(final Node node_main_child)
    {
        final Node IET_templates = XmlUtils.findChildNode(node_main_child.getChildNodes(), "processing_banner_titles");
        
        if (IET_templates != null) {
        	final NodeList IET_templates_childs = IET_templates.getChildNodes();
        	for (int i = 0; i < IET_templates_childs.getLength(); i++) {
            	final Node current_template = IET_templates_childs.item(i);
            	if (current_template == null) {
            		Logger.error("XMLVersionParser", "Current template's subnode does not match 'template' title pattern.");
            		continue;
            	}
            	final String title = current_template.getNodeName();
            	if (title.compareTo("title") == 0){
            		String group;
            		String text;
            		try
            		{
                		group = current_template.getAttributes().getNamedItem("lang").getNodeValue();
                		if (group == null) {
            				Logger.error("XMLVersionParser", "Group node does not contains group attribute in the settings XML file.");
                			continue;
                		}
                		text = XmlUtils.getFirstChildValue(current_template);
            			if (title == null || text == null) {
            				continue;
            			}
            		}
             		catch(Exception ex)
            		{
             			continue;
            		}
            		MapCache.cache.put(group, text);
            	}
            }
        }
    }
    
    /**
     * Fills the fields from xml, which must be non-empty. An empty input, a missing <data> element
     * or a non-numeric min_version throws ServerException. A document that fails to parse throws
     * ParserConfigurationException.
     */
    public final void parse(final Context context, String xml) throws ServerException, ParserConfigurationException
    {
        if ((xml == null) || (xml.equals("") == true)) {
            Logger.error(logTag, "responseBody is empty");
            throw new ServerException();
        }

        // getBytes uses the platform default charset, so the bytes depend on the device.
        ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // With this feature, any document that carries a DOCTYPE fails to parse and reaches
            // the catch below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (final ParserConfigurationException e) {
            // parser does not know the feature: at least leave entity references unexpanded
            factory.setExpandEntityReferences(false);
        }
        final DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc;

        try
        {
            // parsing xml
            doc = builder.parse(input);
        } catch (Exception e)
        {
            // Any failure, including malformed XML, is rethrown as ParserConfigurationException
            // without the original cause.
            throw new ParserConfigurationException();
        }

        // cycle through subnodes (root nodes)
        final NodeList main_nodes = doc.getElementsByTagName("data");

        // getElementsByTagName searches the whole tree, so <data> need not be the root. Only the
        // first match is used.
        if (main_nodes.getLength() == 0) {
            Logger.error(logTag, "<data> node not found");
            throw new ServerException();
        }

        final Node node_main_child = main_nodes.item(0);

        if (node_main_child == null) {
            Logger.error(logTag, "node_main_child childs count = 0");
            throw new ServerException();
        }
        
        if (fullParse) {
	        try {
	            // A value such as "1.2" throws NumberFormatException, which is reported as
	            // ServerException and stops the parse.
	            minVersion = Integer.parseInt(XmlUtils.getChildText(node_main_child.getChildNodes(), "min_version"));
	        } catch (NumberFormatException e) {
	            Logger.error(logTag, "NumberFormatException");
	            throw new ServerException();
	        }
	        
	        // Parsing advertise
	        if (XmlUtils.getChildText(node_main_child.getChildNodes(), "enable_advertise").equals("false"))
	        	adsDisabled = true;
	        // Only the exact text "false" turns the licence check off. Any other value, or no
	        // element, leaves checkLicense as it was.
	        final String checkLicenseStr = XmlUtils.getChildText(node_main_child.getChildNodes(), "check_license");
	        if (checkLicenseStr != null && checkLicenseStr.equals("false"))
	        	checkLicense = false;
        }
        
        // The pro version skips the whole teaser section, so teaserProbability, cartoonEffects and
        // the animation flags keep their defaults.
        if (FeatureFlags.proVersion == false) {
	        // Parsing teasers
	        final Node IET_teasers = XmlUtils.findChildNode(node_main_child.getChildNodes(), "teasers");
	        if (IET_teasers != null) {
	        	// For example "0.25" sets teaserProbability to 0.25. Text that does not parse
	        	// leaves the previous value.
	        	String probability = XmlUtils.getChildText(IET_teasers.getChildNodes(), "probability");
	        	if (probability != null && (probability.equals("") != true)) {
	        		try {
	        			teaserProbability = Double.parseDouble(probability);
	        			Logger.debug(logTag);
	        		} catch (final Exception E) {
	        			E.printStackTrace();
	        		}
	        	}
	        	final NodeList IET_teasers_childs = IET_teasers.getChildNodes();
	        	// Every child is visited, including the probability element and text nodes. Those
	        	// without a productid attribute throw inside the try and are skipped.
	        	for (int i = 0; i < IET_teasers_childs.getLength(); i++) {
	            	final Node current_teaser = IET_teasers_childs.item(i);
	            	if (current_teaser == null) {
	            		Logger.error("XMLVersionParser", "Current teasers's subnode does not match 'teaser' title pattern.");
	            		continue;
	            	}
	            	String product_id;
	            	try
	        		{
	            		product_id = current_teaser.getAttributes().getNamedItem("productid").getNodeValue();
	            		if (product_id == null) {
	        				Logger.error("XMLVersionParser", "Teaser node does not contains group attribute in the settings XML file.");
	            			continue;
	            		}
	            		else {
	            			// Only the part before the first underscore is kept, so "anim_v2"
	            			// becomes "anim". An id with no underscore stays whole.
	            			String[] ops = product_id.split("_");
	            			if (ops.length > 1)
	            				product_id = ops[0];
	            		}
	            	}
	        		catch(Exception ex)
	        		{
	        			continue;
	        		}
	            	// Only teasers whose id prefix is "anim" set cartoonEffects and the animation
	            	// flags. If several match, autoCrop takes the last one's value, while animated
	            	// and cartooned only ever change in one direction.
	            	if (product_id.equals("anim")) {
	            		cartoonEffects = XmlUtils.getChildText(current_teaser.getChildNodes(), "cartoon_effects");
	            		// An empty cartoon_effects element is stored as null, the same as an
	            		// absent one.
	            		if (cartoonEffects != null && cartoonEffects.equals(""))
	            			cartoonEffects = null;
	            		else if (cartoonEffects != null)
	            			Logger.debug(logTag);
	            		// caricature animation parameters
	            		{
	            			final String animate = XmlUtils.getChildText(current_teaser.getChildNodes(), "animate");
	            			// Only "false" or "0" turns animation off. It is never turned back on
	            			// here.
	            			if (animate != null && (animate.equals("false") || animate.equals("0")))
	            				animated = false;
	            			Logger.debug(logTag);
	            			final String cartonize = XmlUtils.getChildText(current_teaser.getChildNodes(), "cartoonize");
	            			if (cartonize != null && (cartonize.equals("true") || cartonize.equals("1")))
	            				cartooned = true;
	            			Logger.debug(logTag);
	            			final String autocrop = XmlUtils.getChildText(current_teaser.getChildNodes(), "autocrop");
	            			// Unlike the flags above, this is assigned every time. An absent
	            			// element gives true, and only "false" or "0" give false.
	            			autoCrop = autocrop == null || (!autocrop.equals("false") && !autocrop.equals("0"));
	            			Logger.debug(logTag);
	            		}
	            	}
	            	// A teaser without a titles child gets no teaserTitles entry.
	            	final Node titles = XmlUtils.findChildNode(current_teaser.getChildNodes(), "titles");
	            	if (titles == null) {
	        			Logger.error("XMLVersionParser", "Titles node for Teaser does not present into the settings XML file. Teaser node is " + current_teaser);
	        			continue;
	            	}
	            	final NodeList titles_childs = titles.getChildNodes();
	            	if (titles_childs == null) {
	        			Logger.error("XMLVersionParser", "Titles node for Teaser is empty in the settings XML file.");
	        			continue;
	            	}
	            	// Built fresh for each teaser. Keys and values are trimmed, so lang=" en " is
	            	// stored under "en", and a repeated lang overwrites the earlier one.
	            	final Map teaserTranslator = new HashMap();
	            	for (int j = 0; j < titles_childs.getLength(); j++) {
	            		// A failure on one title, such as a missing lang attribute, skips only
	            		// that title.
	            		try {
		            	final Node current_translation = titles_childs.item(j);
		            	String title = current_translation.getNodeName(); 
		            	if (title.compareTo("title") == 0){
		            		String translation = current_translation.getAttributes().getNamedItem("lang").getNodeValue();
		            			      		if (translation != null && translation.compareTo("") != 0) {
		            		final String t = XmlUtils.getFirstChildValue(current_translation);
		            		teaserTranslator.put(translation.trim(), t.trim());
		    	            	}
		            	}
	            		} catch (final Exception E) {
		        			Logger.error("XMLVersionParser", "Some of the nodes with titles for teaser does not correspond to the predefined format.");
		        			continue;
	            		}
	            	}
	            	// Teasers that share a prefix, such as "anim_1" and "anim_2", share the key
	            	// "anim", so the later map replaces the earlier one.
	            	teaserTitles.put(product_id, teaserTranslator);
	            }
	        }
        }
        
        // Parsing banner titles and preview archives
        parseProcessingBanners(node_main_child);
        // Banner titles are read in both modes, but archive downloads run only in full mode.
        if (fullParse)
        	parseArchives(context,	node_main_child);
    }
}
