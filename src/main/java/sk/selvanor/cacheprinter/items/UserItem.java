/*
 * Holds one user's profile data, fetched and parsed from the profile page's HTML. loadUserStats
 * downloads the page and has parseDetails capture the member-since, last-visit, status and
 * homepage text with regexes. Unless the last visit is earlier than the given time, it then posts
 * the page's view state back to request the statistics view and passes that page to parseStats.
 * parseStats cuts out the found and hidden tables and fills the per-type counters and image lists
 * through getCount and mapCount. Dates stay as raw strings until getMemberSince or getLastVisit
 * parses them.
 */
package sk.selvanor.cacheprinter.items;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.items.cached.CachableItem;
import sk.selvanor.cacheprinter.util.CookiesHolder;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;
import sk.selvanor.cacheprinter.util.Statusabler;

public class UserItem implements CachableItem{

	/**
	 * Counters ending in F come from the table whose id ends in dlUserFound. Each stays 0 until
	 * parseStats finds that table, and a missing row also yields 0.
	 */
	String guid;
	int totalF;
	int traditionalF;
	int multiF;
	int UnknownF;
	int EventF;
	int webcamF;
	int letterboxF;
	int virtualF;
	int locationlessF;
	int earthF;

	/**
	 * Counters ending in O are filled the same way from the dlUserHide table. totalF and totalO
	 * become -1 when the table has no "Total Caches" label.
	 */
	int totalO;
	int traditionalO;
	int multiO;
	int UnknownO;
	int EventO;
	int webcamO;
	int letterboxO;
	int virtualO;
	int locationlessO;
	int earthO;

	/**
	 * Raw text captured by parseDetails; each stays null while its pattern has not matched.
	 */
	private String memberStr = null;
	private String lastVisitStr = null;
	private String statusStr = null;
	private String homepageStr = null;

	
	public String getHomepage() {
		return homepageStr;
	}
	
	public String getStatusTxt() {
		return statusStr;
	}
	
	/**
	 * One statistics row as captured by patMapCount: the image source, the text of the next cell
	 * and the right-aligned count. Being an inner class, it is created here from mapCount.
	 */
	public class UStatItem{
		public String img;
		public String name;
		public int pocet;
		public UStatItem(String img, String name, int pocet) {
			this.img = img;
			this.name = name;
			this.pocet = pocet;
		}		
	}
	
	
	/**
	 * mapCount clears and refills these lists on each parseStats, and the getters return the same
	 * list objects, so a caller holding one sees later refills.
	 */
	private List najdeneImg = new ArrayList();
	private List zalozeneImg = new ArrayList();
	
	/** Vracia podrobné info o kešoch, ktoré daný užívateľ našiel*/
	public List getNajdene() {
		return najdeneImg;
	}

	/** Vracia podrobné info o kešoch, ktoré daný užívateľ vytvoril*/
	public List getZalozene() {
		return zalozeneImg;
	}
	
	public int getEventF() {
		return EventF;
	}

	public int getEventO() {
		return EventO;
	}

	public String getGuid() {
		return guid;
	}

	public int getLetterboxF() {
		return letterboxF;
	}

	public int getLetterboxO() {
		return letterboxO;
	}

	public int getLocationlessF() {
		return locationlessF;
	}

	public int getLocationlessO() {
		return locationlessO;
	}

	public int getMultiF() {
		return multiF;
	}

	public int getMultiO() {
		return multiO;
	}

	public int getTotalF() {
		return totalF;
	}

	public int getTotalO() {
		return totalO;
	}

	public int getTraditionalF() {
		return traditionalF;
	}

	public int getTraditionalO() {
		return traditionalO;
	}

	public int getUnknownF() {
		return UnknownF;
	}

	public int getUnknownO() {
		return UnknownO;
	}

	public int getVirtualF() {
		return virtualF;
	}

	public int getVirtualO() {
		return virtualO;
	}

	public int getWebcamF() {
		return webcamF;
	}

	public int getWebcamO() {
		return webcamO;
	}

	public int getEarthF() {
		return earthF;
	}
	
	public int getEarthO() {
		return earthO;
	}
	
	public UserItem(String guid){
		this.guid = guid;
	}
	
	/**
	 * Shared by both date getters; the English locale lets English day and month names parse
	 * whatever the default locale is.
	 */
	public static final SimpleDateFormat sdfUserDetailDate = 
		new SimpleDateFormat("E, MMM d, y",
		Locale.ENGLISH);	
	
	/** Vracia datum, od ktoreho ma uzivatel vytvoreny geocaching account;
	 * parsuje sa az tu */
	public java.util.Date getMemberSince() {
		// Gives null both when the element was never captured and when its text does not fit the
		// format.
		if (memberStr == null)
			return null;
		try{
			return sdfUserDetailDate.parse(memberStr);
		}catch(ParseException pe){
			return null;
		}
	}

	/** cas poslednej navstevy profilu*/
	public java.util.Date getLastVisit() {
		if (lastVisitStr == null)
			return null;
		try{
			return sdfUserDetailDate.parse(lastVisitStr);
		}catch(ParseException pe){
			return null;
		}
	}
	
	/**
	 * Each pattern captures the text of the span with the given id; [^>]* keeps the capture from
	 * running past a tag.
	 */
	public static final Pattern patMemberSince =
		Pattern.compile("<span id=\"ProfilePanel1_lblMemberSinceDate\">([^>]*)</span>");	
	
	public static final Pattern patLastVisit =
		Pattern.compile("<span id=\"ProfilePanel1_lblLastVisitDate\">([^>]*)</span>");

	public static final Pattern patStatus =
		Pattern.compile("<span id=\"ProfilePanel1_lblStatusText\">([^>]*)</span>");
	
	public static final Pattern patHomepage =
		Pattern.compile("<a id=\"ProfilePanel1_lnkHomePage\" href=\"([^\"]*)\"");	
	
	public void parseDetails(StringBuffer page){
		if (page == null)
			return;

		Matcher m = null;
		// A field is overwritten only on a match, so a value from an earlier page survives a page
		// that lacks the element.
		if ((m = patMemberSince.matcher(page)).find())
			memberStr = m.group(1);

		if ((m = patLastVisit.matcher(page)).find())
			lastVisitStr = m.group(1);		

		if ((m=patStatus.matcher(page)).find())
			statusStr = m.group(1);

		if ((m=patHomepage.matcher(page)).find())
			homepageStr = m.group(1);
	}
	
	
	private int getCountCacheType(String subpage, String cacheType){
		// The "<td>" prefix means the label must start a cell directly, so "Unknown" also matches
		// a longer label that begins with it.
		return getCount(subpage, 	"<td>"+cacheType);
	}

	/** Cislo v bunke tabulky nasledujucej za openTag, inak 0 */
	private int getCount(String subpage, String openTag){
		int openTagOff = subpage.indexOf(openTag);
		if (openTagOff < 0)
			return 0;
		// Trace for "<td>Multi-caches</td><td align="right">7</td>": the next "<td" is the second
		// cell, "</" is found after the 7, and the last ">" before that ends the cell's opening
		// tag, so the substring is "7".
		openTagOff = subpage.indexOf("<td", openTagOff+1);
		int closeTagOff = subpage.indexOf("</", openTagOff);
		openTagOff = subpage.lastIndexOf(">", closeTagOff-1);
		if (openTagOff < 0 || closeTagOff <= openTagOff)
			return 0;
		// Non-numeric cell text, such as "1,234", is turned into 0 here rather than failing the
		// parse.
		try {
			return Integer.parseInt(subpage.substring(openTagOff+1, closeTagOff));	
		}catch(Exception ex){
			return 0;
		}
	}
	
	
	/** Kalsika mapa obrazkov a pozetov najdenych/vytvorenych kesiek*/
		public static final Pattern patMapCount = Pattern.compile(
		"(?s)<img src=['\"]{1}([^'\"]*)['\"]{1}"+
		"(?:(?!<td).)*<td>([^<]*)(?:(?!align=\"right\").)+align=\"right\"[^>]*>(\\d+)"+
		"");
	
		public static final Pattern patTotal = Pattern.compile(
				"(?s)>*Total Caches"+
				"[.[^\\Qalign=\"right\"\\E]]+[\\Qalign=\"right\"\\E]{1}[^>]*>[^\\d]+(\\d+)");
	/**
	 * Fills the list anew with one UStatItem per image row. Returns the number after "Total
	 * Caches", or -1 when that label is absent.
	 */
	private int mapCount(List list, String subpage){
		list.clear();
		Matcher m = patMapCount.matcher(subpage);
		// Each match adds one row, in page order, so the list mirrors the table's image rows.
		while(m.find()){
			String nazov = m.group(2);
			int pocet = Integer.parseInt(m.group(3));
			list.add(new UStatItem(m.group(1), nazov, pocet));
		}
		m = patTotal.matcher(subpage);
		
		if (m.find()){
			return Integer.parseInt(m.group(1));
		}
		return -1;
	}

	@Override
	public String toString() {
		return "GUID="+guid+" TF:"+totalF+" ("+locationlessF+")"
				+" TH:"+totalO+" ("+locationlessO+")";
	}

	public boolean loadUserStats(CookiesHolder cookies, Statusabler status, 
			Date lastUpdateStats) {
		StringBuffer page = new StringBuffer("");
		try{
			// Only the guid varies the address; the first fetch gives both the detail fields and
			// the view state needed for the postback.
			URL url = new URL("http://www.geocaching.com/profile/Default.aspx?guid="+guid);
			page = MultiPartFormOutputStream.getResultPage(url, null, CachePrinter.cookies, null, status);
			parseDetails(page);
		  // Returning false here skips the second request and leaves the counters untouched.
		  if (getLastVisit() != null && lastUpdateStats != null && getLastVisit().before(lastUpdateStats))
			  return false;
			
			// Posting the view state with this event target makes the page return its statistics
			// view.
			String viewState = MultiPartFormOutputStream.getViewState(page);
			MultiPartFormOutputStream.FormField[] ffields = {
					new MultiPartFormOutputStream.FormField("__VIEWSTATE", viewState),
					new MultiPartFormOutputStream.FormField("__EVENTTARGET", "ProfilePanel1:lnkUserStats"),
					new MultiPartFormOutputStream.FormField("__EVENTARGUMENT", "")
			};
			// The pause is (WAIT_MIN + WAIT_RAND/2) * 100 ms; with 10 and 4, that is 1200 ms.
			try {
				Thread.sleep((CachePrinter.WAIT_MIN+CachePrinter.WAIT_RAND/2)*100);
			} catch (InterruptedException e) {}
			
			page = MultiPartFormOutputStream.getResultPage(url, ffields, CachePrinter.cookies, null, status);
			
		}catch(Exception e){
			// Any failure is only printed, and parsing still runs on whatever page was last
			// fetched, or on the empty buffer.
			System.err.println("ERROR"+e);
		}
		parseStats(page);	
		return true;
	}

	
	public void parseStats(StringBuffer page) {
		int start = page.indexOf("<table id=\"ProfilePanel1_dlUserFound\"");
		int end = page.indexOf("</table>", start);
		// A missing table leaves the previous counters and list as they were.
		if (start >= 0 && end > start){
			String found = page.substring(start, end);
			traditionalF = getCountCacheType(found, "Traditional Caches");
			multiF = getCountCacheType(found,"Multi-caches");
			virtualF = getCountCacheType(found, "Virtual Caches");
			EventF = getCountCacheType(found, "Event Caches");
			UnknownF = getCountCacheType(found, "Unknown");
			webcamF = getCountCacheType(found, "Webcam Caches");
			letterboxF =getCountCacheType(found, "Letterbox");
			locationlessF =getCountCacheType(found, "Locationless");
			earthF = getCountCacheType(found, "Earthcaches");
			// Runs after the per-type counts; the total comes from the "Total Caches" label, not
			// from a sum of the rows.
			totalF = mapCount(najdeneImg, found);
		}
		
		start = page.indexOf("<table id=\"ProfilePanel1_dlUserHide\"");
		end = page.indexOf("</table>", start);
		if (start >= 0 && end > start){
			String owned = page.substring(start, end);
			traditionalO = getCountCacheType(owned, "Traditional Caches");
			multiO = getCountCacheType(owned, "Multi-caches");
			virtualO = getCountCacheType(owned, "Virtual Caches");
			EventO = getCountCacheType(owned, "Event Caches");
			UnknownO = getCountCacheType(owned, "Unknown");
			webcamO = getCountCacheType(owned, "Webcam Caches");
			letterboxO =getCountCacheType(owned, "Letterbox");
			locationlessO =getCountCacheType(owned, "Locationless");
			earthO = getCountCacheType(owned, "Earthcaches");
			totalO = mapCount(zalozeneImg, owned);
			
		}
	}

	public static void main(String[] args) {
		// Logs in, loads the stats without a cutoff time, and prints the result.
		UserItem ui = new UserItem("00000000-0000-0000-0000-000000000000");
		System.out.println("login: "+CachePrinter.loginGeocaching("demo_user", "PASSWORD", CachePrinter.cookies));
		ui.loadUserStats(CachePrinter.cookies, null, null);
		System.out.println("ui:"+ui);
		System.out.println(ui.getLastVisit());
	}
	
	public void dispose(){
		// Drops the parsed strings and the hidden-caches list.
		homepageStr = lastVisitStr = memberStr = statusStr = null;
		zalozeneImg = null;
	}	
	
}
