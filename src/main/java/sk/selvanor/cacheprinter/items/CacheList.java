/*
 * Builds search URLs for the nearest.aspx page (by coordinates, country, keyword or user),
 * downloads result pages with the shared CachePrinter cookies and turns each result row into a
 * Geocache. Paging follows the ASP.NET postback scheme. findCaches reads __VIEWSTATE, __VIEWSTATE1
 * and the Next link's control name from the page just loaded and stores them in postback_fields.
 * The following getNextCaches call then sends those fields to the same URL. hasNext reports
 * whether that page still had an enabled Next link, so callers alternate hasNext and getNextCaches
 * on one instance.
 */
package sk.selvanor.cacheprinter.items;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.util.Cancelabler;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;

public class CacheList {

	/**
	 * Example: (1, 48, 8.123, 1, 17, 6.456, null) yields
	 * nearest.aspx?lat_ns=1&lat_h=48&lat_mmss=8.123&long_ew=1&long_h=17&long_mmss=6.456, with no
	 * dist parameter.
	 */
	public static CacheList createByCoords(int lat_ns, int lat_h,
			double lat_mmss, int long_ew, int long_h, double long_mmss,
			String dist) {
		return new CacheList(getURLbyCoords(lat_ns, lat_h, lat_mmss, long_ew,
				long_h, long_mmss, dist));
	}

	public static CacheList createByCountry(String countryCode) {
		return new CacheList(getURLbyCountry(countryCode));
	}

	public static CacheList createByKeyWord(String keyWordStr) {
		return new CacheList(getURLbyKeyword(keyWordStr));
	}

	public static CacheList createByUser(String userName, boolean found) {
		return new CacheList(getURLbyUser(userName, found));
	}

	/**
	 * Starts true so that the first getNextCaches call is made; findCaches overwrites it after
	 * each page.
	 */
	private boolean next = true;
	/**
	 * Null when the URL could not be built; getPage then returns an empty page, which gives no
	 * caches and sets next to false.
	 */
	private final URL url;

	public boolean hasNext() {
		return next;
	}

	private static String byCoodrsUrl(int lat_ns, int lat_h, double lat_mmss,
			int long_ew, int long_h, double long_mmss, String dist) {
		String s = "";
		s += "lat_ns=" + lat_ns;
		s += "&lat_h=" + lat_h;
		// Doubles are appended in Java's default string form, e.g. 8.123 as "8.123".
		s += "&lat_mmss=" + lat_mmss;
		s += "&long_ew=" + long_ew;
		s += "&long_h=" + long_h;
		s += "&long_mmss=" + long_mmss;
		if (dist != null)
			s += "&dist=" + dist;
		return s;
	}

	/**
	 * A malformed URL is only printed, and null is returned; the instance then keeps null as its
	 * url.
	 */
	private static URL getURLbyCoords(int lat_ns, int lat_h, double lat_mmss,
			int long_ew, int long_h, double long_mmss, String dist) {
		URL url = null;
		try {
			url = new URL("http://www.geocaching.com/seek/nearest.aspx?"
					+ byCoodrsUrl(lat_ns, lat_h, lat_mmss,
							long_ew, long_h, long_mmss, dist));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Get URL from keyword.
	 */
	private static URL getURLbyKeyword(String keyWord) {
		URL url = null;
		try {
			url = new URL("http://www.geocaching.com/seek/nearest.aspx?key="
					+ URLEncoder.encode(keyWord, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Get URL listing caches of the given user (found or owned).
	 */
	private static URL getURLbyUser(String user, boolean found) {
		URL url = null;
		try {
			// found selects parameter ul, otherwise u; URLEncoder turns spaces into '+', so ("a
			// b", true) gives ?ul=a+b.
			url = new URL("http://www.geocaching.com/seek/nearest.aspx?"
					+ (found ? "ul" : "u") + "="
					+ URLEncoder.encode(user, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Null until the first page is parsed, so the first request carries no form fields; afterwards
	 * it holds the five fields taken from the last parsed page.
	 */
	private MultiPartFormOutputStream.FormField[] postback_fields = null;

	private CacheList(URL url) {
		this.url = url;
	}

	/**
	 * Initializes fields for posting with given country.
	 * 
	 * @param url
	 * @param country
	 *            - such as &quot;Slovakia&quot; (casesensitive!;-))
	 */
	private void prepareFindByCountry(URL url, String country) {
		StringBuffer page = getPage(url, null);
		Matcher mViewstate = PAT_VIEWSTATE.matcher(page);
		Matcher mViewstate1 = PAT_VIEWSTATE1.matcher(page);
		int viewstateFieldCount = 0;
		String viewState = "";
		String viewState1 = "";
		String nextControlName = "";
		if (mViewstate.find()) {
			viewState = mViewstate.group(1);
			viewstateFieldCount++;
		}
		if (mViewstate1.find()) {
			viewState1 = mViewstate1.group(1);
			viewstateFieldCount++;
		}
		postback_fields = new MultiPartFormOutputStream.FormField[8];
		int i = 0;
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATEFIELDCOUNT", "" + viewstateFieldCount);
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATE", viewState);
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATE1", viewState1);
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"__EVENTTARGET", nextControlName);
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"__EVENTARGUMENT", "");
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"ctl00$ContentBody$DropDownTaxonomy",
				"9a79e6ce-3344-409c-bbe9-496530baf758");
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"ctl00$ContentBody$LocationPanel1$btnLocale", "seek >");
		postback_fields[i++] = new MultiPartFormOutputStream.FormField(
				"ctl00$ContentBody$LocationPanel1$CountryStateSelector1$selectCountry",
				country);
	}

	/**
	 * Searches the list of caches.<br>
	 * The first invocation after the object creation creates result for the
	 * page defined by the current location of the CacheList instance.<br>
	 * If other caches are searched, subsequent invocation performs a POST with
	 * additional fields (VIEWSTATE , VIEWSTATE1).<br>
	 * 
	 * @return List of Geocaches
	 */
	public LinkedList<Geocache> getNextCaches() {
		// Always targets the original URL; only postback_fields changes between calls, carrying
		// the state of the previous page.
		return findCaches(url, postback_fields);
	}

	// __EVENTTARGET contains the name of the control onClick of which the form
	// shall be "submitted"
	public static final Pattern PAT_NEXT_CONTROL = Pattern
			.compile(
					"<a href=[\"']javascript:__doPostBack\\(&#39;(ctl[a-zA-z0-9$]*?)&#39;,&#39;&#39;\\)[\"']><b>Next.*?</b></a>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
	public static final Pattern PAT_NEXT_DISABLED = Pattern.compile(
			"<a disabled=[\"']disabled[\"']><b>Next.*?</b></a>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
	public static final Pattern PAT_VIEWSTATE = Pattern
			.compile(
					"<input.*?name=['\"]__VIEWSTATE['\"].*?value=['\"](.*?)['\"].*?>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
	public static final Pattern PAT_VIEWSTATE1 = Pattern
			.compile(
					"<input.*?name=['\"]__VIEWSTATE1['\"].*?value=['\"](.*?)['\"].*?>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
	public static final Pattern PAT_VIEWSTATEFIELDCOUNT = Pattern
			.compile(
					"<input.*?name=['\"]__VIEWSTATEFIELDCOUNT['\"].*?value=['\"](.*?)['\"].*?>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

	private LinkedList<Geocache> findCaches(URL url,
			MultiPartFormOutputStream.FormField[] ffields) {
		StringBuffer page = getPage(url, ffields);

		next = false;

		Matcher mViewstate = PAT_VIEWSTATE.matcher(page);
		Matcher mViewstate1 = PAT_VIEWSTATE1.matcher(page);
		// Counts how many of the two viewstate inputs were found (0, 1 or 2) and sends that as
		// __VIEWSTATEFIELDCOUNT; a missing value is sent as empty text.
		int viewstateFieldCount = 0;
		String viewState = "";
		String viewState1 = "";
		String nextControlName = "";
		if (mViewstate.find()) {
			viewState = mViewstate.group(1);
			viewstateFieldCount++;
		}
		if (mViewstate1.find()) {
			viewState1 = mViewstate1.group(1);
			viewstateFieldCount++;
		}
		// next control name may be also empty;
		Matcher mDisabled = PAT_NEXT_DISABLED.matcher(page);
		// Paging continues only while an active "Next" link is present and no disabled one, so a
		// failed, empty or foreign page ends it.
		Matcher mControl = PAT_NEXT_CONTROL.matcher(page);
		next = !mDisabled.find() && mControl.find();

		if (next) {
			nextControlName = mControl.group(1);
			// The link uses '$' separators and the last one is turned into ':', so
			// ctl00$ContentBody$pgrTop$ctl08 becomes ctl00$ContentBody$pgrTop:ctl08.
			int lastDollar = nextControlName.lastIndexOf('$');
			nextControlName = nextControlName.substring(0, lastDollar) + ":"
					+ nextControlName.substring(lastDollar + 1);
		}
		// Rebuilt on every page and replaces the previous fields; __EVENTTARGET stays empty when
		// there is no next page.
		postback_fields = new MultiPartFormOutputStream.FormField[5];
		postback_fields[0] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATEFIELDCOUNT", "" + viewstateFieldCount);
		postback_fields[1] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATE", viewState);
		postback_fields[2] = new MultiPartFormOutputStream.FormField(
				"__VIEWSTATE1", viewState1);
		postback_fields[3] = new MultiPartFormOutputStream.FormField(
				"__EVENTTARGET", nextControlName);
		postback_fields[4] = new MultiPartFormOutputStream.FormField(
				"__EVENTARGUMENT", "");

		// Rows are parsed from the same page whose state was just stored.
		return getNearestCaches(page);
	}

	// Countries list
	public static URL getURLbyCountry(String cc) {
		URL url = null;
		try {
			// The country code is URL-encoded as ASCII, and as=1 is appended unchanged.
			url = new URL(
					"http://www.geocaching.com/seek/nearest.aspx?country_id="
							+ URLEncoder.encode(cc, "ASCII") + "&as=1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Get the URL for username.
	 * 
	 * @param un
	 * @return
	 */
	public static URL getURLbyUsername(String un) {
		URL url = null;
		try {
			// Gives the same URL as getURLbyUser(un, true).
			url = new URL("http://www.geocaching.com/seek/nearest.aspx?ul="
					+ URLEncoder.encode(un, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Groups: 1 CID number, 2 optional found-status icon tag (null when absent), 3 guid, 4 type
	 * image file name, 5 type alt text, 6 name span contents, 7 owner, 8 waypoint code, 9 text
	 * after the second '|' up to the closing span.
	 */
	public static final Pattern PAT_ROW = Pattern
			.compile("(?:\\s*+<input type=\"checkbox\" name=\"CID\" value=\"(.*?)\".*?/>)\\s*</td>.*?<td>.*?</td>.*?<td>.*?</td>.*?<td>\\s*(<img id=\"ctl00_ContentBody_dlResults_ctl\\d+_uxFoundStatusIcon\" title=\".*?\".*?/>)?\\s*</td>.*?<a href=\"/seek/cache_details.aspx\\?guid="
					+ // guid
					"" + "(.*?)\".*?><img"
					+ " src=\"http://www.geocaching.com/images/wpttypes/"
					+ "(.*?)\" "
					+ // (typ) "12.gif")
					"alt=\"(.*?)\".*?/></a>" + // typTxt
					"" + "" + ".*?" + "<span>(.*?)</span></a>" + // menoListTxt
					".*?" + "by (.*?)\\s*+"
					+ "\\|\\s*+"
					+ // ownerTxt
					"(.*?)\\s*+" // wpt
					+ "\\|\\s*+"
					+ "(.*?)</span" // state
					, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

	private LinkedList<Geocache> getNearestCaches(StringBuffer page) {
		LinkedList<Geocache> l = new LinkedList<Geocache>();
		try {
			Matcher m = PAT_ROW.matcher(page);
			while (m.find()) {
				Geocache ci = new Geocache();
				// The item is added before its fields are set, so if a later step throws it stays
				// in the list partly filled and the loop ends; the catch below still returns the
				// items gathered so far.
				l.add(ci);

				// PAT_ROW captures no direction, distance, difficulty, terrain or size, so neutral
				// values are set, with both ratings at 1.
				ci.setSmerImg("");
				ci.setSmerTxt("");
				ci.setVzdialTxt("");
				ci.setDifficulty(1f);
				ci.setTerrain(1f);
				ci.setSizeTxt("");

				// parseInt throws NumberFormatException on a non-numeric CID, and the outer catch
				// handles it.
				if (m.group(1) != null)
					ci.setId(Integer.parseInt(m.group(1)));
				ci.setMojeImg(m.group(2));
				ci.setGuid(m.group(3));
				ci.setTypeImg(m.group(4));
				ci.setTypeTxt(m.group(5));
				String menoListTxt = m.group(6);
				// spravime rozpoznanie len ak bude strknute...
				ci.setMenoListTxt(menoListTxt.replaceFirst(
						"<span class=\"Strike\">", "<strike>").replaceFirst(
						"</span>", "</strike>"));
				ci.setOwnerTxt(m.group(7));
				ci.setWpt(m.group(8));
				ci.setCountryAndState(m.group(9).trim());
				String naposledyTxt = "";
				ci.setNaposledyTxt(naposledyTxt.replaceAll("<strong>.*?</strong>", ""));
			}
		} catch (Exception e) {
			System.err.println("Chyba pri ziskavani zoznamu skrys.");
			e.printStackTrace();
		}
		return l;
	}

	public static StringBuffer getPage(URL url,
			MultiPartFormOutputStream.FormField[] ffields) {
		// A null url skips the request and yields an empty buffer.
		StringBuffer page = new StringBuffer("");
		if (url != null) {
			// Each call uses a new Cancelabler and the cookies shared through CachePrinter.
			page = MultiPartFormOutputStream.getResultPage(url, ffields,
					CachePrinter.cookies, new Cancelabler(), null);
		}
		return page;
	}
}
