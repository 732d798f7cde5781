/*
 * Holds the data of one cache listing and derives display values from it. The fields are filled
 * either directly through the public fields and setters, or by parseCache, which scrapes a listing
 * page's HTML with string searches and the regex patterns below. The static helpers
 * getSpanContent, getSpanTxt, getAttribute and getGUIDfromAttr do the low-level extraction, and
 * the same helpers are reused by the getters. chybaTxt drives getStav, while the wasParsed and
 * parseError flags drive getStatus. The picture list is built lazily from obrazkyA on the first
 * getFotkyList call, so parseCache must run before that call for the page's images to appear.
 */
package sk.selvanor.cacheprinter.items;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.ImgMap;
import sk.selvanor.cacheprinter.exception.PremiumMemberException;
import sk.selvanor.cacheprinter.items.cached.CachableItem;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.util.CharacterHelper;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;

/**
 * Many fields are public and stay null when the item was not filled by parseCache, so the getters
 * below check for null before using them.
 */
public class CacheItem implements CachableItem {

	public String guid;
	public int idNumber;
	public String smerImg;
	public String smerTxt;
	public String mojeImg;
	public String vzdialTxt;
	public String typImg;
	public String velkostImg;
	public String zalozenaTxt;
	public String cachedetailA;
	public String menoListTxt;
	public String menoCacheTxt;
	public String zalozilTxt;
	public String zalozilGUID;
	public String wptTxt;
	public String krajinaTxt;
	public String naposledyTxt;
	public Integer ownerId = null;
	public String ownerName = null;
	public boolean kratkyPopisJeHtml;
	public boolean dlhyPopisJeHtml;
	public String suradniceTxt;
	public String velkostTxt;
	public float obtiaznost;
	public float teren;
	/**
	 * Set by parseCache from whether a LargeMap span exists on the page.
	 */
	private boolean hasMap = false;

	public void setKratkyPopis(String val) {
		this.kratkyPopisTxt = val;
	}
	public void setDlhyPopis(String val) {
		this.dlhyPopisTxt = val;
	}
	public void setNapovedaPopis(String napovedaText) {
		napovedaTxt = napovedaText;
	}

	public void setKrajina(String krajina) {
		krajinaTxt = krajina;
	}
	/**
	 * Cleared and refilled on each parse. setDetaily replaces the reference, so the list passed in
	 * is shared with the caller.
	 */
	private List<DetailItem> detaily = new LinkedList<DetailItem>();
	public String statKrajiny;
	private String napovedaTxt;
	private String kratkyPopisTxt;
	private String dlhyPopisTxt;
	private String chybaTxt;
	private String largeMapA;
	public String getLargeMapA() {
		return largeMapA;
	}
	/**
	 * Raw anchor HTML of each image link found in the Images span. It is the source from which
	 * getFotkyList builds ImageCacheItem objects.
	 */
	private LinkedList<String> obrazkyA = new LinkedList<String>();
	private String logovaneNavstevy;
	private ArrayList<LogItem> logs = new ArrayList<LogItem>();

	/**
	 * Arrays.asList only wraps the array; the new ArrayList copies it, so a later logs.clear() in
	 * parseCache does not touch the caller's array.
	 */
	public void setLogs(LogItem[] logItems) {
		logs = new ArrayList(Arrays.asList(logItems));
	}

	private LinkedList<TravelBugItem> travelBugs = new LinkedList<TravelBugItem>();

	/**
	 * Copies the list, so later clear() calls during parsing leave the caller's list intact.
	 */
	public void setTravelBugs(LinkedList<TravelBugItem> travelBugs) {
		this.travelBugs = new LinkedList<TravelBugItem>(travelBugs);
	}

	/**
	 * Starts as an empty array rather than null, so callers can iterate over it before any parse.
	 */
	private AdditionalWaypointItem[] additionalWaypoints = new AdditionalWaypointItem[0];
	
	/**
	 * Raw content of the CacheStats span; getLastUpdated reads it.
	 */
	private String cacheStats;
	
	public AdditionalWaypointItem[] getAdditionalWaypoints() {
		return additionalWaypoints;
	}

	public void setAdditionalWaypoints(List<AdditionalWaypointItem> awaypoints) {
		this.additionalWaypoints = awaypoints.toArray(new AdditionalWaypointItem[0]);
	}
	/**
	 * Becomes true only when parseCache reaches its last step without an exception. setWasParsed
	 * lets other code mark the item.
	 */
	private boolean wasParsed = false;

	public boolean wasParsed() {
		return wasParsed;
	}


	public void setWasParsed(boolean parsed) {
		wasParsed = parsed;
	}


	/**
	 * Set to true when parseCache catches an exception and reset to false on a complete parse.
	 * getStatus checks it after the premium-only state.
	 */
	private boolean parseError = false;

	/**
	 * Substrings searched for in chybaTxt by getStav. setArchived and setUnavailable write texts
	 * containing the first two, so their status round-trips.
	 */
	private static final String ARCHIVED_ERROR = "has been archived";
	private static final String UNAVILABLE_ERROR = "is temporarily unavailable";
	private static final String PREMIUM_MEMBER_ERROR = "viewable to subscribers only";
			
	/**
	 * Codes returned by getStav. Callers compare against them through getVStave.
	 */
	public static final String STATUS_OK = "ok";
	public static final String STATUS_ARCHIVED = "archived";
	public static final String STATUS_DISABLED = "disabled";
	public static final String STATUS_PM_ONLY = "PM_only";
	public static final String STATUS_OTHER_ERROR = "error";
	
	public boolean wasParseError() {
		return parseError;
	}

	public CacheItem() {
	}

	/**
	 * Parses at once. The premium-only case is thrown and caught inside parseCache, so it ends up
	 * recorded as parseError rather than escaping from this constructor.
	 */
	public CacheItem(StringBuffer page) throws PremiumMemberException {
		parseCache(page);
	}

	/**
	 * @return obtiaznost
	 */
	public float getObtiaznost() {
		return obtiaznost;
	}

	/**
	 * @return teren
	 */
	public float getTeren() {
		return teren;
	}

	public void setArchived() {
		chybaTxt = "Cache Issues: This cache has been archived.";
	}

	public void setUnavailable() {
		chybaTxt = "Cache Issues: This cache is temporarily unavailable.";
	}

	/**
	 * Checks run in order archived, unavailable, premium-only. For example, "Cache Issues: This
	 * cache has been archived." gives "archived". A null or empty chybaTxt gives "ok", and any
	 * other text gives "error".
	 */
	public String getStav() {
		// ok archived disabled PM_only
		String status = STATUS_OK;
		if (chybaTxt != null && chybaTxt.length() > 0) {
			if (chybaTxt.indexOf(ARCHIVED_ERROR) >= 0) {
				status = STATUS_ARCHIVED;
			} else if (chybaTxt.indexOf(UNAVILABLE_ERROR) >= 0) {
				status = STATUS_DISABLED;
			} else if (chybaTxt.indexOf(PREMIUM_MEMBER_ERROR) >= 0) {
				status = STATUS_PM_ONLY;
			} else {
				status = STATUS_OTHER_ERROR;
			}
		}
		return status;
	}
	
	/**
	 * s is the receiver of equals, so it must not be null.
	 */
	public boolean getVStave(String s) {
		return s.equals(getStav());
	}
	
	/**
	 * A list name wrapped in a strike tag marks the cache as not usable; a null list name also
	 * counts as not ok.
	 */
	public boolean isOkVZozname() {
		return menoListTxt != null && !menoListTxt.startsWith("<strike>");
	}

	/**
	 * @return hasMap
	 */
	public boolean hasMap() {
		return hasMap;
	}

	/**
	 * Takes the text between "Last Updated:" and the next "<br" in cacheStats and parses it as
	 * English month/day/year with a 12-hour time and an AM/PM marker. When the marker is missing
	 * or the text does not parse, the current time is returned.
	 */
	public Date getLastUpdated() {
		SimpleDateFormat sdf = new SimpleDateFormat(
			    "M/d/y h:m:s a", Locale.ENGLISH);
		Date date = new Date();
		if (cacheStats != null) {
			try {
				String marker = "Last Updated:";
				int start = cacheStats.indexOf(marker);
				int end = cacheStats.indexOf("<br", start + 1);
				// The start >= 0 check matters because indexOf with start -1 searches from 0 and
				// could find an unrelated "<br".
				if (start >= 0 && end > start) {
					start += marker.length();
					String datum = cacheStats.substring(start, end).trim();
					date = sdf.parse(datum);
				}
			} catch (ParseException pe) {
			}
		}
		return date;
	}
	
	/**
	 * When the list icon is known, the check icon decides. Otherwise the logs are scanned for an
	 * entry whose author equals the logged-in user exactly and case-sensitively; with no logged-in
	 * user the result is false.
	 */
	public boolean isNajdeneMnou() {
		if (mojeImg == null) {
			if (logs != null && CachePrinter.getLoggedUser() != null) {
				for (LogItem li: logs) {
					if (CachePrinter.getLoggedUser().equals(li.getKtoTxt())) {
						return true;
					}
				}
			}
			return false;
		}
		return mojeImg.indexOf("check.gif") >= 0;
	}

	/**
	 * The name tag icon in mojeImg marks a cache owned by the user; without an icon the result is
	 * false.
	 */
	public boolean isMojaCache() {
		if (mojeImg == null) {
			return false;
		}
		return mojeImg.indexOf("name_tag.gif") >= 0;
	}

	public String getUrlByWpt() {
		return CachePrinter.BASE_URL + "seek/cache_details.aspx?wp=" + wptTxt;
	}
	
	/**
	 * wptTxt must be set first because getUrlByWpt reads it when building the anchor.
	 */
	public void setCacheDetailHrefFromWptName(String wptName) {
		wptTxt = wptName;
		cachedetailA = "<a href=\"" + getUrlByWpt() + "\">";
	}
	
	/**
	 * The guid is stored only inside the anchor, not in the guid field. getGUID later extracts it
	 * back through getGUIDfromA.
	 */
	public void setCacheDetailHrefFromGUID(String guid) {
		cachedetailA = "<a href=\"" + CachePrinter.BASE_URL
			+ "seek/cache_details.aspx?guid=" + guid + "\">";
	}
	
	/**
	 * Counts parseCache calls across all instances, including calls with an empty or null page.
	 */
	static int TEST_PARSED_COUNT = 0;
	
	//<b>Size: </b>    <img src="../images/icons/container/large.gif" alt="Size: Large (larger than 1.$ gallon)" />
	//<b>Size: </b><img id="" src="../images/icons/container/small.gif" alt="Size: Small (less than 1 gallon)" border="0" />
	public static final Pattern PAT_GC_SIZE = Pattern.compile("<b>Size: </b>.*?<img src=\"(.*?)\".*?alt=\"Size: (.*?)\".*?>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	//title>Saltoklik (GC1MMP1) chrĂ¤nilhodnĂˇ lokalita</title>
	public static final Pattern PAT_GC_WPT = Pattern.compile("<title>.*?(GC[A-Z0-9]{3,5}).*?</title>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	/**
	 * Group 1 is the owner guid up to the next ampersand or quote; group 2 is the link text up to
	 * the next closing tag.
	 */
	public static final Pattern PAT_GC_OWNER = Pattern.compile("<span id=\"CacheOwner\">.*?<a href=[\"'].*?guid=(.*?)[&'\"].*?>(.*?)</",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	/**
	 * Captures the inner HTML of the attributes table that follows the info icon. PAT_GC_ATTRIBUTE
	 * then splits that HTML into single img tags.
	 */
	public static final Pattern PAT_GC_ATTRIBUTES = Pattern.compile("<img .*?src='.*?/info\\.gif'.*?>.*?<b>Attributes</b>.*?<table .*?class='container'>(.*?)</table>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
						      
	//<img src='/images/attributes/fee-yes.gif' alt='Recomended for Kids: yes'>
	public static final Pattern PAT_GC_ATTRIBUTE = Pattern.compile("<img .*?>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	/**
	 * Matches the inventory table. parseCache scans the whole match (group 0) for bug links, so
	 * the header row is included in the search.
	 */
	public static final Pattern PAT_GC_TBS = Pattern.compile("<b>Inventory</b><br />.*?<table width=\"100%\" class=\"container\" cellpadding=\"0\" cellspacing=\"0\">.*?<tr>(.*?)</tr>(.*?)</table>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	/**
	 * Group 1 is the icon src, group 2 the tracking guid and group 3 the bug name. TravelBugItem
	 * receives them in the order guid, name, icon.
	 */
	public static final Pattern PAT_GC_TB = Pattern.compile("<img src='(.*?)'.*?<a href='http://www.geocaching.com/track/details.aspx\\?guid=(.*?)'>(.*?)</a>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
						      
	/**
	 * The lazy group stops at the first closing span after the Images opening tag.
	 */
	public static final Pattern PAT_GC_IMAGES = Pattern.compile("<span id=\"Images\".*?>(.*?)</span>",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	/**
	 * Each image entry is an anchor followed by a line break, and the whole anchor is kept.
	 */
	public static final Pattern PAT_GC_IMAGE = Pattern.compile("(<a .*?</a><br />)",
			Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	/**
	 * Steps run in page order: error text, type, name, id, map, owner, location, dates,
	 * coordinates, waypoint, guid, size, attributes, ratings, descriptions, hint, images, log
	 * count, logs, bugs, extra waypoints, stats. Fields set only on a match (typImg, owner,
	 * wptTxt, guid, size) keep their earlier values when the page lacks them. Fields taken from
	 * getSpanTxt or getSpanContent are overwritten, with null when absent.
	 */
	public void parseCache(StringBuffer page) throws PremiumMemberException {
		TEST_PARSED_COUNT++;
		try {
			String idnstr;
			int idStart;
			int idEnd;
			// An empty or null page returns before the flags are touched, so getStatus keeps
			// reporting the earlier state.
			if (page == null) {
				return;
			}
			if (page.length() < 1) {
				return;
			}

			int index = 0;
			int end = 0;
			// The error text is read first so that getStav can flag a premium-only page before
			// anything else is parsed.
			chybaTxt = getSpanTxt(page, "ErrorText");
			// The exception is caught at the end of this method, which stops parsing and sets
			// parseError while wasParsed keeps its old value.
			if (getVStave(STATUS_PM_ONLY)) {
				throw new PremiumMemberException("Geocache is Premium Member Only");
			}
			//<img src="../images/WptTypes/2.gif" ALT="Traditional Cache">
			index = page.indexOf("<img src=\"../images/WptTypes/", index);
			if (index >= 0) {
				end = page.indexOf(">", index);
				// Stores the whole img tag, including its closing '>', so that getTypTxt and
				// getTypSrc can later read its attributes.
				typImg = page.substring(index, end + 1);
			}

			//<h2 id="ctl00_ContentBody_CacheName">Two weeks - Karlstejn</h2>
			menoCacheTxt = getSpanTxt(page, "CacheName");

			// -1 means the id is unknown. The first source is the number after "ID=" in the log
			// link, up to the next single quote.
			idNumber = -1;
			idnstr = "http://www.geocaching.com/seek/log.aspx?ID=";
			idStart = page.indexOf(idnstr);
			if (idStart >= 0) {
				//found
				idStart += idnstr.length();
				try {
					idEnd = page.indexOf("'", idStart);
					idnstr = page.substring(idStart, idEnd);
					idNumber = Integer.parseInt(idnstr);
				} catch (Exception e) {
				}
			}
			idnstr = getSpanContent(page, "LargeMap");
			if (idnstr != null) {
				hasMap = true;
			} else {
				hasMap = false;
			}
			// Fallback that runs only when the log link gave no id. For example, a map src
			// ".../12345_files/map.png" takes the text between the last slash before "_files" and
			// "_files", which gives 12345. A failure leaves idNumber at -1.
			if (idNumber < 0 && idnstr != null) {
				// id taken from the map image name: .../<id>_files/...
				idnstr = getAttribute(idnstr, "SRC");
				try {
					int filesIdx = idnstr.indexOf("_files");
					int slashIdx = idnstr.lastIndexOf("/", filesIdx);
					idnstr = idnstr.substring(slashIdx + 1, filesIdx);
					idNumber = Integer.parseInt(idnstr);
				} catch (Exception e) {
				}
			}
			
			//parse owner
			Matcher matOwner = PAT_GC_OWNER.matcher(page);
			// Owner guid and name are assigned only on a match; otherwise the earlier values stay.
			if (matOwner.find() && matOwner.groupCount() >= 2) {
				zalozilGUID = matOwner.group(1);
				zalozilTxt = matOwner.group(2);
			}


			//<span id="ctl00_ContentBody_Location">In Karlštejn, Czech Republic</span>
			krajinaTxt = getSpanTxt(page, "Location");
			// Cuts everything up to and including the first "In" anywhere in the text. For
			// example, "In Karlštejn, Czech Republic" becomes "Karlštejn, Czech Republic".
			if (krajinaTxt != null) {
				//In Karlstejn, ...
				index = krajinaTxt.indexOf("In");
				if (index >= 0) {
					krajinaTxt = krajinaTxt.substring(index + 2).trim();
				}
			}
			
			//<span id="ctl00_ContentBody_DateHidden" class="minorCacheDetails">
			//      Hidden : </span> <span id="ctl00_ContentBody_mcd10">7/5/2015</span></span>
			zalozenaTxt = getSpanTxt(page, "DateHidden");
			//<span id="ctl00_ContentBody_LatLon">N 49° 55.441 E 014° 11.218</span>
			suradniceTxt = getSpanTxt(page, "LatLon");
			
			// The first waypoint-like code in the title wins. Because the pattern is
			// case-insensitive, lowercase codes also match.
			Matcher matWpt = PAT_GC_WPT.matcher(page);
			if (matWpt.find() && matWpt.groupCount() >= 1) {
				wptTxt = matWpt.group(1);
			}
			
			//GUID
			index = page.indexOf("<form name=\"Form1\" method=\"post\"");
			if (index >= 0) {
				end = page.indexOf(">", index + 1);
				if (end > index) {
					guid = getGUIDfromAttr(page.substring(index, end), "guid", "action");
				}
			}
			if (guid == null || guid.length() < 1) {
				index = page.indexOf("<a id=\"lnkPrintFriendly\"");
				if (index >= 0) {
					end = page.indexOf("</a>", index + 1);
					if (end > index) {
						guid = getGUIDfromA(page.substring(index, end));
					}
				}
			}

			//size
			Matcher matSize = PAT_GC_SIZE.matcher(page);
			// Uses the size img when the pattern matches. Otherwise it reads the text between
			// "<br>Size: " and the next "<br>" inside the CacheOwner span; for example "<br>Size:
			// Small<br>" gives "Small".
			if (matSize.find() && matSize.groupCount() >= 2) {
				velkostImg = matSize.group(1);
				velkostTxt = matSize.group(2);
			} else {
				String ownerContent = getSpanContent(page, "CacheOwner");
				String sizePrefix = "<br>Size: ";
				index = ownerContent.indexOf(sizePrefix);
				if (index > -1) {
					index += sizePrefix.length();
					end = ownerContent.indexOf("<br>", index + 1);
					if (index >= 0 && end > index) {
						velkostTxt = ownerContent.substring(index, end).trim();
					}
				}
			}
			// Cleared first so a repeated parse does not duplicate attributes. Entries that
			// DetailItem reports as blank are skipped.
			detaily.clear();
			if (page.indexOf("<b>Attributes</b>") >= 0) {
				Matcher matAttrs = PAT_GC_ATTRIBUTES.matcher(page);
				if (matAttrs.find()) {
					Matcher matAttr = PAT_GC_ATTRIBUTE.matcher(matAttrs.group(1));
					while (matAttr.find()) {
						DetailItem di = new DetailItem(this, matAttr.group());
						if (di.isBlank()) {
							continue;
						}
						detaily.add(di);
					}
				}
			}
			
			//Difficulty & Terrain Ratings
			//<img src="/images/stars/stars2.gif" alt="2 out of 5" />  
			obtiaznost = getSpanDifRating(page, "Difficulty");
			teren = getSpanDifRating(page, "Terrain");
			kratkyPopisTxt = getSpanContent(page, "ShortDescription");
			if (kratkyPopisTxt != null) {
				kratkyPopisTxt = CharacterHelper.removeBadControlChars(kratkyPopisTxt);
			}
			//<span  id="ctl00_ContentBody_LongDescription" itemprop="description">
			dlhyPopisTxt = getSpanContent(page, "LongDescription");
			if (dlhyPopisTxt != null) {
				dlhyPopisTxt = CharacterHelper.removeBadControlChars(dlhyPopisTxt);
			}
			// The hint is decoded once here. decryptNapoveda must not run again on the same text
			// because a second pass would encode it again.
			napovedaTxt = getSpanContent(page, "Hints");
			if (napovedaTxt != null) {
				decryptNapoveda();
			}
			largeMapA  = getSpanContent(page, "LargeMap");

			//<span  id="ctl00_ContentBody_Images">
			obrazkyA.clear();
			Matcher mImages = PAT_GC_IMAGES.matcher(page);
			if (mImages.find()){
				String obrazkyStr = mImages.group(1);
				Matcher mImage = PAT_GC_IMAGE.matcher(obrazkyStr);
				while (mImage.find()) {
					obrazkyA.add(mImage.group(1));
				}
			}

			/*
			<span  id="ctl00_ContentBody_mcd4">
				This cache has been found 14485 times.
			</span></span><br /><span  id="ctl00_ContentBody_GCNote"></span><br /><br />
			<span  id="ctl00_ContentBody_NumVisits">
				Findings (176 total logs):
			</span><a id="ctrl00_ContentBody_bottomSection" name="ctrl00_ContentBody_bottomSection"></a><span  id="ctl00_ContentBody_CacheLogs">
			*/
			logovaneNavstevy = getSpanTxt(page, "NumVisits");
			end = logovaneNavstevy.indexOf("total");
			logovaneNavstevy = logovaneNavstevy.substring(0, end).trim();


			// The logs list is cleared and refilled only when the CacheLogs span exists; otherwise
			// the earlier logs stay.
			String logyStr = getSpanContent(page, "CacheLogs");
			if (logyStr != null) {
				//skip headers
				logyStr = logyStr.replaceFirst("^.*?</tr><tr>", "");
				String[] logHtml = getTags(logyStr, "<td", "</font></td>");
				logs.clear();
				for (int i = 0; i < logHtml.length; i++) {
					LogItem li = new LogItem(this, logHtml[i]);
					// Only cells from which LogItem could read a type icon are kept as logs.
					if (li.getTypSrc() != null) {
						//log is valid
						logs.add(li);
					}
				}
			}
			// Bugs are cleared on every parse but refilled only when the page has an Inventory
			// heading and the table pattern matches.
			travelBugs.clear();
			if (page.indexOf("<b>Inventory</b>") >= 0) {
				Matcher matTbs = PAT_GC_TBS.matcher(page);
				if (matTbs.find()){
					Matcher matTb = PAT_GC_TB.matcher(matTbs.group(0));
					while (matTb.find()) {
						travelBugs.add(new TravelBugItem(this, matTb.group(2), matTb.group(3), matTb.group(1)));
					}
				}
			}
			//additinal waypoints
			try {
				List awpts = AdditionalWaypointItem.getAdditionalWyapoints(page);
				additionalWaypoints = new AdditionalWaypointItem[awpts.size()];
				int iawp = 0;
				for (Iterator iterawp = awpts.iterator(); iterawp.hasNext(); ) {
					additionalWaypoints[iawp++] = (AdditionalWaypointItem) iterawp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cacheStats = getSpanContent(page, "CacheStats");
			
			// Both flags are set only here, after every step has succeeded.
			wasParsed = true;
			parseError = false;

		} catch (PremiumMemberException pme) {
			pme.printStackTrace();
			parseError = true;
		} catch (Exception e) {
			System.err.println("Error while parsing cache:");
			e.printStackTrace();
			parseError = true;
		}
	}
	
	/**
	 * Precedence is premium-only "P", then parse error "!", then parsed "+", else "-". A
	 * premium-only item therefore shows "P" even though its parse also set parseError.
	 */
	public String getStatus() {
		if (getVStave(STATUS_PM_ONLY)) {
			return "P";
		} else if (wasParseError()) {
			return "!";
		} else if (wasParsed()) {
			return "+";
		}
		return "-";
		
	}
	
	/**
	 * Debug dump of the main fields, followed by every log and the photos attached to that log.
	 */
	public String toString() {
		String text = "CacheItem:";
		text += "\n\tmenoCacheTxt=" + menoCacheTxt;
		text += "\n\twptTxt=" + wptTxt + " : " + latitFloat + "," + longtitFloat;
		text += "\n\tGUID=" + getGUID();
		text += "\n\tidNumber=" + getIdNumber();
		text += "\n\tstav=" + getStav();
		text += "\n\ttypImg=" + typImg;
		text += "\n\tzalozilTxt=" + zalozilTxt;
		text += "\n\tzalozilGUID=" + zalozilGUID;
		text += "\n\tzalozenaTxt=" + zalozenaTxt;
		text += "\n\tvelkostTxt=" + velkostTxt;
		text += "\n\tnarocnost=" + obtiaznost + "/" + teren;
		text += "\n\tkrajinaTxt=" + krajinaTxt;
		text += "\n\tchybaTxt=" + chybaTxt;
		text += "\n\tkratkyPopis=" + kratkyPopisTxt;
		text += "\n\tdhlyPopis=" + dlhyPopisTxt;
		text += "\n\tnapoveda=" + napovedaTxt;
		text += "\n\tlogovaneNavstevy=" + logovaneNavstevy;
		text += "\n\t.naposledy=" + menoListTxt;
		text += "\n\t.naposledy=" + naposledyTxt;
		text += "\n\t.smerImg=" + smerImg;
		text += "\n\t.smerTxt=" + smerTxt;
		text += "\n\t.mojeImg=" + mojeImg;
		text += "\n\t.vzdialTxt=" + vzdialTxt;
		text += "\n\t.detailA=" + cachedetailA;
		text += "\n\t*LOGS*";
		for (LogItem li: logs) {
			text += "\n\t\t" + li.getDatum() + " " + li.getKtoTxt();
			text += "\n\t" + li.toString();
		
			LinkedList fotky = li.getFotkyList();
			Iterator it = fotky.iterator();
			while (it.hasNext()) {
				ImageItem ii = (ImageItem) it.next();
				text += "\n" + ii.toString();
			}
		}
		return text;
	}

	/**
	 * Returns a new array, so changes to it do not reach the internal log list.
	 */
	public LogItem[] getLogy() {
		return logs.toArray(new LogItem[0]);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<TravelBugItem> getTravelBugy() {
		return travelBugs;
	}

	/**
	 * Falls back to the guid parameter of cachedetailA. When cachedetailA is null or has no guid,
	 * getGUIDfromAttr returns "".
	 */
	public String getGUID() {
		if (guid != null) {
			return guid;
		}
		return getGUIDfromA(cachedetailA);
	}
	
	/**
	 * @return the idNumber
	 */
	public int getIdNumber() {
		return idNumber;
	}

	public String getWptTxt() {
		return wptTxt;
	}

	/**
	 * Takes the first letter of the type text in upper case, for example "Traditional Cache" gives
	 * "T", and "x" when the type is unknown. getKratkeSize follows the same rule for the size.
	 */
	public String getKratkeType() {
		if (getTypTxt() != null && getTypTxt().length() > 0) {
			return "" + Character.toUpperCase(getTypTxt().charAt(0));
		} else {
			return "x";
		}
	}

	public String getKratkeSize() {
		if (getVelkostTxt() != null && getVelkostTxt().length() > 0) {
			return "" + Character.toUpperCase(getVelkostTxt().charAt(0));
		} else {
			return "x";
		}
	}

	/**
	 * Ratings are truncated by the int cast. For example, a traditional small cache with ratings
	 * 2.5 and 3.0 gives "TS23".
	 */
	public String getKratkeInfo() {
		// type size difficulty terrain
		String info = "";
		info += getKratkeType();
		info += getKratkeSize();
		info += "" + (int) getNarocnostHladanie();
		info += "" + (int) getNarocnostTeren();
		return info;
	}

	/**
	 * For example, the same cache gives "Traditional Cache, Small (2.5,3.0) {owner}". A missing
	 * size leaves a double space before the parenthesis.
	 */
	public String getDlheInfo() {
		// type, size (difficulty,terrain) {owner}
		String info = "";
		if (getTypTxt() != null && getTypTxt().length() > 0) {
			info += getTypTxt();
		} else {
			info += "(unknown type)";
		}
		if (getVelkostTxt() != null && getVelkostTxt().length() > 0) {
			info += ", " + getVelkostTxt();
		} else {
			info += " ";
		}
		info += " (";
		info += "" + getNarocnostHladanie();
		info += "," + getNarocnostTeren();
		info += ")";
		info += " {" + getAutorTxt() + "}";
		return info;
	}

	/**
	 * Prefers the page name trimmed. Otherwise it uses the list name with its tags stripped, and
	 * null when neither exists.
	 */
	public String getMenoCacheTxt() {
		if (menoCacheTxt == null && menoListTxt != null) {
			return removeTags(menoListTxt);
		} else if (menoCacheTxt == null) {
			return null;
		} else {
			return menoCacheTxt.trim();
		}
	}

	public static final String[] CLENY = new String[] { "THE", "DER", "DIE", "DAS" };
	
	/**
	 * Steps run in a fixed order: cut from the first slash, turn tabs and newlines into spaces,
	 * drop a leading article, remove spaces, remove diacritics, then keep only letters and digits.
	 * For example, "The Old Mill / note" with the slash, article and space flags gives "OldMill".
	 * The article test uses an upper-case copy, but the cut is made on the original, so the case
	 * of the rest is kept.
	 */
	public String getMenoCacheWpt(
			boolean zmazMedzery,
			boolean precDiakritiku,
			boolean ibaAZ09,
			boolean zmazThe,
			boolean zmazZaLomitkom) {
		String meno = "";
		if (menoCacheTxt == null && menoListTxt != null) {
			meno = removeTags(menoListTxt);
		} else if (menoCacheTxt == null) {
			return "";
		} else {
			meno = menoCacheTxt.trim();
		}

		if (zmazZaLomitkom) {
			// /poznamka
			meno = meno.replaceAll("/.*$", "");
		}
		meno = meno.replaceAll("\t", " ").replaceAll("\n", " ");
		if (zmazThe) {
			//(le) blabla
			for (String clen: CLENY) {
				if (meno.toUpperCase().startsWith(clen + " ")) {
					meno = meno.substring(
							clen.length() + 1,
							meno.length()
					);
				}
			}
		}
		if (zmazMedzery) {
			meno = meno.replaceAll(" ", "");
		}
		if (precDiakritiku) {
			meno = CharacterHelper.precDiaktitiku(meno);
		}
		if (ibaAZ09) {
			meno = CharacterHelper.ibaPismenaCislaBieleZnaky(meno);
		}
		return meno;
	}

	public String getMenoListTxt() {
		if (menoListTxt == null) {
			return menoCacheTxt;
		}
		return menoListTxt;
	}

	public String getSuradniceTxt() {
		return suradniceTxt;
	}

	//N 02.749
	private static String getSuradnicaNiceTxt(double value, int pad) {
		// Splits the absolute value into whole degrees and decimal minutes, zero-padding minutes
		// below 10 to two digits. For example, 14.186966 with pad 3 gives degrees 14 and minutes
		// 11.218, which is "14°11.218'" and becomes "014°11.218'" after padding.
		value = Math.abs(value);
		//N 48° 04.649
		int degrees =(int)  value;
		double minutes = (value - degrees) * 60.0d;
		String text = "";
		text = String.format(Locale.ENGLISH,
				"%d°%s%.3f\'",
				degrees,
				(minutes < 10.0d ? "0" : ""),
				minutes
			);
		// pad 2 pads degrees to two digits (latitude); pad 3 pads them to three (longitude).
		if (pad > 1 && degrees < 10) {
			text = "0" + text;
		}
		if (pad > 2 && degrees < 100) {
			text = "0" + text;
		}
		return text;
	}
	
	/**
	 * The hemisphere letter comes from the sign, because the helper formats only the absolute
	 * value.
	 */
	public static String getSuradnicaLatTxtNice(Double lat) {
		return (lat < 0 ? "S" : "N") + " " + getSuradnicaNiceTxt(lat, 2);
	}

	public static String getSuradnicaLonTxtNice(Double lon) {
		return (lon < 0 ? "W" : "E") + " " + getSuradnicaNiceTxt(lon, 3);
	}

	public static String getSuradniceTxtNice(Double lat, Double lon) {
		return  getSuradnicaLatTxtNice(lat) + " " + getSuradnicaLonTxtNice(lon);
	}

	public String getSuradniceTxtNice() {
		return getSuradniceTxtNice(getLat(), getLon());
	}
	
	
	/**
	 * Relies on suradniceTxt being split by single spaces into six tokens. For example, "N 49°
	 * 55.441 E 014° 11.218" gives "N49°55.441". A null or short text gives the default "N0000000".
	 */
	public String getSuradniceLatPacked() {
		if (suradniceTxt == null) {
			return "N0000000";
		}
		String[] s = suradniceTxt.split(" ");
		if (s.length < 3) {
			return "N0000000";
		}
		return s[0] + s[1] + s[2];
	}

	/**
	 * Uses tokens 3 to 5 of the same split; the example above gives "E014°11.218".
	 */
	public String getSuradniceLongtPacked() {
		if (suradniceTxt == null) {
			return "E00000000";
		}
		String[] s = suradniceTxt.split(" ");
		if (s.length < 6) {
			return "E00000000";
		}
		return s[3] + s[4] + s[5];
	}

	/**
	 * Float.MIN_VALUE, the smallest positive float, marks a coordinate that was not set. getLat
	 * and getLon then derive the value from suradniceTxt.
	 */
	public float latitFloat = Float.MIN_VALUE;
	public float longtitFloat = Float.MIN_VALUE;

	/**
	 * Splitting "N49°55.441" on non-digits gives "", "49", "55", "441", so the result is 49 +
	 * 55.441 / 60 ≈ 49.92402. The default "N0000000" splits into only two parts, so the result is
	 * 0. Any letter other than N gives a negative value.
	 */
	public double getLat() {
		if (latitFloat != Float.MIN_VALUE) {
			return latitFloat;
		}
		String packed = getSuradniceLatPacked();
		String[] s = packed.split("\\D");
		if (s.length < 4) {
			return 0.0f;
		}
		double sign;
		if (Character.toUpperCase(packed.charAt(0)) == 'N') {
			sign = 1;
		} else {
			sign = -1;
		}
		double deg = Double.parseDouble(s[1]);
		double min = Double.parseDouble(s[2] + "." + s[3]);
		return sign * (deg + min / 60.0f);
	}

	/**
	 * Same steps as getLat, using "E" as the positive hemisphere. For example, "E014°11.218" gives
	 * 14 + 11.218 / 60.
	 */
	public double getLon() {
		if (longtitFloat != Float.MIN_VALUE) {
			return longtitFloat;
		}
		String packed = getSuradniceLongtPacked();
		String[] s = packed.split("\\D");
		if (s.length < 4) {
			return 0.0f;
		}
		double sign;
		if (Character.toUpperCase(packed.charAt(0)) == 'E') {
			sign = 1;
		} else {
			sign = -1;
		}
		double deg = Double.parseDouble(s[1]);
		double min = Double.parseDouble(s[2] + "." + s[3]);
		return sign * (deg + min / 60.0f);
	}

	public float getNarocnostHladanie() {
		return obtiaznost;
	}

	public float getNarocnostTeren() {
		return teren;
	}

	public String getTypSrc() {
		return getAttribute(typImg, "src");
	}

	/**
	 * Rebuilds a normalized img tag from typImg's attributes; attributes that are missing come out
	 * as empty values.
	 */
	public String getTypImg() {
		if (typImg == null) {
			return "";
		}
		return new StringBuilder()
			.append("<img src='")
			.append(getTypSrc())
			.append("' alt='")
			.append(getAttribute(typImg, "ALT"))
			.append("'")
			.append(" width='")
			.append(getAttribute(typImg, "WIDTH"))
			.append("' height='")
			.append(getAttribute(typImg, "HEIGHT"))
			.append("'")
			.append("hspace=0 vspace=0 align=top >")
			.toString();
	}

	/**
	 * Built lazily and then kept. Once it is set, either by setFotky or by the first getFotkyList
	 * call, the same list is returned.
	 */
	private LinkedList<ImageItem> fotky;

	public void setFotky(LinkedList<ImageItem> fotky) {
		this.fotky = fotky;
	}

	public LinkedList<ImageItem> getFotkyList() {
		if (fotky != null) {
			return fotky;
		}

		fotky = new LinkedList<ImageItem>();
		if (obrazkyA != null) {
			Iterator i = obrazkyA.iterator();
			while (i.hasNext()) {
				String obrazokA = (String) i.next();
				if (obrazokA.indexOf("this.T_STATIC=true;return escape") >= 0) {
					// subscription-only placeholder, not an image
					continue;
				}
				fotky.add(new ImageCacheItem(this, obrazokA));
			}
		}
		return fotky;
	}

	/**
	 * @return detaily
	 */
	public List<DetailItem> getDetaily() {
		return detaily;
	}

	public void setDetaily(List<DetailItem> detaily) {
		this.detaily = detaily;
	}

	/**
	 * Joins each attribute's description with ", "; an empty list gives "".
	 */
	public String getDetailyStr() {
		String details = "";
		for (Iterator<DetailItem> i = detaily.iterator(); i.hasNext();) {
			details += i.next().getPopis();
			if (i.hasNext()) {
				details += ", ";
			}
		}
		return details;
	}
	/**
	 * Tries the upper-case ALT attribute first, then lower-case alt, because getAttribute matches
	 * names case-sensitively. When both are empty, the raw typImg is returned, which may be null
	 * or a whole tag.
	 */
	public String getTypTxt() {
		String text;
		img: {
			text = getAttribute(typImg, "ALT");
			if (text != null && text.length() > 0) {
				break img;
			}
			text = getAttribute(typImg, "alt");
			if (text != null && text.length() > 0) {
				break img;
			}
			return typImg;
		}
		return text;
	}

	/**
	 * For example, "Cache In Trash Out Event" gives "CITO", "Traditional Cache" gives
	 * "Traditional" and "Multi-cache" gives "Multi". The removal of "Cache" is case-sensitive.
	 */
	public String getTypSkratenyTxt() {
		String text = getTypTxt();
		if (text == null) {
			return null;
		}
		if (text.equalsIgnoreCase("Cache In Trash Out Event")) {
			text = "CITO";
		}
		text = text.replaceAll("Cache", "");
		text = text.replaceAll("-cache", "");
		text = text.trim();
		return text;
	}
	

	/**
	 * Stores a synthetic tag that has only ALT, so getTypTxt reads the text back while getTypSrc
	 * returns "".
	 */
	public void setTypTxt(String typ) {
		typImg = "<img ALT=\"" + typ + "\" />";
	}

	public String getVelkostTxt() {
		if (velkostTxt == null) {
			return null;
		}
		return velkostTxt.trim();
	}

	/**
	 * The size text is matched case-insensitively after trimming. Regular icons are scaled to
	 * 20/30 of the requested height, and the other sizes to the full height; for example, height
	 * 30 gives 20 for Regular. An unrecognized size gives "".
	 */
	public String getVelkostImg(int height, String align) {
		if (velkostTxt == null) {
			return "";
		}
		String format = "";
		String iconFile = null;

		if ("Micro".equalsIgnoreCase(getVelkostTxt())) {
			iconFile = "size_micro.png";
			format = "height='" + Math.round(30f * height / 30f) + "' align='" + align + "'"; 
		} else if ("Small".equalsIgnoreCase(getVelkostTxt())) {
			iconFile = "size_small.png";
			format = "height='" + Math.round(30f * height / 30f) + "' align='" + align + "'"; 
		} else if ("Regular".equalsIgnoreCase(getVelkostTxt())) {
			iconFile = "size_regular.png";
			format = "height='" + Math.round(20f * height / 30f) + "' align='" + align + "'"; 
		} else if ("Large".equalsIgnoreCase(getVelkostTxt())) {
			iconFile = "size_large.png";
			format = "height='" + Math.round(30f * height / 30f) + "' align='" + align + "'"; 
		}
		
		if (iconFile == null) {
			return "";
		} else {
			return new StringBuilder()
			.append("<img src='")
			.append("http://cacheprinter.example/icons/")
			.append(iconFile)
			.append("' alt='")
			.append(getVelkostTxt())
			.append("'")
			.append(" ")
			.append(format)
			.append("hspace='0' vspace='0' >")
			.toString();
		}
	}
	public String getAutorTxt() {
		return zalozilTxt;
	}

	public String getAutorGUID() {
		return zalozilGUID;
	}
	public String getKrajinaTxt() {
		return krajinaTxt;
	}

	public String getZalozenaOriginalTxt() {
		return zalozenaTxt;
	}

	/**
	 * Formats the hidden date with the pattern from the message bundle. Any failure, including a
	 * missing key, yields the marker text "!dateformat!".
	 */
	public String getZalozenaTxt() {
		try {
			SimpleDateFormat userDateFormat = new SimpleDateFormat(
					CPMessages.getString("DATE_FORMAT"));
			return userDateFormat.format(getZalozena());
		} catch (Exception e) {
			return "!dateformat!";
		}
	}

	/**
	 * Three accepted input forms, tried in this order by getZalozena. setZalozena always writes
	 * the first form.
	 */
	SimpleDateFormat sdfHidden = new SimpleDateFormat(
		    "M/d/y", Locale.ENGLISH);
	SimpleDateFormat sdfHiddenList = new SimpleDateFormat(
		    "d MMM yy", Locale.ENGLISH);
	SimpleDateFormat sdfHiddenEvent = new SimpleDateFormat(
		    "E, MMM dd, yyyy", Locale.ENGLISH);

	/**
	 * Returns the current date when the text is null or none of the three formats parses it.
	 */
	public Date getZalozena() {
		Date date = new Date();
		if (zalozenaTxt != null) {
			try {
				//"9/26/2015"
				date = sdfHidden.parse(zalozenaTxt.trim());
			} catch (ParseException pe) {
				try {
					//"26 Sep 15"
					date = sdfHiddenList.parse(zalozenaTxt.trim());
				} catch (ParseException pe1) {
					try {
						//"Wed, Sep 09, 2015"
						date = sdfHiddenEvent.parse(zalozenaTxt.trim());
					} catch (ParseException pe2) {
						pe1.printStackTrace();
					}
				}
			}
		}
		return date;
	}

	public void setZalozena(Date date) {
		zalozenaTxt = sdfHidden.format(date);
	}

	/**
	 * A slash date is reordered from month/day/year to year-month-day without zero padding. Text
	 * without slashes, or with a part count other than three, is returned unchanged, and null
	 * gives "0000-00-00".
	 */
	public String getZalozenaYYYYMMDD() {
		String result = zalozenaTxt;
		if (result == null) {
			return "0000-00-00";
		}
		if (result.indexOf("/") >= 0) {
			String[] s = zalozenaTxt.split("/");
			if (s.length != 3) {
				return result;
			}
			result = s[2] + "-" + s[0] + "-" + s[1];
		}
		return result;
	}

	public String getKratkyPopisTxt() {
		return kratkyPopisTxt;
	}

	public String getDlhyPopisTxt() {
		return dlhyPopisTxt;
	}

	public String getChybaTxt() {
		return chybaTxt;
	}

	public String getNapovedaTxt() {
		return napovedaTxt;
	}

	public void decryptNapoveda() {
		napovedaTxt = decryptText(napovedaTxt, false);
	}
	public String getNaposledyTxt() {
		return naposledyTxt;
	}
	
	/**
	 * Finds the latest find-type log, recognized by icon name or type text. When username is
	 * given, only that author's logs count, compared case-insensitively; null counts every author.
	 * Returns null when no log qualifies.
	 */
	public Date getNaposledyZLogov(String username) {
		Date posledny = null;
		if (logs == null) {
			return null;
		}
		for (LogItem log : logs) {
			if (username == null || username.equalsIgnoreCase(log.getKtoTxt())) {
				if ("icon_smile".equalsIgnoreCase(log.getTypStr())
					|| "icon_camera".equalsIgnoreCase(log.getTypStr())
					|| "icon_attended".equalsIgnoreCase(log.getTypStr())
					|| "Found it".equalsIgnoreCase(log.getTypTxt())
					|| "Webcam Photo Taken".equalsIgnoreCase(log.getTypTxt())
					|| "Attended".equalsIgnoreCase(log.getTypTxt())) {
					if (posledny == null || posledny.before(log.getDatum())) {
						posledny = log.getDatum();
					}
				}
			}
		}
		return posledny;
	}

	public String getSmerTxt() {
		return smerTxt;
	}

	public String getVzdialenostTxt() {
		return vzdialTxt;
	}

	public String getStatTxt() {
		return krajinaTxt;
	}

	/**
	 * For example, "2.5mi" gives 2.5 × 1.609 = 4.0225, rounded to one decimal as 4.0, and "3km"
	 * gives 3.0. Any other suffix, a text shorter than two characters, or an unparsable number
	 * gives 0.
	 */
	public float getVzdialenostKM() {
		float v = 0;
		if (vzdialTxt == null) {
			return 0;
		}
		String s = new String(vzdialTxt);
		if (s.length() < 2) {
			return v;
		}
		try {
			if ("mi".equalsIgnoreCase(s.substring(s.length() - 2))) {
				v = Float.parseFloat(s.substring(0, s.length() - 2));
				v = (float) (v * 1.609);
				v = Math.round(v * 10.0f) / 10.0f;
			} else if ("km".equalsIgnoreCase(s.substring(s.length() - 2))) {
				v = Float.parseFloat(s.substring(0, s.length() - 2));
			}
		} catch (NumberFormatException nfe) {
			// ignore
		}
		return v;
	}

	/**
	 * Uses the href from cachedetailA, with a leading "../" replaced by the base URL. Without an
	 * anchor it falls back to the guid URL, then the waypoint URL, and otherwise returns null.
	 */
	public String getCacheDetailHref() {
		String href = cachedetailA;
		if (cachedetailA != null) {
			int start = href.indexOf("href=\"") + 6;
			int end = href.indexOf('"', start);
			if (start >= 0 && end >= start) {
				href = href.substring(start, end).trim();
				if (href.startsWith("../")) {
					href = href.replaceFirst("\\.\\./", CachePrinter.BASE_URL);
				}
			}
		} else if (guid != null && guid.length() > 0) {
			href = CachePrinter.CACHE_DETAIL_GUID_URL + guid;
		} else if (wptTxt != null && wptTxt.length() > 0) {
			href = CachePrinter.CACHE_DETAIL_WPT_URL + wptTxt;
		}
		return href;
	}
	
	/**
	 * Parses the page returned by getGCTESTPage and prints the item, its images and its logs.
	 */
	public static void main(String[] args) throws Exception {
		CacheItem ci = new CacheItem(MultiPartFormOutputStream.getGCTESTPage(null));
		System.out.println(ci.toString());
		LinkedList fotky = ci.getFotkyList();
		Iterator it = fotky.iterator();
		while (it.hasNext()) {
			ImageItem ii = (ImageItem) it.next();
			System.out.println(ii);
		}
		for (LogItem logItem : ci.logs) {
			System.out.println(logItem);
		}
	}

	  public void dispose() {
	  }

	public static String getGUIDfromA(String tag) {
		return getGUIDfromA(tag, "guid");
	}
	
	public static String getGUIDfromA(String tag, String guidName) {
		return getGUIDfromAttr(tag, guidName, "href");
	}

	/**
	 * Tries the attribute name as given, then in upper case. For example,
	 * "details.aspx?guid=abc&x=1" gives "abc", and a value at the end of the URL runs to the end.
	 * A missing attribute or parameter gives "".
	 */
	public static String getGUIDfromAttr(String tag, String guidName, String attribName) {
		String href = getAttribute(tag, attribName);
		if (href == null || href.length() < 1) {
			href = getAttribute(tag, attribName.toUpperCase());
		}
		if (href != null) {
			String prefix = guidName + "=";
			int start = href.indexOf(prefix);
			if (start >= 0) {
				start += prefix.length();
				int end = href.indexOf("&", start);
				if (end >= 0) {
					return href.substring(start, end);
				} else {
					return href.substring(start);
				}
			}
		}
		return "";
	}

	/**
	 * Looks for name="value" using the given quote. When that fails and tryWithoutQuotes is set,
	 * it reads an unquoted value up to the first space or '>'; for example, "height" in "<img
	 * width=200 height=100>" gives "100". A leading "../" becomes the base URL. The result is ""
	 * when nothing is found and null only for null inputs.
	 */
	public static String getAttribute(String source, String atribName, char quote, boolean tryWithoutQuotes) {
		if (source == null || atribName == null) {
			return null;
		}
		//<a href="image.jpg" width=200 height=100 />
		String open = atribName + "=" + quote;//href="
		int start = source.indexOf(open);
		int end = 0;
		if (start >= 0) {
			start += open.length();
			end = source.indexOf(quote, start);
		} else if (tryWithoutQuotes) {
			open = atribName + "=";//width=
			start = source.indexOf(open);
			if (start >= 0) {
				start += open.length();
				end = source.indexOf(" ", start);
				int closeIdx = source.indexOf(">", start);
				if (closeIdx >= 0) {
					if (end >= 0) {
						if (closeIdx < end) {
							end = closeIdx;
						}
					} else {
						end = closeIdx;
					}
				}
			}
		}
		if (start >= 0 && end > start) {
			source = source.substring(start, end).trim();
			if (source.startsWith("..")) {
				source = source.replaceFirst("\\.\\./", CachePrinter.BASE_URL);
			}
		} else {
			source = "";
		}
		return source;
	}

	/**
	 * Tries double quotes first, then single quotes with the unquoted fallback.
	 */
	public static String getAttribute(String source, String atribName) {
		String retval = getAttribute(source, atribName, '"', false);
		if (retval == null || retval.length() < 1) {
			retval = getAttribute(source, atribName, '\'', true);
		}
		return retval;
	}
	
	/**
	 * The id must follow "<span " directly, with one space and double quotes. The loop moves end
	 * to the next "</span>" while another "<span" opens before it, which skips over nested spans.
	 * For example, 'a<span>b</span>c</span>' yields "a<span>b</span>c". The result is null when
	 * the span is missing or empty.
	 */
	public static String getSpanContent(StringBuffer page, String id) {
		String txt = null;
		int start;
		int end;
		int nextSpan;
		int lastEnd;
		
		//<span id="ctl00_ContentBody_ShortDescription">
		String openTag = "<span id=\"" + id + "\"";
		start = page.indexOf(openTag);
		if (start >= 0) {
			start = page.indexOf(">", start + openTag.length()) + 1;
			if (start > 0) {
				end = start - 1;//for first time
				nextSpan = start - 1;
				lastEnd = end;
				do {
					end = page.indexOf("</span>", end + 1);
					nextSpan = page.indexOf("<span", nextSpan+1);
					if (end > -1) {
						lastEnd = end;
					}
					//<span>
					//	nested <span>fu</span>
					//</span>
				} while (nextSpan >= start && nextSpan <= end);
				if (end < 0) {
					end = lastEnd;
				}
				if (end > start) {
					txt = page.substring(start, end).trim();
				}
			}
		}
		return txt;
	}
	
	/**
	 * Repeatedly cuts out the first "<...>" pair; for example, "<b>Hi</b>" gives "Hi". A '<' with
	 * no closing '>' stops the loop and leaves the rest of the text as is.
	 */
	public static String removeTags(String txt) {
		int open = 0;
		int close = 0;
		while ((open = txt.indexOf('<')) >= 0) {
			close = txt.indexOf('>', open);
			if (close < 0) {
				break;
			}
			txt = txt.substring(0, open) + txt.substring(close + 1);
		}
		return txt;
	}

	public static String getSpanTxt(StringBuffer page, String id) {
		String txt = getSpanContent(page, id);
		if (txt == null) {
			return txt;
		} else {
			return removeTags(txt);
		}
	}

	/**
	 * For example, alt "3.5 out of 5" gives 3.5. A missing span returns 0, and a malformed alt is
	 * printed and also gives 0.
	 */
	public static float getSpanDifRating(StringBuffer page, String id) {
		//<img src="/images/stars/stars3_5.gif" alt="3.5 out of 5" />  
		String text = getSpanContent(page, id);
		float rating = 0.0f;
		if (text == null) {
			return rating;
		}
		try {
			text = getAttribute(text, "alt");
			int space = text.indexOf(" ");//3.5 out of 5
			text = text.substring(0, space);
			rating = Float.parseFloat(text);
		} catch (Exception e) {
			System.err.println("!diff:");
			e.printStackTrace();
		}
		return rating;
	}

	/**
	 * Decodes only the text outside square brackets and leaves the bracketed parts as they are.
	 * For example, "abc [x] abc" gives "nop [x] nop", and the ']' passes through as a non-letter.
	 */
	public static String decryptText(String text, boolean decryptTags) {
		if (text == null) {
			return text;
		}
		int from = 0;
		int bracket = 0;
		try {
			do {
				bracket = text.indexOf('[' , from);
				if (bracket < 0) {
					bracket = text.length();
				}
				text =
					text.substring(0, from)
					+
					decryptStr(text.substring(from, bracket), decryptTags)
					+
					text.substring(bracket)
				;
				from = text.indexOf(']', bracket);
			} while (from >= 0 && bracket < text.length());
		} catch (Exception e) {
			System.err.println(e);
		}
		return text;
	}

	public static String decryptStr(String source) {
		return decryptStr(source, false);
	}
	
	/**
	 * Applies ROT13 to ASCII letters and keeps their case. Unless decryptTags is set, characters
	 * between '<' and '>' are left unchanged so tags survive; for example, "a<b>n" gives "n<b>a".
	 */
	public static String decryptStr(String source, boolean decryptTags) {
		if (source == null) {
			return source;
		}
		String result = "";
		boolean tag = false;
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (!decryptTags && c == '<') {
				tag = true;
			}
			if (!tag && CharacterHelper.isASCIILetter(c)) {
				boolean toUpper = Character.isLowerCase(c);
				if (toUpper) {
					c = Character.toUpperCase(c);
				}
				c -= 'A';
				c = (char) ((c + 13) % 26);
				c += 'A';
				if (toUpper) {
					c = Character.toLowerCase(c);
				}
			}
			if (!decryptTags && c == '>') {
				tag = false;
			}
			result += c;
		}
		return result;
	}
	
	public static String[] getTags(String str, String tag) {
		String endTag = "</" + tag + ">";
		String startTag = "<" + tag;
		return getTags(str, startTag, endTag);
	}

	/**
	 * For each occurrence of startTag, takes the text up to and including the first endTag after
	 * it. The search resumes one character later, so nested starts produce overlapping pieces, and
	 * starts without a closing tag are skipped. A null string gives an empty array.
	 */
	public static String[] getTags(String str, String startTag, String endTag) {
		LinkedList<String> tags = new LinkedList<String>();
		if (str == null) {
			return new String[0];
		}
		int end = 0;
		for (int found = 0; (found = str.indexOf(startTag, found)) >= 0; found++) {
			if (found < str.length() - 1) {
				end = str.indexOf(endTag, found + 1);
				if (end >= 0) {
					tags.add(str.substring(found, end + endTag.length()));
				}
			}
		}
		return tags.toArray(new String[tags.size()]);
	}
	
	/**
	 * Maps each type icon URL to its type text. typeTextToImg looks it up in the other direction,
	 * by text.
	 */
	public static ImgMap cacheType = new ImgMap() {
		protected void load() {
			put("http://www.geocaching.com/images/WptTypes/2.gif", "Traditional Cache");
			put("http://www.geocaching.com/images/WptTypes/3.gif", "Multi-cache");
			put("http://www.geocaching.com/images/WptTypes/8.gif", "Unknown Cache");//Mystery Cache
			put("http://www.geocaching.com/images/WptTypes/11.gif", "Webcam Cache");
			put("http://www.geocaching.com/images/WptTypes/6.gif", "Event Cache");
			put("http://www.geocaching.com/images/WptTypes/4.gif", "Virtual Cache");
			put("http://www.geocaching.com/images/WptTypes/5.gif", "Letterbox Hybrid");
			put("http://www.geocaching.com/images/WptTypes/12.gif", "Locationless (Reverse) Cache");//Locationless Cache
			put("http://www.geocaching.com/images/WptTypes/earthcache.gif", "Earthcache");
			put("http://www.geocaching.com/images/WptTypes/13.gif", "Cache In Trash Out Event");
		}
	};
	
	/**
	 * Returns the text unchanged when no icon is known for it.
	 */
	public static String typeTextToImg(String typeText) {
		String typSrc = cacheType.getImg(typeText);
		if (typSrc == null) {
			return typeText;
		}
		return "<img src='"
			+ typSrc
			+ "' alt='"
			+ typeText
			+ "' hspace=0 vspace=0 align=top >";
	}
}
