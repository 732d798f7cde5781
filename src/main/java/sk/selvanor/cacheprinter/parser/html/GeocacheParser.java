/*
 * Turns the HTML of one geocache detail page into a Geocache by running precompiled
 * case-insensitive DOTALL regular expressions over the page text, one field at a time, and storing
 * each match through the Geocache setters. parseCache drives the whole path, and the helper
 * methods support it. getZalozena turns the hidden-date text into a Date, getSpanContent pulls the
 * body of a span with nested spans, and decryptText and decryptStr undo ROT13 on the hint. The
 * date formats and a parse counter are static fields shared by all calls. A Geocache passed back
 * in is refilled: its lists are cleared before being rebuilt, except that logs are cleared only
 * when a log table is found.
 */
package sk.selvanor.cacheprinter.parser.html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.exception.PremiumMemberException;
import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.DetailItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.ImageCacheItem;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.TravelBugItem;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public class GeocacheParser {
    /**
     * Incremented once per parseCache call, before the empty-page check, so calls that return null
     * are counted too.
     */
    static int TEST_PARSED_COUNT = 0;

    public static final String BASE_URL = "http://www.geocaching.com/";
    /**
     * Detail page addresses are built by appending a cache GUID or a waypoint code to these
     * prefixes.
     */
    public static String CACHE_DETAIL_GUID_URL = BASE_URL + "seek/cache_details.aspx?guid=";
    public static String CACHE_DETAIL_WPT_URL = BASE_URL + "seek/cache_details.aspx?wp=";

    /**
     * Groups: 1 type icon img tag, 2 owner GUID up to the first '&', 3 owner name, 4 hidden-date
     * text after the colon in minorCacheDetails, 5 and 6 difficulty and terrain from the "out of
     * 5" alt texts, 7 container icon path, 8 size text; parseCache reads every group except 7.
     */
    public static final Pattern PAT_GC_BASIC_INFO = Pattern.compile(
        "<a href=\"/about/cache_types.aspx\".*?>(<img src=\"/images/WptTypes/.*?\" alt=\".*?\".*?/>)</a>"
        + ".*?>.*?cache.*?by <a href=\".*?/profile/.*?guid=(.*?)&.*?>(.*?)</a>"
        + ".*?<span class=\"minorCacheDetails\">.*?:\\s*(.*?)</span>"
        + ".*?alt=\"(.*?) out of 5\".*?alt=\"(.*?) out of 5\""
        + ".*?Size:&nbsp;.*?<img src=\"(/images/icons/container/.*?)\" alt=\"Size: (.*?)\".*?>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Takes the first GC code of 3 to 5 letters or digits inside the title, e.g. "GC1A2B3";
     * because of CASE_INSENSITIVE a lowercase code also matches.
     */
    public static final Pattern PAT_GC_WPT = Pattern.compile(
        "<title>.*?(GC[A-Z0-9]{3,5}).*?</title>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * When this notice is on the page, attribute parsing is skipped and the attribute list stays
     * empty.
     */
    public static final Pattern PAT_GC_NO_ATTRIBUTES = Pattern.compile("<img src=\"/images/icon_Boardattention.gif\".*?alt=\"No attributes available\".*?/>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Group 1 runs from the widget div to its first closing div and must contain at least one
     * attribute image.
     */
    public static final Pattern PAT_GC_ATTRIBUTES = Pattern.compile("<div class=\"CacheDetailNavigationWidget.*?\">(.*?<img src=\"/images/attributes/.*?\".*?)</div>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_ATTRIBUTE = Pattern.compile("<img src=\"(/images/attributes/.*?)\" alt=\"(.*?)\".*?>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Only the whole match (group 0) is used, from the Inventory heading through the first closing
     * div.
     */
    public static final Pattern PAT_GC_TBS = Pattern.compile("Inventory</h3>.*?<div.*?>(.*?)</div>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Groups: 1 small type icon URL, 2 tracking GUID, 3 travel bug name.
     */
    public static final Pattern PAT_GC_TB = Pattern.compile("<li><img src=\"(http://www.geocaching.com/images/wpttypes/sm/.*?.gif)\".*?>.*?<a href=\"http://www.geocaching.com/track/details.aspx\\?guid=(.*?)\">(.*?)</a></li>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static final Pattern PAT_GC_IMAGES = Pattern.compile("</span>\\s+<p class=\"NoPrint\">\\s+<span id=\".*?_ContentBody_Images\">(.*?)</span>.*?</span>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Groups: 1 image file name without ".jpg", 2 caption text, 3 optional description found
     * between two br tags, which may be null.
     */
    public static final Pattern PAT_GC_IMAGE = Pattern.compile("<a href=\"http://img.geocaching.com/cache/([^/]*?).jpg\".*?>.*?<span>(.*?)</span></a><br />(?:<br />([^</>]*?)<br />)?",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static final Pattern PAT_GC_NAME = Pattern.compile("<span id=\".*?CacheName\">(.*?)</span>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_LOCATION = Pattern.compile("<span id=\".*?_ContentBody_Location\">In (.*?)</span>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_GUID = Pattern.compile("<a id=\".*?_ContentBody_lnkPrintFriendly\".*?href=\"cdpf.aspx.*?guid=(.*?)\".*?>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Accepts single or double quotes around the log link; group 1 is later given to
     * Integer.parseInt.
     */
    public static final Pattern PAT_GC_ID = Pattern.compile("<a href=['\"].*?/log.aspx\\?ID=(.*?)['\"].*?>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_COORDINATES = Pattern.compile("<span id=\"uxLatLon.*?>(.*?)</span>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_ERRORS = Pattern.compile("<ul class=\"OldWarning\">(.*?)</ul>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_WARNINGS = Pattern.compile("<p class=\"Warning\">(.*?)</p>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * The short description ends only where the span close is followed by a div close and a "<br";
     * otherwise nothing is stored.
     */
    public static final Pattern PAT_GC_SHORT_DESC = Pattern.compile("<span id=\".*?_ContentBody_ShortDescription\">(.*?)</span>\\s*</div>\\s*<br",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Captures everything up to the Additional Hints heading, so the closing markup of the
     * description is part of the text.
     */
    public static final Pattern PAT_GC_LONG_DESC = Pattern.compile("<span id=\".*?_ContentBody_LongDescription\">(.*?)Additional Hints</strong>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_HINT = Pattern.compile("<div .*?id=['\"]div_hint['\"].*?>(.*?)</div>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Captures the log table up to the current-time footer; PAT_GC_LOG then takes each table row
     * lazily.
     */
    public static final Pattern PAT_GC_LOGS = Pattern.compile("<table class=\"LogsTable\">(.*?)Current Time: <time datetime=",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    public static final Pattern PAT_GC_LOG = Pattern.compile("<tr>(.*?)</tr>",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static final String ARCHIVED_ERROR = "has been archived";
    public static final String UNAVAILABLE_ERROR = "is temporarily unavailable";
    /**
     * Found with a plain indexOf, so unlike the patterns this check is case-sensitive.
     */
    public static final String PREMIUM_MEMBER_ERROR = "this cache listing visible to Premium Members only";

    /**
     * getZalozena tries the formats in this order: "M/d/y", e.g. "8/6/2011", then "d MMM yy", e.g.
     * "6 Aug 11", then "E, MMM dd, yyyy", e.g. "Sat, Aug 06, 2011", and last "E, dd MMM yyyy".
     */
    private static SimpleDateFormat sdfHidden = new SimpleDateFormat("M/d/y", Locale.ENGLISH);
    private static SimpleDateFormat sdfHiddenEvent = new SimpleDateFormat("E, MMM dd, yyyy", Locale.ENGLISH);
    private static SimpleDateFormat sdfHiddenEvent1 = new SimpleDateFormat("E, dd MMM yyyy", Locale.ENGLISH);
    private static SimpleDateFormat sdfHiddenList = new SimpleDateFormat("d MMM yy", Locale.ENGLISH);

    /** Parsuje stranku s detailmi geokese a vytvori novy @see Geokes
     * @param page - obsah netparsovanej stranky, kde je info o kesi
     * @param geocache - ak cache nie je prazdny, tak doplni data
     */
    public static Geocache parseCache(StringBuffer page, Geocache geocache) throws PremiumMemberException {
        // A new Geocache is made even for an empty page, but that case returns null and the new
        // object is dropped.
        if ( geocache == null ) {
            geocache = new Geocache();
        }
        TEST_PARSED_COUNT++;

        long start = System.currentTimeMillis();
        try {
            // Returning here skips the timing message at the end of the method.
            if ( page == null || page.length() < 1 ) {
                return null;
            }

            Matcher matcher = null;

            // The error list wins over a warning paragraph; when neither is found errorTxt is set
            // to null so a reused Geocache loses old text.
            matcher = PAT_GC_ERRORS.matcher(page);
            if ( matcher.find() ) {
                geocache.setErrorTxt(matcher.group(1));
            }
            else {
                matcher = PAT_GC_WARNINGS.matcher(page);
                if ( matcher.find() ) {
                    geocache.setErrorTxt(matcher.group(1));
                } else {
                    geocache.setErrorTxt(null);
                }
            }
            // Runs after the error text is set and replaces it; the exception is caught below, so
            // the caller gets the geocache with parseError true and none of the later fields
            // filled.
            if (page.indexOf(PREMIUM_MEMBER_ERROR) >= 0) {
                geocache.setErrorTxt(PREMIUM_MEMBER_ERROR);
                throw new PremiumMemberException("Geocache is Premium Member Only");
            }

            matcher = PAT_GC_NAME.matcher(page);
            if ( matcher.find() ) {
                String menoCacheTxt = matcher.group(1);
                geocache.setName(CharacterHelper.convertHTMLNumberedEntities(menoCacheTxt, true));
            } else {
                System.err.println("Name not found");
            }

            // Reset to -1 first so a page without a log link leaves -1 and not an earlier id; a
            // non-numeric id throws, and the outer catch marks a parse error.
            geocache.setId(-1);
            matcher = PAT_GC_ID.matcher(page);
            if ( matcher.find() ) {
                geocache.setId(Integer.parseInt(matcher.group(1)));
            } else {
                System.err.println("ID not found");
            }

            matcher = PAT_GC_LOCATION.matcher(page);
            if ( matcher.find() ) {
                geocache.setCountryAndState(matcher.group(1));
            } else {
                System.err.println("Location not found");
            }

            matcher = PAT_GC_COORDINATES.matcher(page);
            if ( matcher.find() ) {
                geocache.setSuradniceTxt(matcher.group(1));
            } else {
                System.err.println("Coordinates not found");
            }

            // With no else branch, a missing code leaves the earlier waypoint in place.
            matcher = PAT_GC_WPT.matcher(page);
            if ( matcher.find() ) {
                geocache.setWpt(matcher.group(1));
            }

            matcher = PAT_GC_GUID.matcher(page);
            if ( matcher.find() ) {
                geocache.setGuid(matcher.group(1));
            } else {
                System.err.println("GUID not found");
            }

            // Difficulty text such as "1.5" becomes 1.5f; text that is not a number throws and
            // ends the parse as an error. An unreadable date becomes the current time through
            // getZalozena.
            matcher = PAT_GC_BASIC_INFO.matcher(page);
            if ( matcher.find() ) {
                geocache.setTypeImg(matcher.group(1));
                geocache.setZalozilGUID(matcher.group(2));
                geocache.setOwnerTxt(matcher.group(3));
                geocache.setHidden(getZalozena(matcher.group(4)));
                geocache.setDifficulty(Float.parseFloat(matcher.group(5)));
                geocache.setTerrain(Float.parseFloat(matcher.group(6)));
                geocache.setSizeTxt(matcher.group(8));
            } else {
                System.err.println("basic info not found");
            }

            // Cleared before the search so a reparse replaces the list; attributes whose
            // DetailItem reports blank are not added.
            geocache.getAttributes().clear();
            Matcher mNoAttrs = PAT_GC_NO_ATTRIBUTES.matcher(page);
            if ( !mNoAttrs.find() ) {
                Matcher mAttrs = PAT_GC_ATTRIBUTES.matcher(page);
                if ( mAttrs.find() ) {
                    Matcher mAttr = PAT_GC_ATTRIBUTE.matcher(mAttrs.group(1));
                    while (mAttr.find()) {
                        // Attribute paths are relative, so the site host is prefixed.
                        DetailItem di = new DetailItem(geocache, "http://www.geocaching.com" + mAttr.group(1), mAttr.group(2));
                        if ( !di.isBlank() ) {
                            geocache.getAttributes().add(di);
                        }
                    }
                }
            }

            matcher = PAT_GC_SHORT_DESC.matcher(page);
            if ( matcher.find() ) {
                String kratkyPopisTxt = matcher.group(1);
                kratkyPopisTxt = CharacterHelper.removeBadControlChars(kratkyPopisTxt);
                kratkyPopisTxt = CharacterHelper.convertHTMLNumberedEntities(kratkyPopisTxt, true);
                geocache.setDescShort(kratkyPopisTxt);
            }

            matcher = PAT_GC_LONG_DESC.matcher(page);
            if ( matcher.find() ) {
                String dlhyPopisTxt = matcher.group(1);
                dlhyPopisTxt = CharacterHelper.removeBadControlChars(dlhyPopisTxt);
                dlhyPopisTxt = CharacterHelper.convertHTMLNumberedEntities(dlhyPopisTxt, true);
                geocache.setDescLong(dlhyPopisTxt);
            }

            matcher = PAT_GC_HINT.matcher(page);
            if ( matcher.find() ) {
                // The hint is trimmed and cleaned, then ROT13 is undone with tag contents kept and
                // bracketed parts left as they are.
                String napovedaTxt = matcher.group(1).trim();
                napovedaTxt = CharacterHelper.removeBadControlChars(napovedaTxt);
                napovedaTxt = CharacterHelper.convertHTMLNumberedEntities(napovedaTxt, true);
                // napoveda je zasifrovana ROT13
                napovedaTxt = decryptText(napovedaTxt, false);
                geocache.setHint(napovedaTxt);
            }

            // Photos are cleared even when the page has no image section.
            geocache.getPhotos().clear();
            Matcher mImages = PAT_GC_IMAGES.matcher(page);
            if ( mImages.find() ) {
                String obrazkyStr = mImages.group(1);
                Matcher mImage = PAT_GC_IMAGE.matcher(obrazkyStr);
                while ( mImage.find() ) {
                    ImageCacheItem ici = new ImageCacheItem(geocache, mImage.group(1), mImage.group(2), mImage.group(3));
                    geocache.getPhotos().add(ici);
                }
            }

            Matcher mLogs = PAT_GC_LOGS.matcher(page);
            if ( mLogs.find() ) {
                // Logs are cleared only when a log table is found, so a page without one keeps the
                // earlier logs.
                geocache.getLogs().clear();
                Matcher mLog = PAT_GC_LOG.matcher(mLogs.group(1));
                while ( mLog.find() ) {
                    String log = mLog.group(1);
                    // Rows made of one empty cell are skipped, and so are rows whose LogItem has
                    // no type source.
                    if ( "<td></td>".equalsIgnoreCase(log.trim()) ) {
                        continue;
                    }

                    LogItem li = new LogItem(geocache, log);
                    if ( li.getTypSrc() == null ) {
                        continue;
                    }
                    geocache.getLogs().add(li);
                }
            }

            geocache.getTravelBugy().clear();
            // The cheap substring check avoids running the lazy DOTALL regex when there is no
            // inventory section.
            if ( page.indexOf("Inventory</h3>") >= 0 ) {
                Matcher mat_TBs = PAT_GC_TBS.matcher(page);
                if ( mat_TBs.find() ) {
                    Matcher mat_TB = PAT_GC_TB.matcher(mat_TBs.group(0));
                    while ( mat_TB.find() ) {
                        TravelBugItem tbi = new TravelBugItem(geocache, mat_TB.group(2), mat_TB.group(3), mat_TB.group(1));
                        geocache.getTravelBugy().add(tbi);
                    }
                }
            }
            // A failure here is only printed; the parse still succeeds and the earlier waypoint
            // list is left in place.
            try {
                geocache.setAdditionalWaypoints(AdditionalWaypointItem.getAdditionalWyapoints(page));
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }

            // Stores the CacheStats span body, or null when the span is missing or empty.
            geocache.setCacheStats(getSpanContent(page, "CacheStats"));

            // Reached only when every step before it ran without an exception.
            geocache.setWasParsed(true);
            geocache.setParseError(false);
        }
        catch (PremiumMemberException pme) {
            pme.printStackTrace();
            geocache.setParseError(true);
        }
        catch ( Exception e ) {
            System.err.println("Error while parsing cache:");
            e.printStackTrace();
            geocache.setParseError(true);
        }
        long end = System.currentTimeMillis();
        // Milliseconds become seconds, e.g. 1500 ms gives 1.5; runs longer than 60 s get a marker
        // in the message.
        double durationSeconds = (end-start) / 1000.0;
        System.out.println(geocache.getWptTxt() + " parsed (" + durationSeconds + "s) " + (durationSeconds > 60.0 ? "[parsing took over 60s]" : ""));
        return geocache;
    }

    /** Gets content of SPAN with id.
     * @param text
     * @param id
     */
    public static String getSpanContent(StringBuffer text, String id) {
        String txt = null;
        // The closing quote is part of the prefix, so an id that only starts with the given id
        // does not match.
        String openTag = "<span id=\"" + id + "\"";
        int contentStart = text.indexOf(openTag);
        if ( contentStart < 0 ) {
            return txt;
        }
        // Moves to the '>' that ends the opening tag; content begins after it.
        contentStart = text.indexOf(">", contentStart + openTag.length());
        if (contentStart <= 0) {
            return txt;
        }
        contentStart++;
        // Both searches start at contentStart, one past the '>' index held in these variables.
        int closeIdx = contentStart - 1;
        int nextSpanIdx = contentStart - 1;
        int lastCloseIdx = closeIdx;
        // skip nested spans to find the matching closing tag
        do {
            // Each pass moves to the next close tag; the loop goes on while another "<span" opens
            // before that close. For "<span id=X>a<span>b</span>c</span>" the first close is
            // inner, an inner open comes before it, and the second pass reaches the outer close,
            // giving "a<span>b</span>c".
            closeIdx = text.indexOf("</span>", closeIdx + 1);
            nextSpanIdx = text.indexOf("<span", nextSpanIdx + 1);
            if ( closeIdx > -1 ) {
                lastCloseIdx = closeIdx;
            }
        } while ( nextSpanIdx >= contentStart && nextSpanIdx <= closeIdx);
        // If the searches ran out of close tags, the last close tag found is used.
        if ( closeIdx < 0 ) {
            closeIdx = lastCloseIdx;
        }
        // An empty span, where the close starts right at contentStart, gives null.
        if (closeIdx > contentStart) {
            txt = text.substring(contentStart, closeIdx).trim();
        }
        return txt;
    }

    public static String removeTags(String txt) {
        int openIdx = 0;
        int closeIdx = 0;
        // Strips each "<...>" pair from the left, e.g. "a<b>c" becomes "ac"; at a '<' with no
        // later '>' the text is returned as it stands.
        while (((openIdx = txt.indexOf('<')) >= 0) ) {
            closeIdx = txt.indexOf('>', openIdx);
            if ( closeIdx < 0 ) {
                return txt;
            }
            txt = txt.substring(0, openIdx) + txt.substring(closeIdx + 1);
        }
        return txt;
    }

    public static Date getZalozena(String zalozenaTxt) {
        // The current time is the result when the text is null or no format parses it.
        Date date = new Date();
        if (zalozenaTxt != null) {
            try {
                date = sdfHidden.parse(zalozenaTxt.trim());
            } catch (ParseException pe) {
                try {
                    date = sdfHiddenList.parse(zalozenaTxt.trim());
                } catch (ParseException pe1) {
                    //Sat, Aug 06, 2011
                    try {
                        date = sdfHiddenEvent.parse(zalozenaTxt.trim());
                    } catch (ParseException pe2) {
                        try {
                            date = sdfHiddenEvent1.parse(zalozenaTxt.trim());
                        } catch (ParseException pe3) {
                            pe3.printStackTrace();
                        }
                    }
                }
            }
        }
        return date;
    }

    /** Decrypts ROT13 text, optionally leaving content of tags untouched
     * @param text
     * @param decryptTags - if text inside < and > should be decrypted
     */
    public static String decryptStr(String text, boolean decryptTags) {
        if ( text == null ) {
            return text;
        }
        String result = "";
        boolean tag = false;
        for ( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt(i);
            // The flag is set before the letter check and cleared after it, so '<', '>' and every
            // letter between them are copied unchanged.
            if ( !decryptTags && c == '<' ) {
                tag = true;
            }
            if ( !tag && CharacterHelper.isASCIILetter(c) ) {
                boolean isLower = Character.isLowerCase(c);
                if ( isLower ) {
                    c = Character.toUpperCase(c);
                }
                // Shifts the letter 13 places in A to Z: 'U' is 20, (20+13)%26 is 7, giving 'H';
                // lowercase letters go through uppercase and back, so "Uryyb" becomes "Hello".
                c = (char) (c - 'A');
                c = (char) ((c + 13) % 26);
                c = (char) (c + 'A');
                if ( isLower ) {
                    c = Character.toLowerCase(c);
                }
            }
            if ( !decryptTags && c == '>'  ) {
                tag = false;
            }
            result += c;
        }

        return result;
    }

    // Decrypts text outside of [ ] brackets, bracketed parts stay as they are
    public static String decryptText(String text, boolean decryptTags) {
        if ( text == null ) {
            return text;
        }
        // Each pass decodes from searchFrom up to the next '[' or the end, then jumps to the
        // matching ']'. decryptStr keeps the length, so the indices stay valid after each
        // replacement.
        int searchFrom = 0;
        int bracket = 0;
        try {
            do {
                bracket = text.indexOf('[', searchFrom);
                if ( bracket < 0 ) {
                    bracket = text.length();
                }
                text = text.substring(0, searchFrom) + decryptStr(text.substring(searchFrom, bracket), decryptTags) + text.substring(bracket);
                // For "Abg [k] urer" the first pass decodes "Abg ", searchFrom moves to the ']',
                // then " urer" after it is decoded, giving "Not [k] here"; an unclosed '[' stops
                // the loop and leaves the rest as it was.
                searchFrom = text.indexOf(']', bracket);
            } while ( searchFrom >= 0 && bracket < text.length() );
        } catch (Exception e) {
            // Any exception is only printed, and the text decoded up to that point is returned.
            System.err.println(e);
        }
        return text;
    }
}
