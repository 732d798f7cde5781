/*
 * Parses the additional-waypoints table of a cache detail page into items. getAdditionalWyapoints
 * finds the table with one regex and splits it into rows with another, then passes each row's
 * captured groups to the constructor, which makes relative image paths absolute. Coordinates are
 * kept as display text and parsed lazily into latit/longtit by getLatit/getLongit. dispose first
 * stores those numbers and then clears most text fields, after which getCoordStr rebuilds text
 * from the numbers. The setters and setCoords let an item be filled field by field instead.
 */
package sk.selvanor.cacheprinter.items;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.items.cached.CachableItem;

public class AdditionalWaypointItem implements CachableItem {
	private String availableImg;
	private String typeImg;
	private String prefixStr;
	private String lookupStr;
	private String nameStr;
	private String coordStr;
	private String wid;
	private String note;
	/**
	 * Parsed degrees, null until computed by getLatit/getLongit or set by setCoords; a non-null
	 * value is returned without reparsing coordStr.
	 */
	private Double latit, longtit;

	public AdditionalWaypointItem() {
	}

	public AdditionalWaypointItem(String availableImg, String typeIcon,
			String prefixStr, String lookupStr, String wid, String nameStr,
			String coordStr, String note) {
		// The optional dots before the slash mean src="/x", src="./x" and src="../x" all become
		// the absolute site prefix plus x; availableImg must be non-null here.
		availableImg = availableImg.replaceAll("src=\"\\.?\\.?/",
				"src=\"http://www.geocaching.com/");
		this.availableImg = availableImg;
		this.typeImg = typeIcon;
		this.prefixStr = prefixStr;
		this.lookupStr = lookupStr;
		this.nameStr = nameStr;
		this.wid = wid;
		this.coordStr = coordStr;
		// A missing Note row leaves regex group 8 null, which is stored as empty text.
		this.note = note != null ? note : "";
	}

	/**
	 * Group 1 is the text from the waypoint section's span up to the first table and is used to
	 * spot the empty-list message; group 2 is that whole first table.
	 */
	public static final Pattern PAT_ADDITIONAL_WAYPOINT_TABLE = Pattern
			.compile(
					"(<span id=\"ctl00_ContentBody_WaypointsInfo\".*?)(<table.*?<tr.*?</table>).*?",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
	/**
	 * Matches one waypoint row plus an optional following Note: row; groups 1 to 8 line up in
	 * order with the constructor's parameters, and group 8 is null when no Note row follows.
	 */
	public static final Pattern PAT_ADDITIONAL_WAYPOINT_TR = Pattern
			.compile(
					"<tr.*?<td.*?>" + "\\s*" + "(<img.*?>)"
							+ // availableImg
							".*?" + "<td.*?" + "\\s*" + "(<img.*?>)" // typeImg
							+ "\\s*" + ".*?" + "<td.*?>" + "\\s*" + "<span.*?>"
							+ "\\s*" + "(.*?)" + "\\s*" + "</span>"
							+ "\\s*</td>" + // prefix
							".*?" + "<td.*?>" + "\\s*" + "(.*?)" + "\\s*"
							+ "</td>" + // lookupStr
							".*?" + "<td.*?" + "<a.*?" + "wpt.aspx\\?WID=" + "(.*?)" // wid
							+ "&.*?>" + "\\s*" + "(.*?)" + "\\s*" + "</a>" // nameStr
							+ ".*?" + "<td.*?>" + "\\s*" + "(.*?)" + "\\s*"
							+ "</td>" + // coordStr
							".*?" + "</tr>" + "(?:.*?" + "<tr>" + ".*?"
							+ "<td>Note:</td>" + ".*?" + "<td.*?>" + "\\s*"
							+ "(.*?)" // note
							+ "\\s*" + "</td>" + ".*?" + "</tr>)?",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

	/**
	 * Returns an empty list when the section or its table is missing or the section says there are
	 * none; otherwise returns one item per matched row, in page order.
	 */
	public static List<AdditionalWaypointItem> getAdditionalWyapoints(
			StringBuffer page) {
		List<AdditionalWaypointItem> awpts = new LinkedList<AdditionalWaypointItem>();
		Matcher mTable = PAT_ADDITIONAL_WAYPOINT_TABLE.matcher(page);
		if (mTable.find()) {
			if (mTable.group(1).indexOf("No additional waypoints to display.") < 0) {
				String awTable = mTable.group(2);
				Matcher mTR = PAT_ADDITIONAL_WAYPOINT_TR.matcher(awTable);
				while (mTR.find()) {
					AdditionalWaypointItem awi = new AdditionalWaypointItem(
							mTR.group(1), mTR.group(2), mTR.group(3), mTR
									.group(4), mTR.group(5), mTR.group(6), mTR
									.group(7), mTR.group(8));
					awpts.add(awi);
				}
			}
		}
		return awpts;
	}

	/**
	 * Groups: 1 N/S, 2 whole degrees, 3 decimal minutes, 4 E/W, 5 degrees, 6 minutes; for "N 48°
	 * 08.123 E 017° 06.456" they are N, 48, 08.123, E, 017, 06.456.
	 */
	public static final Pattern PAT_LAT_LON = Pattern
			.compile("([NS]) (\\d+?)\\D.+?([\\d\\.]+).+?([EW]) (\\d+?)\\D+?([\\d\\.]+)");

	public boolean hasCoords() {
		// Tests against getCoordStr, so after dispose it checks the text rebuilt from the cached
		// numbers.
		if (PAT_LAT_LON.matcher(getCoordStr()).find()
				&& PAT_LAT_LON.matcher(getCoordStr()).find()) {
			return true;
		}
		return false;
	}

	/**
	 * Result is cached in latit; unparsable or missing text yields 0.0 and that 0.0 is cached too.
	 */
	public double getLatit() {
		if (latit != null)
			return latit;
		try {
			Matcher m = PAT_LAT_LON.matcher(coordStr);

			if (m.find()) {
				// Degrees plus minutes/60, negated unless N: 48 and 08.123 give 48 + 8.123/60 ≈
				// 48.1354.
				latit = ("N".equalsIgnoreCase(m.group(1)) ? 1 : -1)
						* (Integer.parseInt(m.group(2)) + Double
								.parseDouble(m.group(3)) / 60.0);
			} else {
				latit = 0.0;
			}
		} catch (Exception e) {
			latit = 0.0;
		}
		return latit;
	}

	public double getLongit() {
		if (longtit != null)
			return longtit;
		try {
			Matcher m = PAT_LAT_LON.matcher(coordStr);

			if (m.find()) {
				// Negated unless E: 017 and 06.456 give 17 + 6.456/60 = 17.1076.
				longtit = ("E".equalsIgnoreCase(m.group(4)) ? 1 : -1)
						* (Integer.parseInt(m.group(5)) + Double
								.parseDouble(m.group(6)) / 60.0);
			} else {
				longtit = 0.0;
			}
		} catch (Exception e) {
			longtit = 0.0;
		}
		return longtit;
	}

	public String getAvailableImg() {
		return availableImg;
	}

	/**
	 * When coordStr is null, text is built from latit/longtit.
	 */
	public String getCoordStr() {
		if (coordStr == null) {
			return Geocache.getSuradniceTxtNice(getLatit(), getLongit());
		}
		return coordStr;
	}

	public String getLookupStr() {
		return lookupStr;
	}

	public String getNameStr() {
		return nameStr;
	}

	public String getNoteStr() {
		return note;
	}

	public String getPrefixStr() {
		return prefixStr;
	}

	public String getTypeImg() {
		return typeImg;
	}

	public String getWID() {
		return wid;
	}

	public static final Pattern PAT_AW_TYPE_STR = Pattern
			.compile("<img.*?alt=['\"](.*?)['\"]");
	public static final Pattern PAT_AW_TYPE_IMGSRC = Pattern
			.compile("<img.*?src=\"(.*?)\"");
	public static final Pattern PAT_AVAILABLE_TEXT = Pattern
			.compile("alt=\"(.*?)\"");
	public static final Pattern PAT_AVAILABLE_IMGSRC = Pattern
			.compile("src=\"(.*?)\"");

	public String getTypeText() {
		// typeImg must be non-null; the result is empty text when the tag has no alt attribute.
		Matcher m = PAT_AW_TYPE_STR.matcher(getTypeImg());
		if (m.find()) {
			return m.group(1);
		} else {
			return "";
		}
	}

	public String getTypeImgSrc() {
		Matcher m = PAT_AW_TYPE_IMGSRC.matcher(getTypeImg());
		if (m.find()) {
			// Only the first ../ is replaced, so "../images/a.gif" becomes the absolute site
			// prefix plus images/a.gif.
			return m.group(1).replaceFirst("\\.\\./",
					"http://www.geocaching.com/");
		} else {
			return "";
		}
	}

	public String getAvailableText() {
		// Returns null once dispose has cleared availableImg, and empty text when the tag has no
		// alt attribute.
		if (availableImg == null)
			return null;
		Matcher m = PAT_AVAILABLE_TEXT.matcher(availableImg);
		if (m.find()) {
			return m.group(1);
		} else {
			return "";
		}
	}

	public String getAvailableImgSrc() {
		if (availableImg == null)
			return null;
		Matcher m = PAT_AVAILABLE_IMGSRC.matcher(availableImg);
		if (m.find()) {
			return m.group(1).replaceFirst("\\.\\./",
					"http://www.geocaching.com/");
		} else {
			return "";
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("\nname=").append(nameStr).append(
				" (").append(wid).append(")").append("\navail=").append(
				availableImg).append("\ntype=").append(typeImg).append(
				"\nprefix=").append(prefixStr).append(" lookup=").append(
				lookupStr).append("\ncoords=").append(coordStr).append(
				"\nNote=").append(note).toString();
	}

	/**
	 * typeImg, prefixStr, wid and the coordinates (read into latit/longtit first) are kept.
	 */
	public void dispose() {
		// These calls must run before coordStr is cleared; afterwards parsing would fail on the
		// null text and cache 0.0.
		getLatit();
		getLongit();
		availableImg = null;
		coordStr = null;
		lookupStr = null;
		nameStr = null;
		note = null;
	}

	public void setCoords(Double latit, Double longtit) {
		// Filling the cache directly means getLatit/getLongit return these values without parsing
		// coordStr.
		this.latit = latit;
		this.longtit = longtit;

	}

	public void setLookupStr(String lookupStr) {
		this.lookupStr = lookupStr;

	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;

	}

	public void setNote(String note) {
		this.note = note;

	}

	public void setPrefixStr(String prefixStr) {
		this.prefixStr = prefixStr;

	}

	public void setAvailableImg(String text, boolean uzJeSrc) {

		// With uzJeSrc false, text replaces the whole tag; with true, the current availableImg
		// value becomes the src and text becomes both alt and title.
		if (!uzJeSrc) {
			availableImg = text;
		} else {
			availableImg = "<img src=\"" + availableImg + "\" alt=\"" + text
					+ "\" title=\"" + text + "\" >";
		}

	}

	public void setTypeImg(String text, boolean uzJeSrc) {
		if (!uzJeSrc) {
			typeImg = text;
		} else {
			// Same scheme as setAvailableImg, but only alt is set, in single quotes.
			typeImg = "<img src=\"" + typeImg + "\" alt='" + text + "' >";
		}
	}

	public void setWid(String wid) {
		this.wid = wid;
	}
}
