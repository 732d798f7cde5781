/*
 * Holds one geocache's scraped data and turns it into display text, HTML fragments and numbers.
 * Parsers fill it through setters with raw page pieces: the type as an img tag, coordinates as
 * space-separated text, distance with a unit suffix, and error banner text. Getters derive their
 * values from those pieces on every call rather than storing results. The static getAttribute
 * helpers pull attribute values out of tag text and underlie the type getters. Status comes from
 * matching phrases in the error text, so setArchived and setUnavailable write phrases that getStav
 * recognises.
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

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.ImgMap;
import sk.selvanor.cacheprinter.items.cached.CachableItem;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.GpxMaker;
import sk.selvanor.cacheprinter.parser.html.GeocacheParser;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public class Geocache implements CachableItem {

	/**
	 * Shared yyyy-MM-dd formatter, used only by getHiddenYYYYMMDD.
	 */
	private static final SimpleDateFormat SDF_YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Static map from type icon address to type name; typeTextToImg looks up an icon by type name
	 * through it.
	 */
	public static ImgMap cacheType = new ImgMap() {
		@Override
		protected void load() {
			put("http://www.geocaching.com/images/WptTypes/2.gif", 	"Traditional Cache");
			put("http://www.geocaching.com/images/WptTypes/3.gif", 		"Multi-cache");
			put("http://www.geocaching.com/images/WptTypes/8.gif", 		"Unknown Cache");
			put("http://www.geocaching.com/images/WptTypes/11.gif", 	"Webcam Cache");
			put("http://www.geocaching.com/images/WptTypes/6.gif", 		"Event Cache");
			put("http://www.geocaching.com/images/WptTypes/4.gif", 		"Virtual Cache");
			put("http://www.geocaching.com/images/WptTypes/5.gif", 		"Letterbox Hybrid");
			put("http://www.geocaching.com/images/WptTypes/12.gif", 	"Locationless (Reverse) Cache");
			put("http://www.geocaching.com/images/WptTypes/earthcache.gif",		"Earthcache");
			put("http://www.geocaching.com/images/WptTypes/13.gif", 	"Cache In Trash Out Event");
			
		}
	};
	
	
	/**
	 * Tries double quotes without the unquoted fallback first, then single quotes with the
	 * fallback, so a missing or empty double-quoted value gives the second pass a chance. Returns
	 * "" when the name is absent, and null only when text or name is null.
	 */
	public static String getAttribute(String text, String atribName) {
		String retval = getAttribute(text, atribName, '"' , false);
		if (retval == null || retval.length() < 1)
			retval = getAttribute(text, atribName, '\'' , true);
		
		return retval;
	}
	
	
	/**
	 * Finds the first name=quote by case-sensitive search and returns the text up to the next
	 * matching quote, trimmed. Example: for <img src="x.gif"> and src, start lands after src=" and
	 * end on the closing quote, giving x.gif. With tryWithoutQuotes and no quoted form, the value
	 * runs from name= to the nearer of the next space or '>', so src=x.gif> gives x.gif. An empty
	 * or unterminated value returns "".
	 */
	public static String getAttribute(String text, String atribName, char quote, boolean tryWithoutQuotes) {
		if (text == null || atribName == null)
			return null;
		
		int start, end;
		String aopen;
		aopen = atribName+"="+quote;
		start = text.indexOf(aopen);
		if (start >= 0) {
			start += aopen.length();
			end = text.indexOf(quote, start);
		} else if (tryWithoutQuotes) {
			aopen = atribName+"=";
			start = text.indexOf(aopen);
			// End 0 keeps the final start/end check false when name= is absent.
			end = 0; // default
			if (start >= 0) {
				start += aopen.length();
				end = text.indexOf(" ", start);
				// Takes whichever of space or '>' comes first; if only one exists, that one is
				// used.
				int gt = text.indexOf(">", start);
				if (gt >= 0) {
					if (end >= 0) {
						if (gt < end)
							end = gt;
					} else {
						end = gt;
						
					}
				}
				
			}
		} else {
			end = 0;
		}
		
		// A value starting with .. has its first ../ replaced by the site root, turning a relative
		// path into an absolute address.
		if (start >= 0 && end > start) {
			text = text.substring(start, end).trim();
			if (text.startsWith(".."))
				text = text.replaceFirst("\\.\\./", "http://www.geocaching.com/");
			return text;
		} else {
			return "";
		}
	}

	
	/**
	 * The hemisphere letter comes from the sign, and zero counts as N. The magnitude is formatted
	 * with two-digit degrees.
	 */
	public static String getSuradnicaLatTxtNice(Double lat) {
		return (lat < 0 ? "S" : "N") + " " + getSuradnicaNiceTxt(lat, 2);
	}

	public static String getSuradnicaLonTxtNice(Double lon) {
		return (lon < 0 ? "W" : "E") + " " + getSuradnicaNiceTxt(lon, 3);
	}

	/**
	 * Degrees are truncated and the fraction becomes minutes with three decimals; minutes under 10
	 * get a leading zero. Degrees are zero-padded to minDigits, at most three. Example: 7.25 with
	 * minDigits 3 gives 7°15.000', then 07°15.000', then 007°15.000'; 48.5 with minDigits 2 gives
	 * 48°30.000'.
	 */
	private static String getSuradnicaNiceTxt(double value, int minDigits) {
		value = Math.abs(value);
		int degrees = (int) value;
		double minutes = (value - degrees) * 60;
		String result = String.format(Locale.ENGLISH, "%d°%s%.3f'", degrees, minutes < 10 ? "0" : "", minutes);
		if (minDigits > 1 && degrees < 10)
			result = "0" + result;
		if (minDigits > 2 && degrees < 100)
			result = "0" + result;
		return result;
	}
	
	public static String getSuradniceTxtNice(Double lat, Double lon) {
		return getSuradnicaLatTxtNice(lat) + " " + getSuradnicaLonTxtNice(lon);
	}
	
	/**
	 * Returns the plain text when the map yields no image address for it; otherwise wraps the
	 * address in an img tag with the text as alt.
	 */
	public static String typeTextToImg(String typeText) {
		String typSrc = cacheType.getImg(typeText);
		if  (typSrc == null)
			return typeText;
		else 
			return "<img src='" + typSrc + "' alt='" + typeText	+ "' hspace=0 vspace=0 align=top >";
	}
	
	
	private int id;
	private String guid;
	private String wpt;
	/**
	 * Float.MIN_VALUE marks "not set"; getLat and getLon then parse coordinatesTxt instead.
	 */
	private float latitFloat = Float.MIN_VALUE;
	private float longitFloat = Float.MIN_VALUE;
	/**
	 * Space-separated coordinate text. getSuradniceLatPacked uses tokens 0 to 2 and
	 * getSuradniceLongtPacked uses tokens 3 to 5.
	 */
	private String coordinatesTxt;
	private String name;
	private float difficulty, terrain;
	/**
	 * typeImg holds an img tag whose alt text is the type name; getTypeTxt and getTypeSrc read
	 * attributes out of it.
	 */
	private String typeImg, sizeTxt;
	private Date hidden;
	private String ownerGUID, ownerTxt;
	private Integer ownerId = null;
	private String ownerName = null;
	private String countryTxt, stateTxt;
	private boolean descShortHtml;
	private String descShort;
	private boolean descLongHtml;
	private String descLongTxt;
	private String hint;
	private List<AdditionalWaypointItem> additionalWaypoints = new ArrayList<AdditionalWaypointItem>();
	private List<DetailItem> attributes = new LinkedList<DetailItem>();
	private List<ImageCacheItem> photos = new ArrayList<ImageCacheItem>();
	private LinkedList<TravelBugItem> travelBugs = new LinkedList<TravelBugItem>();
	private List<LogItem> logs = new ArrayList<LogItem>();
	/**
	 * cacheStats is searched by getLastUpdated for the Last Updated value.
	 */
	private String naposledyTxt, cacheStats;
	/**
	 * Error banner text, classified by phrase in getStav.
	 */
	private String errorTxt;
	private boolean wasParsed = false;
	private boolean parseError = false;

	//prierezove:
	private String menoListTxt;
	private String smerImg;
	private String smerTxt;
	private String vzdialTxt;
	private String mojeImg;
	
	

	public List<AdditionalWaypointItem> getAdditionalWaypoints() {
		return additionalWaypoints;
	}

	public String getOwnerGUID() {
		return ownerGUID;
	}

	public String getOwnerTxt() {
		return ownerTxt;
	}

	/**
	 * Prefers the GUID link, then the waypoint link, and returns null when both are null or empty.
	 */
	public String getCacheDetailHref() {
		if (guid != null && guid.length() > 0) {
			return GeocacheParser.CACHE_DETAIL_GUID_URL + guid;
		} else if (wpt != null && wpt.length() > 0) {
			return GeocacheParser.CACHE_DETAIL_WPT_URL + wpt;
		} else {
			return null;
		}

	}

	public List<DetailItem> getAttributes() {
		return attributes;
	}
	/**
	 * Joins each attribute's getPopis with ", "; an empty list gives "".
	 */
	public String getAttributesStr() {
		String detailsStr = "";
		for (Iterator<DetailItem> i = attributes.iterator(); i.hasNext();) {
			DetailItem detail = i.next();
			detailsStr += detail.getPopis();
			if (i.hasNext())
				detailsStr += ", ";
		}
		return detailsStr;
	}

	/**
	 * Builds text such as "Traditional Cache, Small (2.5,1.5) {owner}". A missing type becomes
	 * "(unknown type)", and a missing size leaves only a space.
	 */
	public String getDlheInfo() {
		String info = "";
		if (this.getTypeTxt() != null && this.getTypeTxt().length() > 0) {
			info += this.getTypeTxt();
		} else {
			info += "(unknown type)";
		}
		if (this.getSizeTxt() != null && this.getSizeTxt().length() > 0) {
			info += ", " + this.getSizeTxt();
		} else {
			info += " ";
		}
		info += " (";
		info += "" + this.getDifficulty();
		info += "," + this.getTerrain();
		info += ")";
		info += " {" + this.getOwnerTxt() + "}";
		return info;
	}

	public String getDescLong() {
		return descLongTxt;
	}

	public List<ImageCacheItem> getPhotos() {
		return photos;
	}

	public String getGUID() {
		return guid;
	}

	public String getErrorTxt() {
		return errorTxt;
	}

	public int getId() {
		return id;
	}

	/**
	 * Appends ", state" only for a non-empty state, so "Slovakia" with state "" stays "Slovakia".
	 */
	public String getCountryAndStateTxt() {
		String result = this.getCountryTxt();
		if (this.getStateTxt() != null && this.getStateTxt().length() > 0) {
			result += ", " + this.getStateTxt();
		}
		return result;
	}

	public String getCountryTxt() {
		return countryTxt;
	}


	/**
	 * Concatenates the first letters of type and size with difficulty and terrain truncated to
	 * whole numbers: Traditional Cache, Small, 2.5 and 1.5 give "TS21". A missing type or size
	 * shows as x.
	 */
	public String getKratkeInfo() {
		String info = "";
		info += this.getKratkeType();
		info += this.getKratkeSize();
		info += "" + (int) this.getDifficulty();
		info += "" + (int) this.getTerrain();
		return info;
	}

	public String getKratkeSize() {
		if (this.getSizeTxt() != null && this.getSizeTxt().length() > 0) {
			return "" + Character.toUpperCase(this.getSizeTxt().charAt(0));
		} else {
			return "x";
		}
	}

	public String getKratkeType() {
		if (this.getTypeTxt() != null && this.getTypeTxt().length() > 0) {
			return "" + Character.toUpperCase(this.getTypeTxt().charAt(0));
		} else {
			return "x";
		}

	}

	public String getDescShort() {
		return descShort;
	}

	/**
	 * Reads the text between "Last Updated:" and the next "<br" in cacheStats and parses it as
	 * month/day/year with 12-hour time. Returns the current time when cacheStats is null, a marker
	 * is missing or parsing fails.
	 */
	public Date getLastUpdated() {
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/y h:m:s a", Locale.ENGLISH); // 3/10/2008 1:11:11 AM
		Date date = new Date();
		if (cacheStats != null) {
			try {
				int start;
				int end;
				String sstr = "Last Updated:";

				start = cacheStats.indexOf(sstr);
				// When the label is missing, start is -1 and this search still runs from 0; the
				// start >= 0 check below rejects that case.
				end = cacheStats.indexOf("<br", start + 1);

				if (start >= 0 && end > start) {
					start += sstr.length();
					date = sdf.parse(cacheStats.substring(start, end).trim());

				}
			} catch (ParseException pe) {
			}

		}
		return date;
	}

	/**
	 * Uses the float from setLatitFloat when set; otherwise parses the packed text. Example:
	 * coordinates "N 48° 12.345 ..." pack to "N48°12.345", which splits on non-digits into "",
	 * "48", "12" and "345". The result is 48 + 12.345/60 = 48.20575. Fewer than four pieces, as
	 * with the default "N0000000", gives 0.
	 */
	public double getLat() {
		if (latitFloat != Float.MIN_VALUE) {
			return latitFloat;
		} else {

			String packed = getSuradniceLatPacked();
			String s[] = packed.split("\\D");
			if (s.length < 4)
				return 0;

			// Any first letter other than N makes the value negative.
			int sign = Character.toUpperCase(packed.charAt(0)) == 'N' ? 1 : -1;
			double deg = Double.parseDouble(s[1]);
			double min = Double.parseDouble( s[2]+"."+s[3] );

			return sign * (deg + min / 60.0);
		}

	}

	public List<LogItem> getLogs() {
		return logs;
	}

	/**
	 * Same parsing as getLat, on tokens 3 to 5; any first letter other than E gives a negative
	 * value.
	 */
	public double getLon() {
		if (longitFloat != Float.MIN_VALUE) {
			return longitFloat;
		} else {

			String packed = getSuradniceLongtPacked();
			String s[] = packed.split("\\D");
			if (s.length < 4)
				return 0;
			
			int sign = Character.toUpperCase(packed.charAt(0)) == 'E' ? 1 : -1;
			double deg = Double.parseDouble(s[1]);
			double min = Double.parseDouble( s[2]+"."+s[3] );

			return sign * (deg + min / 60.0);
		}
	}


	/**
	 * Prefers the trimmed name; without one, strips tags from the list text. Returns null when
	 * both are null.
	 */
	public String getMenoCacheTxt() {
		if (name == null && menoListTxt != null)
			return GeocacheParser.removeTags(menoListTxt);
		else if (name == null)
			return null;
		else
			return name.trim();
	}
	
	
	/**
	 * Builds a waypoint-style name by applying the enabled steps in a fixed order: cut from the
	 * first slash, turn tabs and newlines into spaces, drop a leading article, remove spaces,
	 * strip diacritics, then keep only letters, digits and whitespace. The article check needs the
	 * spaces that zmazMedzery later removes. Returns "" when there is no name at all.
	 */
	public String getMenoCacheWpt(
		boolean zmazMedzery, 
		boolean precDiakritiku,
		boolean ibaAZ09,
		boolean zmazThe, 
		boolean zmazZaLomitkom) {
		
		String meno = ""; 
		if (name == null && menoListTxt != null)
			meno = GeocacheParser.removeTags(menoListTxt);
		else if (name == null)
			return "";
		else
			meno = name.trim();

		if (zmazZaLomitkom) {
			meno = meno.replaceAll("/.*$", "");
		}
		
		meno = meno.replaceAll("\t", " ");
		meno = meno.replaceAll("\n", " ");
		
		if (zmazThe) {
			// skratit iba ak je to aj pri mene prve slovo...
			for (String clen : GpxMaker.CLENY) {
				if (meno.toUpperCase().startsWith(clen + " ")) {
					meno = meno.substring(clen.length() + 1, meno.length());
				}
			}
		}
		if (zmazMedzery)
			meno = meno.replaceAll(" ", "");
			
		if (precDiakritiku)
			meno = CharacterHelper.precDiaktitiku(meno);

		if (ibaAZ09)
			meno = CharacterHelper.ibaPismenaCislaBieleZnaky(meno);

		
		
		return meno;
	}	
	


	/**
	 * Falls back to the name when no list text was set.
	 */
	public String getMenoListTxt() {

		if (menoListTxt == null) {
			return name;
		} else {
			return menoListTxt;
		}
	}

	public String getMojeImg() {
		return mojeImg;
	}
	
	
	public String getNaposledyTxt() {
		return naposledyTxt;
	}

	/**
	 * Returns the latest date among found, webcam-photo or attended logs, recognised by icon name
	 * or type text, ignoring case. A null username accepts every author; otherwise the author must
	 * match, ignoring case. Returns null when nothing matches.
	 */
	public Date getNaposledyZLogov(String username) {
		Date posledny = null;
		if (logs != null) {
			for (LogItem log : logs) {
				
				if ( (username == null || username.equalsIgnoreCase(log.getKtoTxt())) 
						&& ( 
						"icon_smile".equalsIgnoreCase(log.getTypStr()) 
						|| "icon_camera".equalsIgnoreCase(log.getTypStr())
						|| "icon_attended".equalsIgnoreCase(log.getTypStr())

						|| "Found it".equalsIgnoreCase(log.getTypTxt())
						|| "Webcam Photo Taken".equalsIgnoreCase(log.getTypTxt())
						|| "Attended".equalsIgnoreCase(log.getTypTxt())
				)
				
	&& (posledny == null || posledny.before(log.getDatum())) ) {
					posledny = log.getDatum();	
				}
			}
		}

		return posledny;
	}

	public String getHint() {
		return hint;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public float getTerrain() {
		return terrain;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getSmerImg() {
		return smerImg;
	}

	public String getSmerTxt() {
		return smerTxt;
	}

	public String getStateTxt() {
		return stateTxt;
	}

	/**
	 * One-letter flag with fixed precedence: P for premium-only, then ! for a parse error, + when
	 * parsed, else -.
	 */
	public String getStatus() {
		if (this.getVStave(STATUS_PM_ONLY)) {
			return "P";

		} else if (this.wasParseError()) {
			return "!";

		} else if (this.wasParsed()) {
			return "+";

		} else {
			return "-";
		}
	}

	/**
	 * Checks the phrases in order: archived, temporarily unavailable, premium-only. Any other
	 * non-empty error text becomes STATUS_OTHER_ERROR, and null or empty error text is STATUS_OK.
	 */
	public String getStav() {
		String status = STATUS_OK;
		if (errorTxt != null && errorTxt.length() > 0) {
			if (errorTxt.indexOf("has been archived") >= 0) {
				status = STATUS_ARCHIVED;
			} else if (errorTxt.indexOf("is temporarily unavailable") >= 0) {
				status = STATUS_DISABLED;
			} else if (errorTxt.indexOf("this cache listing visible to Premium Members only") >= 0) {
				status = STATUS_PM_ONLY;
			} else {
				status = STATUS_OTHER_ERROR;
			}

		}
		return status;
	}

	/**
	 * Joins the first three space-separated tokens; no text or fewer than three tokens gives
	 * N0000000, which getLat turns into 0.
	 */
	public String getSuradniceLatPacked() {
		if (coordinatesTxt == null)
			return "N0000000";
		
		String s[] = coordinatesTxt.split(" ");
		if (s.length < 3) 
			return "N0000000";
		
		return s[0]+s[1]+s[2];
	}
	
	/**
	 * Joins tokens 3 to 5; fewer than six tokens gives E00000000, which getLon turns into 0.
	 */
	public String getSuradniceLongtPacked() {
		if (coordinatesTxt == null)
			return "E00000000";
		
		String s[] = coordinatesTxt.split(" ");
		if (s.length < 6)
			return "E00000000";
		
		return s[3]+s[4]+s[5];
	}
	
	
	
	public String getSuradniceTxt() {
		return coordinatesTxt;
	}

	public String getSuradniceTxtNice() {
		return getSuradniceTxtNice(getLat(), getLon());
	}

	public LinkedList<TravelBugItem> getTravelBugy() {
		return travelBugs;
	}

	/**
	 * Returns "" when no type tag is set; otherwise builds a fresh img tag from the source and the
	 * type text.
	 */
	public String getTypeImg() {
		if (typeImg == null)
			return "";
		else
			return "<img src='" + getTypeSrc() + "' alt='" + getTypeTxt()
					+ "' hspace=0 vspace=0 align=top >";
	};

	/**
	 * vráti kratené meno typu, napr. bez koncovky "Cache"
	 */
	
	public String getTypSkratenyTxt() {
		// Example: Cache In Trash Out Event becomes CITO, Traditional Cache becomes Traditional
		// and Multi-cache becomes Multi. The case-sensitive "Cache" removal leaves -cache for the
		// second replace.
		String text = getTypeTxt();
		if (text == null)
			return null;
		
		if (text.equalsIgnoreCase("Cache In Trash Out Event"))
			text = "CITO";
		
		text = text.replaceAll("Cache", "");
		
		text = text.replaceAll("-cache", "");
		text = text.trim();
		
		return text;
	}
	
	/**
	 * Prefixes the site root to the src attribute; getAttribute returns "" when there is no src.
	 */
	public String getTypeSrc() {
		return "http://www.geocaching.com"
				+ Geocache.getAttribute(typeImg, "src");
	};

	/**
	 * Looks for ALT and then alt, because the attribute search is case-sensitive and setTypeTxt
	 * writes the upper-case form. Mystery/Puzzle Cache is reported as Unknown Cache. With no alt
	 * text, the raw tag itself is returned.
	 */
	public String getTypeTxt() {
		String text = null;

		text = Geocache.getAttribute(typeImg, "ALT");
		if ("Mystery/Puzzle Cache".equalsIgnoreCase(text))
			text = "Unknown Cache";
		if (text != null && text.length() > 0) {
			return text;
		}
		if ("Mystery/Puzzle Cache".equalsIgnoreCase(text))
			text = "Unknown Cache";


		
		text = Geocache.getAttribute(typeImg, "alt");
		if ("Mystery/Puzzle Cache".equalsIgnoreCase(text))
			text = "Unknown Cache";
		if (text != null && text.length() > 0) {
			return text;
		}
		
				
		
		return typeImg;
	}

	public String getUrlByWpt() {
		return "http://www.geocaching.com/seek/cache_details.aspx?wp=" + wpt;
	}

	/**
	 * Known sizes map to an icon. Regular is scaled to two thirds of height (30 gives 20), while
	 * the others keep it. An unknown or null size gives "".
	 */
	public String getSizeImg(int height, String align) {
		if (sizeTxt == null)
			return "";
		String iconFile = null;
		String format = "";
		if ("Micro".equalsIgnoreCase(this.getSizeTxt())) {
			iconFile = "size_micro.png";
			format = "height='" + Math.round(height * 30 / 30f) + "' align='" + align + "'";
		} else if ("Small".equalsIgnoreCase(this.getSizeTxt())) {
			iconFile = "size_small.png";
			format = "height='" + Math.round(height * 30 / 30f) + "' align='" + align + "'";
		} else if ("Regular".equalsIgnoreCase(this.getSizeTxt())) {
			iconFile = "size_regular.png";
			format = "height='" + Math.round(height * 20 / 30f) + "' align='" + align + "'";
		} else if ("Large".equalsIgnoreCase(this.getSizeTxt())) {
			iconFile = "size_large.png";
			format = "height='" + Math.round(height * 30 / 30f) + "' align='" + align + "'";
		}
		if (iconFile == null)
			return "";
		else
			return "<img src='http://cacheprinter.example/icons/"+iconFile+"' alt='"
			+ this.getSizeTxt() + "'" 
			+ " " + format 
			+ "hspace='0' vspace='0' >";		

	}

	public String getSizeTxt() {
		if (sizeTxt == null)
			return null;
		else
			return sizeTxt.trim();
	}

	/**
	 * v must be non-null; it is compared against the classification from getStav.
	 */
	public boolean getVStave(String v) {
		return v.equals(this.getStav());
	}
	
	
	/**
	 * Reads the number before a two-letter unit. Miles are converted with 1.609 and rounded to one
	 * decimal: "2.5mi" gives 4.0225, then round(40.225)/10 = 4.0. A km value is parsed as is.
	 * Returns 0 for null, text shorter than two characters, any other suffix or an unparsable
	 * number.
	 */
	public float getVzdialenostKM() {
		float v = 0f;
		if (vzdialTxt == null) {
			return 0f;
		} else {
			String s = new String(vzdialTxt);
			if (s.length() < 2) {
				return v;
			}
			
			try {
				if ("mi".equalsIgnoreCase(s.substring(s.length() - 2)) ) {
					// je to v miliach - prepocitat na km
					v = Float.parseFloat(s.substring(0,s.length() - 2)); //mi
					v *= 1.609;
					v = Math.round( v * 10 ) / 10f;
				}
				else if ("km".equalsIgnoreCase(s.substring(s.length() - 2)) ) {
					v = Float.parseFloat(s.substring(0,s.length() - 2));
				} 
			}
			catch (NumberFormatException nfe) {};
		}
		
		return v;
	}

	public String getVzdialenostTxt() {
		return vzdialTxt;
	}

	public String getVzdialTxt() {
		return vzdialTxt;
	}

	public String getWptTxt() {
		return wpt;
	}

	public Date getHidden() {
		return hidden;
	}
	
	/**
	 * Formats with the pattern from messages; any failure, including a null hidden date, returns
	 * !dateformat!.
	 */
	public String getHiddenTxt() {
		try {
		  SimpleDateFormat userDateFormat = new SimpleDateFormat(CPMessages.getString("DATE_FORMAT"));
		  return userDateFormat.format(this.getHidden());
		} catch (Exception e) {
			return "!dateformat!";
		}
	}
	/**
	 * Returns 0000-00-00 when no date is set.
	 */
	public String getHiddenYYYYMMDD() {
		if (hidden == null)
			return "0000-00-00";
		else
			return SDF_YYYYMMDD.format(hidden); 
	}

	/**
	 * True only when mojeImg contains name_tag.gif.
	 */
	public boolean isMojaCache() {
		if (mojeImg == null)
			return false;
		else
			return (mojeImg.indexOf("name_tag.gif") >= 0);
	}

	/**
	 * Any non-null mojeImg counts as found. Otherwise a log counts when its author equals the
	 * logged-in user exactly; this match is case-sensitive, unlike getNaposledyZLogov.
	 */
	public boolean isNajdeneMnou() {
		if (mojeImg == null) {
			if (logs == null || CachePrinter.getLoggedUser() == null)
				return false;
			else
				for (LogItem li : logs)
					if (CachePrinter.getLoggedUser().equals(li.getKtoTxt()))
						return true;
			
			return false;
				
		} else {
			return true;
		}
	}

	/**
	 * False when there is no list text or it contains a <strike> tag.
	 */
	public boolean isOkVZozname() {
		return (menoListTxt != null && !menoListTxt.contains("<strike>"));
	}

	/**
	 * Stores the given list itself, so later changes by the caller show here; setDetaily and
	 * setPhotos do the same.
	 */
	public void setAdditionalWaypoints(List<AdditionalWaypointItem> awaypoints) {
		this.additionalWaypoints = awaypoints;
	}

	/**
	 * The text contains "has been archived", so getStav then reports STATUS_ARCHIVED.
	 */
	public void setArchived() {
		errorTxt = "Cache Issues: This cache has been archived.";

	}

	public void setOwnerTxt(String zalozilTxt) {
		this.ownerTxt = zalozilTxt;
	}

	public void setCacheStats(String cacheStats) {
		this.cacheStats = cacheStats;
	}

	public void setDetaily(List<DetailItem> detaily) {
		this.attributes = detaily;
	}

	public void setDescLong(String descLongTxt) {
		this.descLongTxt = descLongTxt;

	}

	public void setDescLongHtml(boolean descLongHtml) {
		this.descLongHtml = descLongHtml;
	}

	public void setPhotos(List<ImageCacheItem> photos) {
		this.photos = photos;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setErrorTxt(String errorTxt) {
		this.errorTxt = errorTxt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCountryTxt(String countryTxt) {
		this.countryTxt = countryTxt;
	}

	/**
	 * vlozi stat/provinciu a krajinu oddelene ciarkou
	 *
	 * @param text
	 *            obsahu v tvare "Slovakia" or "Kosicky kraj, Slovakia"
	 */
	public void setCountryAndState(String text) {
		// Text must be non-null. Splits at the last comma: "Kosicky kraj, Slovakia" gives state
		// Kosicky kraj and country Slovakia, and any earlier commas stay in the state. Without a
		// comma, the state becomes "".
		if (text.contains(",")) { // state, country
			int indexCiarky = text.lastIndexOf(",");
			this.stateTxt = text.substring(0, indexCiarky).trim();
			this.countryTxt = text.substring(indexCiarky + 1, text.length()).trim();

		} else { // iba country
			this.stateTxt = "";
			this.countryTxt = text.trim();
		}
	}

	public void setDescShort(String descShort) {
		this.descShort = descShort;
	}

	public void setDescShortHtml(boolean descShortHtml) {
		this.descShortHtml = descShortHtml;
	}

	public void setLatitFloat(float latitFloat) {
		this.latitFloat = latitFloat;
	}

	/**
	 * Copies the array into a new list, so the caller's array is not shared; Arrays.asList
	 * requires a non-null array.
	 */
	public void setLogs(LogItem[] lis) {
		logs = new ArrayList<LogItem>(Arrays.asList(lis));
	}

	public void setLongtitFloat(float longtitFloat) {
		this.longitFloat = longtitFloat;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMenoListTxt(String menoListTxt) {
		this.menoListTxt = menoListTxt;
	}

	public void setMojeImg(String mojeImg) {
		this.mojeImg = mojeImg;
	}

	public void setNaposledyTxt(String naposledyTxt) {
		this.naposledyTxt = naposledyTxt;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setDifficulty(float difficulty) {
		this.difficulty = difficulty;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setParseError(boolean parseError) {
		this.parseError = parseError;
	}

	public void setSmerImg(String smerImg) {
		this.smerImg = smerImg;
	}

	public void setSmerTxt(String smerTxt) {
		this.smerTxt = smerTxt;
	}

	public void setState(String state) {
		this.stateTxt = state;
	}

	public void setSuradniceTxt(String suradniceTxt) {
		this.coordinatesTxt = suradniceTxt;
	}

	public void setTerrain(float terrain) {
		this.terrain = terrain;
	}

	/**
	 * Copies into a new list, unlike the other list setters.
	 */
	public void setTravelBugs(LinkedList<TravelBugItem> tbs) {
		this.travelBugs = new LinkedList<TravelBugItem>(tbs);
	}

	public void setTypeImg(String typeImg) {
		this.typeImg = typeImg;
	}

	/**
	 * ulozi typ ako ALT atribut img tagu
	 *
	 * @param type
	 */
	public void setTypeTxt(String type) {
		// Replaces any earlier type tag along with its src; getTypeTxt reads the type back from
		// the ALT attribute.
		typeImg = "<img ALT=\"" + type + "\" />";
	}

	/**
	 * The text contains "is temporarily unavailable", so getStav then reports STATUS_DISABLED.
	 */
	public void setUnavailable() {
		this.errorTxt = "Cache Issues: This cache is temporarily unavailable.";

	}

	public void setSizeTxt(String sizeTxt) {
		this.sizeTxt = sizeTxt;
	}

	public void setVzdialTxt(String vzdialTxt) {
		this.vzdialTxt = vzdialTxt;
	}

	public void setWasParsed(boolean wp) {
		wasParsed = wp;
	}

	public void setWpt(String wpt) {
		this.wpt = wpt;
	}

	public void setHidden(Date date) {
		this.hidden = date;
	}

	public void setZalozilGUID(String zalozilGUID) {
		this.ownerGUID = zalozilGUID;
	}

	public boolean wasParsed() {
		return wasParsed;
	}

	public boolean wasParseError() {
		return parseError;
	}

	/**
	 * Empty body: nothing is released.
	 */
	public void dispose() {
		;
	}

	@Override
	public String toString() {
		// Dumps the fields, then each log with its photos. It calls getLat and getLon, so unset
		// floats trigger coordinate parsing.
		String result = "CacheItem:";
		result += "\n\tmenoCacheTxt=" + name;
		result += "\n\twptTxt=" + wpt + " : " + getLat() + "," + getLon();
		result += "\n\tGUID=" + this.getGUID();
		result += "\n\tidNumber=" + this.getId();
		result += "\n\tstav=" + this.getStav();
		result += "\n\ttypImg=" + this.typeImg;
		result += "\n\tzalozilTxt=" + this.ownerTxt;
		result += "\n\tzalozilGUID=" + this.ownerGUID;
		result += "\n\tzalozena=" + this.hidden;
		result += "\n\tvelkostTxt=" + this.sizeTxt;
		result += "\n\tnarocnost=" + difficulty + "/" + terrain;
		result += "\n\tkrajinaTxt=" + this.countryTxt;
		result += "\n\tchybaTxt=" + errorTxt;
		result += "\n\tkratkyPopis=" + this.descShort;
		result += "\n\tdhlyPopis=" + this.descLongTxt;
		result += "\n\tnapoveda=" + this.hint;

		result += "\n\t.naposledy=" + this.menoListTxt;
		result += "\n\t.naposledy=" + this.naposledyTxt;
		result += "\n\t.smerImg=" + this.smerImg;
		result += "\n\t.smerTxt=" + this.smerTxt;
		result += "\n\t.mojeImg=" + this.mojeImg;
		result += "\n\t.vzdialTxt=" + this.vzdialTxt;

		result += "\n\t*LOGS*";
		for (LogItem li : logs) {
			result += "\n\t\t" + li.getDatum() + " " + li.getKtoTxt();
			result += "\n\t" + li.toString();
			List<ImageLogItem> fotky = li.getFotkyList();
			for (ImageItem ii : fotky) {
				result += "\n" + ii.toString();
			}
		}

		return result;
	}

	
	/**
	 * Values returned by getStav; getVStave and getStatus compare against them.
	 */
	public static final String STATUS_OK = "ok";
	public static final String STATUS_ARCHIVED = "archived";
	public static final String STATUS_DISABLED = "disabled";
	public static final String STATUS_PM_ONLY = "PM_only";
	public static final String STATUS_OTHER_ERROR = "error";

}
