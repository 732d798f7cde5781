/*
 * Streams a GPX document with groundspeak and cp extensions through a SAX reader and turns each
 * wpt element into a Geocache handed to a GeocachesListener. parse runs everything inside the
 * constructor. startElement and endElement move one state field down and up the element nesting.
 * Each tag is read only by the block for the current state, so groundspeak:name or
 * groundspeak:type lands on the cache, a log or a travel bug depending on where it sits. Text
 * collects in chars, which startElement resets, so endElement sees the text since the latest start
 * tag. Logs, attributes, travel bugs, extra waypoints and images fill field lists that are
 * attached to the cache when their container closes, and the listener fires when wpt closes.
 */
package sk.selvanor.cacheprinter.input;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.DetailItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.ImageCacheItem;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.TravelBugItem;

public class GpxCacheItemsProvider extends DefaultHandler implements ContentHandler  {
	
	/**
	 * Receives every completed cache, called from endElement when a wpt element closes.
	 */
	private GeocachesListener geocachesListener;
	
	/**
	 * Blocks until the whole stream is read, and caches arrive only through handler during this
	 * call. The handler instance is not kept, and parser exceptions propagate to the caller.
	 */
	public static void parse(InputStream istream, GeocachesListener handler) throws Exception {
		new GpxCacheItemsProvider(istream, handler);
	}
	
	private GpxCacheItemsProvider(InputStream istream, GeocachesListener handler)  throws Exception {
		// Must be set before parsing starts, because endElement calls it while xmlReader.parse is
		// still running.
		geocachesListener= handler;
		XMLReader xmlReader = XML.makeXMLReader();
		//Set the ContentHandler to this instance
		xmlReader.setContentHandler(this);
		//Parse the XML
		xmlReader.parse(new InputSource(istream));
	}

	
	//////////////////////////////////////////////////////
	
	// Running states for parsing gpx file tree
	private enum States {
		/**
		 * Each state is one nesting level: BASE outside the root, GPX inside gpx, WPT inside a
		 * waypoint, CACHE inside groundspeak:cache, then a container state and its single-item
		 * state beneath it.
		 */
		BASE,
		GPX,
		WPT,
		CACHE,
		LOGS,
		LOG,
		TRAVELBUGS,
		TRAVELBUG,
		ATTRIBUTES,
		ATTRIBUTE,
		AWAYPOINTS,
		AWAYPOINT,
		IMAGES, 
		IMAGE
	}

	// Top state in the document
	private States state = States.BASE;
	
	// Currently loaded Geocache item
	private Geocache cacheItem = null;
	
	// Currently parsed items and the corresponding lists
	private LogItem    logItem;
    /**
     * The item currently open in each container. It is created in startElement and filled by
     * endElement until its closing tag.
     */
    private TravelBugItem travelBugItem;
	private DetailItem attributeItem;
	private AdditionalWaypointItem awaypointItem;
	private ImageCacheItem imageItem;
	
	/**
	 * These lists are cleared when their container opens, not per waypoint. A cache whose GPX
	 * lacks a container gets no setter call for it.
	 */
	private List<LogItem> logs = new LinkedList<LogItem>();
	// currently parsed list of traveling bugs
	private LinkedList<TravelBugItem> travelbugs = new LinkedList<TravelBugItem>();
	private LinkedList<DetailItem> attributeItems = new LinkedList<DetailItem>();
	private LinkedList<AdditionalWaypointItem> awaypointItems = new LinkedList<AdditionalWaypointItem>();
	private List<ImageCacheItem> imageItems = new LinkedList<ImageCacheItem>();
	
	/** Formátovanie dátumu zo vstupného XML viz. atribúty <G>.date (yyyy-MM-dd) */
	public final SimpleDateFormat gpxDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);
	
	/**
	 * Evaluate the element's attributes and set corresponding state
	 */
	public final void startElement(String namespace, String localname,
			String qName, Attributes attributes) throws SAXException 
	{
		// A transition needs its own tag name, so one call moves at most one level deeper even
		// though later blocks test the updated state.
		if (state == States.BASE )
			if (qName.equals("gpx")) {
				state = States.GPX;
			}

		if (state == States.GPX) {
			if (qName.equals("wpt")) { // Waypoint Geocaching
				state = States.WPT;
				
				cacheItem = new Geocache();
				// lat and lon are parsed as floats. startElement has no catch, so a number format
				// exception here leaves the parse.
				cacheItem.setLatitFloat(Float.parseFloat(attributes.getValue("lat")));
				cacheItem.setLongtitFloat(Float.parseFloat(attributes.getValue("lon")));
			}
		}

		if (state == States.WPT) {
			if (qName.equals("groundspeak:cache")) {
				state = States.CACHE;
				
				cacheItem.setId(Integer.parseInt(attributes.getValue("id")));
					// Boolean.parseBoolean ignores case and returns false for null. So
					// available="True" keeps the cache available, a missing available marks it
					// unavailable, and a missing archived leaves it unarchived.
					if (!Boolean.parseBoolean(attributes.getValue("available")))
						cacheItem.setUnavailable();
					if (Boolean.parseBoolean(attributes.getValue("archived")))
						cacheItem.setArchived();
					// A guid taken from this attribute takes precedence. The url text is used only
					// while the guid is still null.
					if (attributes.getValue("guid") != null) cacheItem.setGuid(attributes.getValue("guid"));
			}
		}
		
		if (state == States.CACHE) {
			if (qName.equals("groundspeak:logs")) {
				state = States.LOGS; 
				logs.clear();
			}
				
			// Only the html flag is read at the opening tag. The description text itself is stored
			// when the element closes.
			if (qName.equals("groundspeak:short_description"))  
				cacheItem.setDescShortHtml(Boolean.parseBoolean(attributes.getValue("html")));
			if (qName.equals("groundspeak:long_description"))  
				cacheItem.setDescLongHtml(Boolean.parseBoolean(attributes.getValue("html")));
			
			if (qName.equals("groundspeak:owner") && attributes.getValue("id") != null) 
				cacheItem.setOwnerId(Integer.parseInt(attributes.getValue("id"))); 
		}
			
		if (state == States.LOGS) {
			if (qName.equals("groundspeak:log")) {
				state = States.LOG;
				// Create new log
				logItem = new LogItem(cacheItem);
				// A missing or non-numeric id is ignored, and logItem.id keeps its initial value.
				try { logItem.id = Integer.parseInt(attributes.getValue("id")); } catch (Exception ea) {}
				// Typ logu
				if (attributes.getValue("cpTypeImg") != null)
					logItem.typImg = "<IMG SRC='"+escapeHtmlAttribute(attributes.getValue("cpTypeImg"))+"' align='absmiddle'>";
									
				// Added at opening time so the list keeps document order, and later tags fill in
				// this same object.
				logs.add(logItem);
			}
		}
		
		if (state == States.LOG) {
			// Atribúty do logu
			if (qName.equals("groundspeak:text"))
				logItem.kryptovat = Boolean.parseBoolean(attributes.getValue("encoded"));
			// Majitel logu 
			if (qName.equals("groundspeak:finder")) {
				// finder id, guid and found count are optional attributes, each set only when
				// present.
				if (attributes.getValue("id") != null) logItem.ktoId = Integer.parseInt(attributes.getValue("id"));
				if (attributes.getValue("guid") != null) logItem.ktoGUID = attributes.getValue("guid");
				if (attributes.getValue("cpTotalFound") != null) logItem.najdenychTxt = attributes.getValue("cpTotalFound");
			}
		}
		
		// These container checks follow the CACHE block above. Each needs a distinct tag, so at
		// most one of them changes state.
		if (state == States.CACHE) {
			// Travelbugs contaner
			if (qName.equals("groundspeak:travelbugs")) {
				state = States.TRAVELBUGS;
				travelbugs.clear();
			}
		}
		
		if (state == States.CACHE) {
			// Atributes contaner
			if (qName.equals("groundspeak:attributes")) {
				state = States.ATTRIBUTES;
				attributeItems.clear();
			}
		}
		
		if (state == States.CACHE) {
			// Additional waypoint list
			if (qName.equals("cp:AdditionalWaypoints")) {
				state = States.AWAYPOINTS;
				awaypointItems.clear();
			}
		}
		
		if (state == States.CACHE) {
			// Images container
			if (qName.equals("cp:Images")) {
				state = States.IMAGES;
				imageItems.clear();
			}
		}

		// Attributes of one container item
		if (state == States.ATTRIBUTES) {
			if (qName.equals("groundspeak:attribute")) {
				state = States.ATTRIBUTE;
				// The attribute's description is its element text, assigned in endElement.
				attributeItem = new DetailItem(cacheItem);
				if (attributes.getValue("cpImg") != null)
				attributeItem.setImgSrc(attributes.getValue("cpImg"));
				
				attributeItems.add(attributeItem);
			}
		}

		// Travel Bug inner items
		if (state == States.TRAVELBUGS) {
			if (qName.equals("groundspeak:travelbug")) {
				state = States.TRAVELBUG;
				travelBugItem = new TravelBugItem(cacheItem);
				// Currently loaded keys
				if (attributes.getValue("id") != null) travelBugItem.id = Integer.parseInt(attributes.getValue("id"));
				// ref is stored as given and may be null if the attribute is absent.
				travelBugItem.ref 	= attributes.getValue("ref");
				travelbugs.add(travelBugItem);
			}
		}
		
		// Additional Waypoint item
		if (state == States.AWAYPOINTS) {
			if (qName.equals("cp:AdditionalWaypoint")) {
				state = States.AWAYPOINT;
				awaypointItem = new AdditionalWaypointItem();
				// Coordinates come from latit and longtit, and a missing one makes new Double
				// throw.
				awaypointItem.setCoords(
					new Double(attributes.getValue("latit")),
					new Double(attributes.getValue("longtit"))
				);
				awaypointItem.setWid(attributes.getValue("WID"));
				awaypointItems.add(awaypointItem);
			}
		}
		
		// Image item
		if (state == States.IMAGES) {
			if (qName.equals("cp:Image")) {
				state = States.IMAGE;
				imageItem = new ImageCacheItem(cacheItem);
				imageItem.setIid(attributes.getValue("IID"));
				imageItems.add(imageItem);
			}
		}

		if (state == States.ATTRIBUTE) {
			// Nothing to do with any attributes for now...
		}
		
		if (state == States.TRAVELBUG) {
			// Nothing to do with any attributes for now...
		}
		
		
		if (state == States.AWAYPOINT) {
			// cp:Available and cp:Type are set twice: once from the img attribute here and once
			// from the element text at close, with the second argument telling the calls apart.
			if (qName.equals("cp:Available")) 	awaypointItem.setAvailableImg(attributes.getValue("img"), false);
			if (qName.equals("cp:Type"))		awaypointItem.setTypeImg(attributes.getValue("img"), false);
			if (qName.equals("cp:Name")) {		
				awaypointItem.setLookupStr(attributes.getValue("lookup"));
				awaypointItem.setPrefixStr(attributes.getValue("prefix"));
			}
		}

		if (state == States.IMAGE) {
			// Nothing to do with any attributes for now...
		}
		
		// Clears the text so that endElement of a leaf element reads only that element's text.
		chars = "";
	}
	
	/**
	 * Evaluate read value and maybe do the aggregation.
	 */
	public final void endElement(String namespace, String localname,
			String qName) throws SAXException {
		
		// Any exception in these blocks is printed to standard error and parsing continues. The
		// failing field stays unset, and the rest of this call is skipped.
		try {
			// Blocks run in nesting order from outer to inner. Closing groundspeak:cache switches
			// to WPT only after the WPT block has already run, so no tag is handled at two levels.
			if (state == States.GPX && qName.equals("gpx")) {
				state = States.BASE;
			}
			
			if (state == States.WPT) {
				if (qName.equals("wpt")) {
					state = States.GPX ;
					// Called synchronously once per waypoint. Each cache is a new object created
					// when its wpt opened.
					geocachesListener.geocache(cacheItem);
				}
				// yyyy-MM-dd parses only the leading date. A value like yyyy-MM-ddThh:mm:ss yields
				// that day at midnight in the default time zone.
				if (qName.equals("time")) 	
					cacheItem.setHidden(gpxDateFormat.parse(chars));
				if (qName.equals("name")) 	
					cacheItem.setWpt(chars);
				// The guid is the text after the last '=', so a url ending in guid=abc gives abc.
				// A url without '=' sets nothing.
				if (qName.equals("url") && (cacheItem.getGUID()==null)) 	{
					// The GUID is the value after the last '=' of the cache URL
					int i = chars.lastIndexOf('=');
					if (i>=0)
						cacheItem.setGuid(chars.substring(i+1));
				}
			}
			
			if (state == States.CACHE) {
				if (qName.equals("groundspeak:cache")) 	
						state = States.WPT ;
					// Main gs header nodes handle
					if (qName.equals("groundspeak:name")) 			
						cacheItem.setName(chars);
					if (qName.equals("groundspeak:placed_by")) 		
						cacheItem.setOwnerTxt(chars);
					if (qName.equals("groundspeak:owner"))
						cacheItem.setOwnerName(chars);
					// The type text is turned into an image reference by Geocache.typeTextToImg
					// before storing.
					if (qName.equals("groundspeak:type")) 			
						cacheItem.setTypeImg(Geocache.typeTextToImg(chars));
					if (qName.equals("groundspeak:container")) 		
						cacheItem.setSizeTxt(chars);
					// A non-numeric difficulty or terrain throws, and the outer catch absorbs it.
					if (qName.equals("groundspeak:difficulty"))		
						cacheItem.setDifficulty(Float.parseFloat(chars));
					if (qName.equals("groundspeak:terrain")) 		
						cacheItem.setTerrain(Float.parseFloat(chars));
					if (qName.equals("groundspeak:country")) 		
						cacheItem.setCountryTxt(chars.trim());
					if (qName.equals("groundspeak:state")) 			
						cacheItem.setState(chars.trim());
					if (qName.equals("groundspeak:short_description"))		
						cacheItem.setDescShort(chars.trim());
					if (qName.equals("groundspeak:long_description"))		
						cacheItem.setDescLong(chars.trim());
					if (qName.equals("groundspeak:encoded_hints"))	
						cacheItem.setHint(chars.trim());
			}
			
			// left LOGS state 
			if (state == States.LOGS) {
				if (qName.equals("groundspeak:logs")) {
					state = States.CACHE; 
					// The log list is copied into a fresh array here. A logs element with no log
					// children gives an empty array.
					cacheItem.setLogs(logs.toArray(new LogItem[logs.size()]));
				}
			}

			if (state == States.LOG) {
				if (qName.equals("groundspeak:log")) 	
					state = States.LOGS;
				if (qName.equals("groundspeak:date")) 	
					logItem.setDatum(gpxDateFormat.parse(chars));
				if (qName.equals("groundspeak:type")) 
					logItem.typTxtGpx = chars;
				if (qName.equals("groundspeak:finder")) 
					logItem.ktoTxt = chars;
				if (qName.equals("groundspeak:text")) 
					logItem.textTxt = chars.trim();
			}
			
			// left ATTRIBUTES state 
			if (state == States.ATTRIBUTES) {
				if (qName.equals("groundspeak:attributes")) {
					state = States.CACHE;
					cacheItem.setDetaily(attributeItems);
				}
			}
			
			// left TRAVELBUGS state 
			if (state == States.TRAVELBUGS) {
				if (qName.equals("groundspeak:travelbugs")) {
					state = States.CACHE;
					cacheItem.setTravelBugs(travelbugs);
				}
			}
			
			// left AWAYPOINTS state 
			if (state == States.AWAYPOINTS) {
				if (qName.equals("cp:AdditionalWaypoints")) {
					state = States.CACHE;
					cacheItem.setAdditionalWaypoints(awaypointItems);
				}
			}
			
			// left IMAGES state 
			if (state == States.IMAGES ) {
				if (qName.equals("cp:Images")) {
					state = States.CACHE;
					cacheItem.setPhotos(imageItems);
				}
			}
			
			// The attribute's description is its text, assigned before returning to ATTRIBUTES.
			if (state == States.ATTRIBUTE) {
				if (qName.equals("groundspeak:attribute")) {
				attributeItem.setPopis(chars);
				state = States.ATTRIBUTES;
				}
			}

			if (state == States.TRAVELBUG) {
				if (qName.equals("groundspeak:travelbug"))
					state = States.TRAVELBUGS ;
				// Travel bug name
				if (qName.equals("groundspeak:name")) 			
					travelBugItem.setMeno(chars);
			}

			if (state == States.AWAYPOINT) {
				if (qName.equals("cp:AdditionalWaypoint"))	state = States.AWAYPOINTS ;
				// The second half of the double setting: element text with the flag true, after
				// the img attribute at open.
				if (qName.equals("cp:Available"))			awaypointItem.setAvailableImg(chars, true);
				if (qName.equals("cp:Type"))				awaypointItem.setTypeImg(chars, true);
				if (qName.equals("cp:Name")) 				awaypointItem.setNameStr(chars);
				if (qName.equals("cp:Note")) 				awaypointItem.setNote(chars);
			}

			if (state == States.IMAGE) {
				if (qName.equals("cp:Image"))				state = States.IMAGES ;
				// cp:Name and cp:Note mean image name and description here, and waypoint name and
				// note in AWAYPOINT. The state alone decides which.
				if (qName.equals("cp:Name")) 				imageItem.setMeno(chars);
				if (qName.equals("cp:Note")) 				imageItem.setPopis(chars);
			}

		} catch (Exception ex) { System.err.println(ex); }
	}
	
	
	/**
	 * Escapes the five HTML-special characters so the value can be placed inside a quoted
	 * attribute, e.g. a'b becomes a&#39;b.
	 */
	private static String escapeHtmlAttribute(String value) {
		// The input length is a lower bound on the output size, since escaping only adds
		// characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;"); break;
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '\'': sb.append("&#39;"); break;
				case '"':  sb.append("&quot;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	private String chars = "";
	/**
	 * SAX may split one text node across several calls, so chunks are concatenated until the next
	 * start tag resets chars.
	 */
	public final void characters(char[] ch, int start, int len) {
		String t = new String(ch,start,len);
		t.trim();
		chars+=t;
	}

	/**
	 * Sample entry point that parses a local file and prints each cache's waypoint text.
	 */
	public static void main(String[] args) throws Exception {
		GeocachesListener handler = new GeocachesListener() {
			@Override
			public void geocache(Geocache geocache) {
				System.out.println(geocache.getWptTxt());
			}}; 
		try (FileInputStream in = new FileInputStream("../cachedown/draft/288796.xml")) {
			new GpxCacheItemsProvider(in, handler);
		}
	}
}
