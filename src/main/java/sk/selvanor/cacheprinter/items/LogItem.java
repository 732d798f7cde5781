/*
 * Holds one log entry of a geocache, filled either field by field or by running the log table row
 * HTML through parseLog in the two-argument constructor. parseLog matches the row with
 * PAT_LOG_INFO, strips and decodes a text marked by a decrypt link, and builds an ImageLogItem for
 * each photo that PAT_LOG_IMAGE finds. Type text, icon tag and date are derived on demand from the
 * raw fields. GPX type text takes precedence over the icon, and the parsed date is cached in
 * datumDate. dispose releases the photos and clears the reference fields.
 */
package sk.selvanor.cacheprinter.items;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.ImgMap;
import sk.selvanor.cacheprinter.items.cached.CachableItem;
import sk.selvanor.cacheprinter.parser.html.GeocacheParser;
import sk.selvanor.cacheprinter.util.CharacterHelper;

/**
 * Log kesky, parsovany z HTML riadku tabulky logov.
 */
public class LogItem implements CachableItem
{
	/**
	 * Owning cache, set by the constructor and cleared only by dispose.
	 */
	private Geocache geocache;
	/** log images */
	private List<ImageLogItem> fotky;
	/** unikatne ID logu */
	public String luid;
	/** ID z atributu id odkazu na profil */
	public Integer id;
	/** log ikonka */
	public String typImg;
	/** text z GPX - typ logu */
	public String typTxtGpx;
	
	public Integer ktoId;
	/** datum logu */
	private Date datumDate;
	
	/**
	 * Raw date text as captured by parseLog, without a year; getDatum turns it into a Date.
	 */
	public String datumTxt;
	/** kto tento log spravil */
	public String ktoTxt;
	/** GUID profilu, ktory tento log spravil */
	public String ktoGUID;
	/** pocet najdenych */
	public String najdenychTxt;
	/** text logu */
	public String textTxt;
	/** sifrovany log */
	public boolean kryptovat = false;

	
	public Geocache getGeocache()
	{
		return geocache;
	}
	
	/**
	 * Starts with an empty photo list, so getFotkyList returns a list, not null, until dispose.
	 */
	public LogItem(Geocache ci)
	{
		this.geocache = ci;
		fotky = new ArrayList<ImageLogItem>();
	}
	
	/**
	 * Parses the row straight away. If PAT_LOG_INFO does not match, the fields stay null and only
	 * a message goes to standard error.
	 */
	public LogItem(Geocache ci, String log)
	{
		this(ci);
		parseLog(log);
	}
	
	public String getLUID()
	{
		return luid;
	}
	
	/**
	 * Returns 0 when no id has been parsed or set, so callers don't unbox null.
	 */
	public int getId()
	{
		if(id == null)
			return 0;
		return id;
	}
	
	/**
	 * <img src="http://www.geocaching.com/images/icons/icon_maint.gif" border="0" align="absmiddle" alt="Owner Maintenance" />
	 */
	public String getTypImg()
	{
		return getTypImg(false);
	}
	
	/**
	 * With forceOwn false, a captured icon tag is returned as is. With true, or when none was
	 * captured, a tag is built from getTypSrc with getTypTxt as alt and title. Returns null when
	 * there is no icon src, which includes typImg being null.
	 */
	public String getTypImg(boolean forceOwn)
	{
		if(!forceOwn && typImg != null) return typImg;
		
		String src = getTypSrc();
		if(src != null)
		{
			return "<img src='" + src + "' align='absmiddle' alt='" + getTypTxt() + "' title='" + getTypTxt() + "'>";
		}
		else
		{
			return null;
		}
	}
	
	/** text v <img> ikonke */
	public String getTypTxt()
	{
		// GPX type text wins; otherwise the icon URL is looked up in logType, and a src the map
		// does not know yields Unknown.
		if(typTxtGpx != null) return typTxtGpx;
		String typ = logType.getText(getTypSrc());
		if(typ != null)
			return typ;
		return "Unknown";
	}
	
	/** len nazov suboru ikonky bez cesty a pripony */
	public String getTypStr()
	{
		String result = "";
		// GPX text is returned before the icon is examined. The empty result stands when there is
		// no icon, no src, or no dot after the last slash.
		if(typTxtGpx != null) return typTxtGpx;
		if(typImg != null)
		{
			String src = Geocache.getAttribute(typImg, "src");
			if(src == null || src.length() < 1)
				src = Geocache.getAttribute(typImg, "SRC");
			if(src != null && src.length() > 0)
			{
				int lastSlash = src.lastIndexOf("/");
				int lastDot = src.lastIndexOf(".");
				
				if(lastSlash >= 0 && lastDot > lastSlash)
				{
					// For a src ending in /icons/icon_smile.gif, lastSlash and lastDot bracket
					// icon_smile, which is returned.
					result = src.substring(lastSlash + 1, lastDot);
				}
			}
		}
		return result;
	}
	
	public String getTypSrc()
	{
		String src = null;
		if(typImg != null)
		{
			// The upper-case attribute name is tried first and the lower-case one second, the
			// reverse order of getTypStr.
			src = Geocache.getAttribute(typImg, "SRC");
			if(src == null || src.length() < 1)
				src = Geocache.getAttribute(typImg, "src");
		}
		return src;
	}
	
	public String getDatumTxt()
	{
		return datumTxt;
	}
	
	public String getKtoTxt()
	{
		return ktoTxt;
	}
	
	public String getKtoGUID()
	{
		return ktoGUID;
	}
	
	public String getNajdenychTxt()
	{
		return najdenychTxt;
	}
	
	public int getNajdenychInt()
	{
		try {
			// Yields -1 when the found count was absent from the row (null) or is not a number;
			// Integer.parseInt throws for both and the catch maps them.
			return Integer.parseInt(najdenychTxt);
		} catch (Exception e) {
			return -1;
		}
	}
	
	public String getTextTxt()
	{
		return textTxt;
	}
	
	public boolean isKryptovat()
	{
		return kryptovat;
	}
	
	public void setDatum(Date datum)
	{
		this.datumDate = datum;
	}
	
	/**
	 * Parses texts such as Mar 5 once getDatum appends the year. Being an instance field, it is
	 * not shared between logs.
	 */
	private SimpleDateFormat sdfLogDate = new SimpleDateFormat("MMM d, y", Locale.ENGLISH);
	/**
	 * Parsuje datum logu, ked fmt="MMM d, y"
	 */
	public Date getDatum()
	{
		// The first result is cached, including the current time used when there is no date text
		// or parsing fails. Later calls return it without reparsing unless setDatum replaces it.
		if(datumDate != null)
			return datumDate;
		
		datumDate = new Date();
		if(datumTxt != null)
		{
			try
			{
				// The year is taken from the current date in US/Central and appended, because the
				// log text carries no year; a log shown as "Mar 5" parses as March 5 of the
				// current year there, or of the year before when that date is more than a day
				// ahead (a "Dec 30" log read in January).
				int rok = Calendar.getInstance(TimeZone.getTimeZone("US/Central")).get(Calendar.YEAR);
				String dateText = datumTxt.trim() + ", " + rok;
				datumDate = sdfLogDate.parse(dateText);
				if (datumDate.getTime() > System.currentTimeMillis() + 24 * 60 * 60 * 1000L)
					datumDate = sdfLogDate.parse(datumTxt.trim() + ", " + (rok - 1));
			} catch (ParseException pe) {
			}
		}
		return datumDate;
	}
	
	/** log images */
	public List<ImageLogItem> getFotkyList()
	{
		return fotky;
	}
	
	/**
	 * Captures, in order: the icon img tag, date text, profile GUID, numeric link id, finder name,
	 * optional found count, log text and LUID. DOTALL lets the lazy groups span line breaks.
	 */
	public static final Pattern PAT_LOG_INFO = Pattern.compile("<td.*?>.*?(<img src=[\"']http://www.geocaching.com/images/icons/.*?[\"'].*?/>)&nbsp;(.*?) by <a href=[\"']/profile/\\?guid=(.*?)[\"'] id=['\"](.*?)[\"']>(.*?)</a></strong>(?:&nbsp;\\((\\d*) found\\))?(?:<br ?/>)+(.*?)<br /><br /><small><a href=[\"']log.aspx\\?LUID=(.*?)[\"'].*?>.*?</a></small>.*?</td>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	public static final Pattern PAT_LOG_DECRYPT = Pattern.compile(".\\(<a href.*?>decrypt</a>\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	public static final Pattern PAT_LOG_IMAGE = Pattern.compile("<a href=\"http://img.geocaching.com/cache/log/(.*?).jpg\".*?title=\"(?:.*?)(?:<br />(.*?))?\".*?>.*?<span>(.*?)</span></a>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	
	private void parseLog(String log)
	{	
		Matcher m = PAT_LOG_INFO.matcher(log);
		if(m.find()) {
			this.typImg = m.group(1);
			this.datumTxt = m.group(2);
			this.ktoGUID = m.group(3);
			// A non-numeric id group makes Integer.valueOf throw NumberFormatException out of the
			// constructor.
			this.id = Integer.valueOf(m.group(4));
			this.ktoTxt = m.group(5);
			this.ktoTxt = CharacterHelper.convertHTMLEntities(this.ktoTxt);
			
			this.najdenychTxt = m.group(6);
			this.textTxt = m.group(7);
			this.luid = m.group(8);

			// decrypt
			Matcher mDecrypt = PAT_LOG_DECRYPT.matcher(textTxt);
			// The match also covers the one character before the decrypt link. Only the first
			// occurrence is removed, then the whole remaining text is passed to decryptText.
			if(mDecrypt.find())
			{
				textTxt = mDecrypt.replaceFirst("");
				textTxt = GeocacheParser.decryptText(textTxt, true);
				kryptovat = true;
			}
			
			// images
			fotky.clear();
			// Photos are searched in the whole row, not only the log text. ImageLogItem receives
			// the path part before .jpg, then the span text, then the optional title text after
			// its line break.
			Matcher mImage = PAT_LOG_IMAGE.matcher(log);
			while(mImage.find())
			{
				ImageLogItem imageLogItem = new ImageLogItem(this, mImage.group(1), mImage.group(3), mImage.group(2));
				fotky.add(imageLogItem);
			}
		} else {
			System.err.println("Log not found: " + log);
		}
	}
	
	public String toString()
	{
		String result = "[log]";
		result += "\n\tLUID=" + this.luid;
		result += "\n\tID=" + this.id;
		result += "\n\ttypImg=" + this.typImg;
		result += "\n\ttyp=" + getTypStr()+ " " + this.typTxtGpx;
		// Calling getDatum here fills the date cache as a side effect.
		result += "\n\tdatum=" + this.getDatum();
		result += "\n\tktonasiel=" + this.ktoTxt;
		result += "\n\tktoGUID=" + this.ktoGUID;
		result += "\n\tnajdenych=" + this.najdenychTxt;
		result += "\n\ttext=" + this.textTxt;
		result += "\n\tkryptovat=" + this.kryptovat;
		
		return result;
	}
	
	public static void main(String[] args) {
		System.out.println(GeocacheParser.decryptText("X[abc]X[def]X", true));
	}
	
	/**
	 * Maps each log icon URL to the type text that getTypTxt shows when no GPX text is set; the
	 * entries are added in load.
	 */
	public static ImgMap logType = new ImgMap() {
		protected void load() {
			this.put("http://www.geocaching.com/images/icons/icon_smile.gif", "Found it");
			this.put("http://www.geocaching.com/images/icons/icon_camera.gif", "Webcam Photo Taken");
			this.put("http://www.geocaching.com/images/icons/icon_attended.gif", "Attended");
			this.put("http://www.geocaching.com/images/icons/icon_sad.gif", "Didn't find it");
			this.put("http://www.geocaching.com/images/icons/icon_note.gif","Write note");
			this.put("http://www.geocaching.com/images/icons/icon_rsvp.gif","Will Attend");
			this.put("http://www.geocaching.com/images/icons/icon_maint.gif", "Owner Maintenance");
			this.put("http://www.geocaching.com/images/icons/icon_needsmaint.gif", "Needs Maintenance");
			this.put("http://www.geocaching.com/images/icons/coord_update.gif", "coord_update");
			this.put("http://www.geocaching.com/images/icons/icon_remove.gif", "Needs Archived");
			this.put("http://www.geocaching.com/images/icons/traffic_cone.gif", "Archive (show)");
			this.put("http://www.geocaching.com/images/icons/traffic_cone.gif", "Unarchive");
			this.put("http://www.geocaching.com/images/icons/big_smile.gif", "Post Reviewer Note");
			this.put("http://www.geocaching.com/images/icons/icon_greenlight.gif", "Publish Listing");
			this.put("http://www.geocaching.com/images/icons/icon_enabled.gif", "Enable Listing");
			this.put("http://www.geocaching.com/images/icons/icon_disabled.gif", "Temporarily Disable Listing");
			this.put("http://www.geocaching.com/images/icons/icon_redlight.gif", "icon_redlight");
		}
	};
	
	/**
	 * Each photo is disposed before the list is dropped. Because fotky becomes null, a second call
	 * throws NullPointerException in the loop. kryptovat keeps its value.
	 */
	public void dispose()
	{
		for(ImageItem imageItem : this.getFotkyList())
		{
			imageItem.dispose();
		}

		datumDate = null;
		datumTxt = null;
		fotky = null;
		geocache = null;
		id = null;
		ktoGUID = null;
		ktoId = null;
		ktoTxt = null;
		luid = null;
		najdenychTxt = null;
		textTxt = null;
		typImg = null;
		typTxtGpx = null;
	}
}
