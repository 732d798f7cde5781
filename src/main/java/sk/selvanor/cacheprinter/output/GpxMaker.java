/*
 * Builds a GPX 1.1 DOM document with one waypoint per successfully parsed cache, plus optional
 * waypoints for its additional points that have coordinates. Names, descriptions and comments come
 * from templates with %token% placeholders, using defaults or the custom templates chosen on the
 * extended panel; the basic panel controls naming and text cleanup. Both panels are taken at
 * construction and their values are read during createXML. Each cache is loaded before use and
 * unloaded after its waypoints are written. Generated names are shortened and made unique against
 * wptNames, a list kept on the instance and reset at the start of each createXML.
 */
package sk.selvanor.cacheprinter.output;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.output.panel.GpxOutputPanel;
import sk.selvanor.cacheprinter.output.panel.GpxOutputPanelRozsirene;
import sk.selvanor.cacheprinter.output.panel.GpxOutputPanelZakladne;
import sk.selvanor.cacheprinter.parser.html.GeocacheParser;
import sk.selvanor.cacheprinter.util.CharacterHelper;
import sk.selvanor.cacheprinter.util.XmlHelper;

public class GpxMaker {
    /**
     * Leading articles removed from texts when that option is on; matching is done on the
     * upper-cased text.
     */
    public static final String CLENY[] = {"THE", "DER", "DIE", "DAS"};
        
    private List<CacheItemCached> caches;
    
    private GpxOutputPanelZakladne zakladne;
    private GpxOutputPanelRozsirene rozsirene;

    public GpxMaker(LinkedList<CacheItemCached> _caches, GpxOutputPanel gpxOutputPanel) {
            caches = _caches;
    	zakladne = gpxOutputPanel.getPanelZakladne();
    	rozsirene = gpxOutputPanel.getPanelRozsirene();
    }
    
    /**
     * A null text produces an empty element; the new child is returned so callers can add
     * attributes or children to it.
     */
    private Element appendSimpleElement(Element parent, String name, String text)
    {
        Element elem = parent.getOwnerDocument().createElement(name);
        if (text != null)
        {
            elem.appendChild(parent.getOwnerDocument().createTextNode(text));
        }
        parent.appendChild(elem);
        return elem;
    }

    public Document createXML() {
        Document doc = XmlHelper.createDocument("gpx");
        
        Element root = doc.getDocumentElement();
        root.setAttribute("creator", "Skrýšotlač");
        root.setAttribute("version", "1.1");
        root.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
        // An empty metadata element is written before any waypoint.
        appendSimpleElement(root, "metadata", null);

        // Name uniqueness applies within one generated document, so names from a previous run must
        // not block this one.
        clearWptNames();
    	
        // Default template is "%info%-%name% (%wpt%)" with the cache-name option on, else "%info%
        // (%wpt%)"; the comment uses the same template unless custom texts are chosen.
        String formatDesc = "%info%" + (zakladne.getValueWptGCNameToComment() ? "-%name%" : "") +" (%wpt%)";
        String formatCmt = formatDesc;

    	if (rozsirene.getValuePouzitVlastnePopisy()) {
    		formatDesc = rozsirene.getValueDescription();
	    	formatCmt = rozsirene.getValueComment();
    	}
    	
    	String awFormatName = "%AWwpt%";
        String awFormatDesc = "%AWnote% [%name%]";
        String awFormatCmt = awFormatDesc;
    	if (rozsirene.getValueAwPouzitVlastneMeno())
    	{
    		awFormatName = rozsirene.getValueAwName();
    	}
        if (rozsirene.getValueAwPouzitVlastnePopisy())
        {
	    	awFormatDesc = rozsirene.getValueAwDescription();
	    	awFormatCmt = rozsirene.getValueAwComment();
        }

        for (Iterator<CacheItemCached> i = caches.iterator(); i.hasNext(); )
        {
        	CacheItemCached ciCached = i.next();
                // Caches that failed to parse or were never parsed produce no waypoint.
                if (ciCached.wasParseError()) continue;
                if (!ciCached.wasParsed()) continue;

                // getItem is read only between load and unload, which closes every iteration.
                ciCached.load();
    		Geocache ci = ciCached.getItem();
    		
    		// A custom name template skips getWptName, so such names are neither shortened nor
    		// deduplicated, and they are not recorded in wptNames.
    		String meno = (rozsirene.getValuePouzitVlastneMeno() ? vytvorTextGC(rozsirene.getValueName(), ci) : getWptName(ci));
    		
    		String symbol = "Geocache";
    		if (ci.isNajdeneMnou()) symbol = "Geocache Found";
    	    addWptToGPX(root, ci.getLat(), ci.getLon(), 
                           meno, 
                           vytvorTextGC(formatDesc, ci),
                           vytvorTextGC(formatCmt, ci),
                           ci.getCacheDetailHref(),
                           symbol, "Geocache");
            
            // Additional waypoints get symbol "Dot" and their own type text, and only those with
            // coordinates are written.
            if (zakladne.getValueWptPridajAdditionalWaypoints())
            {
                for (AdditionalWaypointItem awi : ci.getAdditionalWaypoints())
                {
                    if (!awi.hasCoords()) continue;
                    String name = vytvorTextAW(awFormatName, awi, ci);
                    String desc = vytvorTextAW(awFormatDesc, awi, ci);
                    String cmt = vytvorTextAW(awFormatCmt, awi, ci);
                    addWptToGPX(root, awi.getLatit(), awi.getLongit(), name, desc, cmt,
                    "", "Dot", awi.getTypeText());
                }
            }
            
            ciCached.unload();
        }
        
        return doc;    
    }
    
    private void addWptToGPX(Element root, double lat, double lon, String name, String desc, String cmt, String link, String sym, String type) {
        Element wpt = appendSimpleElement(root, "wpt", null);
                // A null Locale applies no localization, so the decimal separator is always a dot,
                // with seven decimals, e.g. 48.1 becomes "48.1000000".
                wpt.setAttribute("lat", String.format((Locale)null, "%.7f", lat));
                wpt.setAttribute("lon", String.format((Locale)null, "%.7f", lon));
                appendSimpleElement(wpt, "name", name);
                // Child order name, cmt, desc, sym, type follows the sequence the GPX schema
                // requires.
                appendSimpleElement(wpt, "cmt", cmt);

                appendSimpleElement(wpt, "desc", desc);
                appendSimpleElement(wpt, "sym", sym);
                // The type element is left out for a null or empty type.
                if (type != null && type.length() > 0) appendSimpleElement(wpt, "type", type);
    }
    
    List wptNames = new ArrayList();
    private void clearWptNames()
    {
        wptNames.clear();
    }
    /**
     * Always matches because the digit group may be empty; group 1 holds all trailing digits, e.g.
     * "ABC123" gives "123" and "ABC" gives "".
     */
    public static final Pattern PAT_ENDS_WITH_NUMBER = Pattern.compile(".*?(\\d*)$");
    /**
     * Template tokens are written as %token% and are case-sensitive, so %INFO% (long info) and
     * %info% (short info) differ.
     */
    public static final String FMT_NAME = "name";
    public static final String FMT_WPT = "wpt";
    public static final String FMT_INFO = "INFO";
    public static final String FMT_INFO_SHORT = "info";
    public static final String FMT_HINT = "hint";
    public static final String FMT_AUTHOR = "author";
    public static final String FMT_TERRAIN = "TERR";
    public static final String FMT_DIFFIC = "DIFF";
    public static final String FMT_TERRAIN_INT = "terr";
    public static final String FMT_DIFFIC_INT = "diff";
    public static final String FMT_TYPE = "TYPE";
    public static final String FMT_TYPE_SHORT = "Type";
    public static final String FMT_TYPE_SHORT_SHORT = "type";
    public static final String FMT_SIZE = "SIZE";
    public static final String FMT_SIZE_SHORT = "size";
    public static final String FMT_HIDDEN = "hidden";
    public static final String FMT_AW_WPT_SHORT = "AWwpt";
    public static final String FMT_AW_LOOKUP = "AWlookup";
    public static final String FMT_AW_NAME = "AWname";
    public static final String FMT_AW_NOTE = "AWnote";
    public static final String FMT_AW_PREFIX = "AWprefix";
    public static final String FMT_AW_TYPE = "AWtype";

    private String getWptName(Geocache ci) {
    	// Without the length check the limit is effectively unbounded.
    	int maxWptNameLength = (zakladne.getValueWptCheckMaxLength() ? zakladne.getValueWptMaxLength() : Integer.MAX_VALUE);
    	String name = (zakladne.getValueWptCheckPrefix() ? zakladne.getValueWptNamePrefix() : "");

        String kratkeInfo = "";
    	if (zakladne.getValueWptKratkeInfo())
        {
            // With the separator option, short info "T3" becomes "T3-" when prefixed or "-T3" when
            // appended; its length is reserved from the limit, clamped at zero.
            kratkeInfo = ci.getKratkeInfo();
            if (zakladne.getValueWptKratkeInfoOddelovac())
            {
                if (zakladne.getValueWptKratkeInfoPrefix()) kratkeInfo += "-";
                else kratkeInfo = "-" + kratkeInfo;
            }
            maxWptNameLength -= kratkeInfo.length();
            if (maxWptNameLength < 0) maxWptNameLength = 0;
            
        }
    	
    	if (zakladne.getValueWptWPT())
    	{
    		String kod = ci.getWptTxt();
    		// Drops the second character of the cache code when it is longer than 2, e.g. "GC12AB"
    		// becomes "G12AB"; a name prefix before it is kept.
    		if (zakladne.getValueWptWPTShortPrefix() && kod.length() > 2) kod = kod.substring(0, 1) + kod.substring(2);
    		name += kod;
    	}
    	else if (zakladne.getValueWptMeno()) name += upravTextPreGpx(ci.getMenoCacheTxt(), true);
        
        // trailing number is kept when the name is shortened
        String endsNr = "";
        Matcher m = PAT_ENDS_WITH_NUMBER.matcher(name);
        if (m.matches()) endsNr = m.group(1);
        else endsNr = "";

        // Trailing digits longer than the limit are themselves cut to the limit.
        if (endsNr.length() > maxWptNameLength) endsNr = endsNr.substring(0, maxWptNameLength);

        // Shortening keeps the trailing number: "MYCACHE12" with limit 6 becomes "MYCA" + "12" =
        // "MYCA12".
        if (name.length() > maxWptNameLength) name = name.substring(0, maxWptNameLength - endsNr.length()) + endsNr;
        
        // Duplicates get suffixes 0, 1, 2 and so on, with the base cut to fit: with limit 6 a
        // second "GC1AB" becomes "GC1AB0" and a third "GC1AB1".
        int nr = 0;
        String nrStr = ("" + nr);
        String baseName = name;
        while (wptNames.contains(name) && nr < Integer.MAX_VALUE && nrStr.length() <= maxWptNameLength)
        {
            name = baseName;
            if (name.length() + nrStr.length() > maxWptNameLength) name = name.substring(0, maxWptNameLength - nrStr.length());
            
            name = name + nrStr;
            nr++;
            nrStr = "" + nr;
        }
        
        // The name is recorded without short info, so uniqueness is judged on the part before
        // short info is attached.
        wptNames.add(name);

        if (zakladne.getValueWptKratkeInfo())
        {
            maxWptNameLength += kratkeInfo.length();
            // Short info is attached after deduplication, e.g. "T3-" + "GC1AB".
            if (zakladne.getValueWptKratkeInfoPrefix()) name = kratkeInfo + name;
            else name = name + kratkeInfo;
        }

        return name;
    }
    
    public String vytvorTextGC(String format, Geocache ci)
    {
    	// Text tokens are cleaned through upravTextPreGpx, while the code, rating and hidden
    	// values are inserted as returned.
    	String text = format;

    	text = text.replace("%" + FMT_NAME + "%", upravTextPreGpx(ci.getMenoCacheTxt(), true));
    	text = text.replace("%" + FMT_INFO + "%", upravTextPreGpx(ci.getDlheInfo()));
    	text = text.replace("%" + FMT_INFO_SHORT + "%", upravTextPreGpx(ci.getKratkeInfo()));
    	text = text.replace("%" + FMT_WPT + "%", ci.getWptTxt());
    	text = text.replace("%" + FMT_HINT + "%", upravTextPreGpx(ci.getHint()));
    	text = text.replace("%" + FMT_AUTHOR + "%", upravTextPreGpx(ci.getOwnerTxt()));
    	text = text.replace("%" + FMT_TERRAIN + "%", "" + ci.getTerrain());
    	// The int cast drops the fraction, so a terrain of 2.5 gives "2.5" for %TERR% and "2" for
    	// %terr%.
    	text = text.replace("%" + FMT_TERRAIN_INT + "%", "" + (int)ci.getTerrain());
    	text = text.replace("%" + FMT_DIFFIC + "%", "" + ci.getDifficulty());
    	text = text.replace("%" + FMT_DIFFIC_INT + "%", "" + (int)ci.getDifficulty());
    	// A missing long type or size text is shown as "x".
    	text = text.replace("%" + FMT_TYPE + "%", (ci.getTypeTxt() != null ? ci.getTypeTxt() : "x"));
    	text = text.replace("%" + FMT_TYPE_SHORT + "%", ci.getTypSkratenyTxt() != null ? ci.getTypSkratenyTxt() : "x");
    	text = text.replace("%" + FMT_TYPE_SHORT_SHORT + "%", ci.getKratkeType());
    	text = text.replace("%" + FMT_SIZE + "%", (ci.getSizeTxt() != null ? ci.getSizeTxt() : "x"));
    	text = text.replace("%" + FMT_SIZE_SHORT + "%", ci.getKratkeSize());
    	text = text.replace("%" + FMT_HIDDEN + "%", ci.getHiddenTxt());

    	return text;
    }
    
    public String vytvorTextAW(String format, AdditionalWaypointItem awi, Geocache ci)
    {
    	// Cache tokens are filled first, so additional-waypoint templates may use both cache and
    	// waypoint tokens.
    	String text = vytvorTextGC(format, ci);

    	// Replaces the first two characters of the cache code with the waypoint prefix: "GC12AB"
    	// with prefix "P1" becomes "P112AB".
    	String wpt = ci.getWptTxt().replaceFirst("..", awi.getPrefixStr());
    	
    	text = text.replace("%" + FMT_AW_WPT_SHORT + "%", upravTextPreGpx(wpt));
    	text = text.replace("%" + FMT_AW_LOOKUP + "%", upravTextPreGpx(awi.getLookupStr()));
    	text = text.replace("%" + FMT_AW_NAME + "%", upravTextPreGpx(awi.getNameStr(), true));
    	text = text.replace("%" + FMT_AW_NOTE + "%", upravTextPreGpx(awi.getNoteStr()));
    	text = text.replace("%" + FMT_AW_PREFIX + "%", upravTextPreGpx(awi.getPrefixStr()));
    	text = text.replace("%" + FMT_AW_TYPE + "%", upravTextPreGpx(awi.getTypeText()));
    	
    	return text;
    }
    
    public String upravTextPreGpx(String text, boolean jeNazov)
    {
        if (text == null) return "";

        //ak je nastavene, odreze sa vsetko od lomitka
        if (jeNazov && zakladne.getValueWptZmazZaLomitkom()) text = text.replaceAll("/.*$", "");

        // Tags are removed before entities are decoded, so decoded "<" characters are not mistaken
        // for tags.
        text = GeocacheParser.removeTags(text);
        text = CharacterHelper.convertHTMLEntities(text);
        
        text = text.trim();
    	text = text.replaceAll("\t", " ");
    	text = text.replaceAll("\n", " ");
    	
    	// Each article is checked in turn against the already shortened text, so "Der Die Mühle"
    	// loses both; "The Old Mill" becomes "Old Mill".
    	if (zakladne.getValueWptZmazThe()) for (String clen : CLENY) if (text.toUpperCase().startsWith(clen+" ")) text = text.substring(clen.length()+1, text.length());
    	
    	if (zakladne.getValueWptPrecDiakritiku()) text = CharacterHelper.precDiaktitiku(text);
    	
    	if (zakladne.getValueWptZmazMedzery())
    	{
    		// Spaces are dropped and the next character upper-cased: "old mill bridge" becomes
    		// "oldMillBridge"; the first character keeps its case.
    		boolean bolaMedzera = false;
    		String withoutSpaces = "";
    		for (int ic = 0; ic < text.length(); ic++)
    		{
    			char c = text.charAt(ic);
    			if (c == ' ') { bolaMedzera = true;  continue; }
                        else
                        {
                            if (bolaMedzera) c = Character.toUpperCase(c);
                            withoutSpaces += c;
                            bolaMedzera = false;
                        }
    		}
    		text = withoutSpaces;
    	}
        
        if (zakladne.getValueWptIbaAZ09()) text = CharacterHelper.ibaPismenaCislaBieleZnaky(text);
        
    	return text;
    }
    
    public String upravTextPreGpx(String text)
    {
    	// Non-name texts never get the slash cut.
    	return upravTextPreGpx(text, false);
    }
    
    public static final boolean ADD_LINK = false;
}
