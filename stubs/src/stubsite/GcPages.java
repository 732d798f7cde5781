/*
 * Stand-in for the outside site: the geocaching website pages (login, search, cache details,
 * profile) computed from stubs/site-data.txt by the local stand-in server. Not part of the program.
 */
package stubsite;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import stubsite.SiteData.Cache;
import stubsite.SiteData.Log;
import stubsite.SiteData.User;
import stubsite.SiteData.Wpt;

/** www.geocaching.com: pages P1–P5 of the site contract. */
class GcPages {
    static final String HOST = "http://www.geocaching.com";
    static final int PAGE_SIZE = 20;
    static final String NEXT_CONTROL = "ctl00$ContentBody$pgrTop$ctl08";
    static final String PREMIUM_TEXT = "Sorry, the owner of this cache has chosen to make this cache listing visible to Premium Members only.";
    static final DateTimeFormatter HIDDEN = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.ENGLISH);
    static final DateTimeFormatter LOG_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);
    static final DateTimeFormatter PROFILE_DATE = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.ENGLISH);
    static final Map<String, String> LOG_TITLES = Map.ofEntries(Map.entry("icon_smile", "Found it"),
            Map.entry("icon_camera", "Webcam Photo Taken"), Map.entry("icon_attended", "Attended"),
            Map.entry("icon_sad", "Didn't find it"), Map.entry("icon_note", "Write note"),
            Map.entry("icon_rsvp", "Will Attend"), Map.entry("icon_maint", "Owner Maintenance"),
            Map.entry("icon_needsmaint", "Needs Maintenance"), Map.entry("icon_remove", "Needs Archived"),
            Map.entry("traffic_cone", "Archive"), Map.entry("big_smile", "Post Reviewer Note"),
            Map.entry("icon_greenlight", "Publish Listing"), Map.entry("icon_enabled", "Enable Listing"),
            Map.entry("icon_disabled", "Temporarily Disable Listing"));

    private final SiteData data;
    /** .ASPXAUTH value → user name of a successful login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    GcPages(SiteData data) {
        this.data = data;
    }

    SiteStub.Resp handle(SiteStub.Req r) {
        SiteStub.Resp resp;
        switch (r.path.toLowerCase(Locale.ROOT)) {
        case "/login/default.aspx":
            resp = login(r);
            break;
        case "/seek/nearest.aspx":
            resp = SiteStub.html(search(r));
            break;
        case "/seek/cache_details.aspx":
            resp = SiteStub.html(details(r));
            break;
        case "/profile/default.aspx":
            resp = SiteStub.html(profile(r));
            break;
        default:
            // Any path not listed here gets a one-paragraph placeholder page, whereas the real
            // site serves its own content for that path.
            resp = SiteStub.html(page("Geocaching", "<p>Stand-in page " + esc(r.path) + ".</p>"));
        }
        if (r.cookie("ASP.NET_SessionId") == null)
            resp.cookies.add("ASP.NET_SessionId=" + token(24) + "; path=/");
        return resp;
    }

    /** The user of the request's auth cookie, or null. */
    User loggedIn(SiteStub.Req r) {
        String t = r.cookie(".ASPXAUTH");
        String name = t == null ? null : sessions.get(t);
        return name == null ? null : data.user(name);
    }

    // ---- P1, P2: login ----

    private SiteStub.Resp login(SiteStub.Req r) {
        if (!r.isPost())
            return SiteStub.html(loginForm(""));
        User u = data.user(r.form.getOrDefault("ctl00$tbUsername", ""));
        if (u == null || !u.password.equals(r.form.get("ctl00$tbPassword")))
            return SiteStub.html(loginForm("<p class=\"Warning\">The username or password you entered does not match.</p>\n"));
        String t = token(32);
        sessions.put(t, u.name);
        SiteStub.Resp resp = SiteStub.html(page("Geocaching - The Official Global GPS Cache Hunt Site",
                "<div id=\"ctl00_divSignedIn\"><p class=\"LoggedInPanel\">Hello, <a href=\"/my/default.aspx\">"
                        + esc(u.name) + "</a></p></div>\n"));
        resp.cookies.add(".ASPXAUTH=" + t + "; path=/");
        return resp;
    }

    private String loginForm(String warning) {
        return page("Geocaching &gt; Log in", warning
                + "<form name=\"aspnetForm\" method=\"post\" action=\"default.aspx?RESETCOMPLETE=N\" id=\"aspnetForm\">\n"
                + hidden("__EVENTTARGET", "") + hidden("__EVENTARGUMENT", "")
                + hidden("__VIEWSTATE", b64("login|" + token(8))) + hidden("__PREVIOUSPAGE", b64("/login/default.aspx"))
                + "<input name=\"ctl00$tbUsername\" type=\"text\" id=\"ctl00_tbUsername\" />\n"
                + "<input name=\"ctl00$tbPassword\" type=\"password\" id=\"ctl00_tbPassword\" />\n"
                + "<input id=\"ctl00_cbRememberMe\" type=\"checkbox\" name=\"ctl00$cbRememberMe\" />\n"
                + "<input type=\"submit\" name=\"ctl00$btnSignIn\" value=\"Sign In\" id=\"ctl00_btnSignIn\" />\n</form>\n");
    }

    // ---- P3: search results ----

    private String search(SiteStub.Req r) {
        Map<String, String> q = r.query;
        List<Cache> list = new ArrayList<>();
        double[] origin = null;
        if (q.containsKey("lat_h") && q.containsKey("long_h")) {
            origin = new double[] { num(q.get("lat_ns"), 1) * (num(q.get("lat_h"), 0) + num(q.get("lat_mmss"), 0) / 60),
                    num(q.get("long_ew"), 1) * (num(q.get("long_h"), 0) + num(q.get("long_mmss"), 0) / 60) };
            double maxKm = q.containsKey("dist") ? num(q.get("dist"), 0) * 1.609344 : Double.MAX_VALUE;
            for (Cache c : data.caches)
                if (dist(origin, c) <= maxKm)
                    list.add(c);
            final double[] o = origin;
            list.sort(Comparator.comparingDouble((Cache c) -> dist(o, c)).thenComparing(c -> c.wpt));
        } else {
            User ul = q.containsKey("ul") ? data.user(q.get("ul")) : null;
            User u = q.containsKey("u") ? data.user(q.get("u")) : null;
            Pattern key = q.containsKey("key") ? keyPattern(q.get("key")) : null;
            int country = q.containsKey("country_id") ? (int) num(q.get("country_id"), -1) : -1;
            for (Cache c : data.caches)
                if ((ul != null && c.isFoundBy(ul)) || (u != null && c.owner == u)
                        || (key != null && key.matcher(c.name).find()) || c.countryId == country)
                    list.add(c);
            list.sort(Comparator.comparing((Cache c) -> c.hidden).reversed().thenComparing(c -> c.wpt));
        }

        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        String qHash = Integer.toHexString(r.rawQuery.hashCode());
        int pageNo = 1;
        if (r.isPost()) {
            String vs = unb64(r.form.getOrDefault("__VIEWSTATE", ""));
            if (vs.startsWith("q=" + qHash + ";p="))
                pageNo = (int) num(vs.substring(vs.indexOf(";p=") + 3), 1);
            String target = r.form.getOrDefault("__EVENTTARGET", "");
            if (target.equals(NEXT_CONTROL) || target.equals(NEXT_CONTROL.replaceFirst("\\$ctl08$", ":ctl08")))
                pageNo++;
        }
        pageNo = Math.max(1, Math.min(pageNo, pages));
        User me = loggedIn(r);

        StringBuilder b = new StringBuilder();
        b.append("<form name=\"aspnetForm\" method=\"post\" action=\"nearest.aspx?").append(esc(r.rawQuery))
                .append("\" id=\"aspnetForm\">\n").append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", ""))
                .append(hidden("__VIEWSTATEFIELDCOUNT", "2")).append(hidden("__VIEWSTATE", b64("q=" + qHash + ";p=" + pageNo)))
                .append(hidden("__VIEWSTATE1", ""));
        b.append("<table class=\"NoBottomSpacing\"><tr>\n<td class=\"PageBuilderWidget\"><span>Total Records: <b>")
                .append(list.size()).append("</b> - Page: <b>").append(pageNo).append("</b> of <b>").append(pages)
                .append("</b> -&nbsp;</span></td>\n<td class=\"PageBuilderWidget\">");
        b.append(pageNo > 1 ? "<a href=\"javascript:__doPostBack(&#39;ctl00$ContentBody$pgrTop$ctl05&#39;,&#39;&#39;)\"><b>&lt;&lt; Prev</b></a>"
                : "<a disabled=\"disabled\"><b>&lt;&lt; Prev</b></a>");
        b.append(" <span>").append(pageNo).append("</span> ");
        b.append(pageNo < pages ? "<a href=\"javascript:__doPostBack(&#39;" + NEXT_CONTROL + "&#39;,&#39;&#39;)\"><b>Next</b></a>"
                : "<a disabled=\"disabled\"><b>Next</b></a>");
        b.append("</td>\n</tr></table>\n<table class=\"SearchResultsTable Table\">\n");
        int row = 0;
        for (Cache c : list.subList((pageNo - 1) * PAGE_SIZE, Math.min(list.size(), pageNo * PAGE_SIZE))) {
            row++;
            String link = "<a href=\"/seek/cache_details.aspx?guid=" + c.guid + "\">";
            String name = esc(c.name);
            if (!"active".equals(c.status) && !"pmonly".equals(c.status))
                name = "<span class=\"Strike\">" + name + "</span>";
            String icon = "";
            if (me != null && c.owner == me)
                icon = "<img id=\"ctl00_ContentBody_dlResults_ctl" + two(row) + "_uxFoundStatusIcon\" title=\"Your cache\" src=\"/images/icons/name_tag.gif\" alt=\"Owned\" />";
            else if (me != null && c.isFoundBy(me))
                icon = "<img id=\"ctl00_ContentBody_dlResults_ctl" + two(row) + "_uxFoundStatusIcon\" title=\"Found It!\" src=\"/images/icons/icon_smile.gif\" alt=\"Found\" />";
            b.append("<tr class=\"Data BorderTop\">\n<td><input type=\"checkbox\" name=\"CID\" value=\"").append(c.id).append("\" /></td>\n");
            b.append("<td>").append(origin == null ? "&nbsp;" : String.format(Locale.US, "%.1fkm<br />%s", dist(origin, c), direction(origin, c))).append("</td>\n");
            b.append("<td>").append(num(c.difficulty)).append('/').append(num(c.terrain)).append("<br />").append(esc(c.size)).append("</td>\n");
            b.append("<td>").append(icon.isEmpty() ? " " : icon).append("</td>\n");
            b.append("<td>").append(link).append("<img src=\"").append(HOST).append("/images/wpttypes/").append(c.type)
                    .append(".gif\" alt=\"").append(c.typeName()).append("\" /></a> ").append(link).append("<span>").append(name)
                    .append("</span></a>")
                    .append("<br />\n<span class=\"small\">by ").append(esc(c.owner.name)).append(" | ").append(c.wpt).append(" | ")
                    .append(esc(location(c))).append("</span></td>\n</tr>\n");
        }
        b.append("</table></form>\n");
        return page("Geocaching - Nearest Cache Search", b.toString());
    }

    /** Keyword: case-insensitive part of the name; '?' (what the client sends for a non-ASCII letter) matches any one. */
    private static Pattern keyPattern(String key) {
        StringBuilder re = new StringBuilder();
        for (char ch : key.toCharArray())
            re.append(ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static double dist(double[] o, Cache c) {
        return SiteData.distanceKm(o[0], o[1], c.lat, c.lon);
    }

    private static String direction(double[] o, Cache c) {
        double y = c.lat - o[0], x = (c.lon - o[1]) * Math.cos(Math.toRadians(o[0]));
        if (Math.abs(x) < 1e-9 && Math.abs(y) < 1e-9)
            return "Here";
        int i = (int) Math.round((Math.toDegrees(Math.atan2(x, y)) + 360) % 360 / 45) % 8;
        return new String[] { "N", "NE", "E", "SE", "S", "SW", "W", "NW" }[i];
    }

    // ---- P4: cache details ----

    private String details(SiteStub.Req r) {
        String code = r.query.containsKey("wp") ? r.query.get("wp") : r.query.get("guid");
        Cache c = data.cache(r.query.get("wp"), r.query.get("guid"));
        if (c == null)
            return "<html><head><title>Geocaching - Error</title></head><body><p class=\"Warning\">Unknown cache "
                    + esc(String.valueOf(code)) + ".</p></body></html>\n";
        User me = loggedIn(r);
        if (me == null)
            return page("Geocaching - Log in", "<p class=\"Warning\">Sorry, you need to log in to view the details of this cache. "
                    + "<a href=\"/login/default.aspx\">Log in</a></p>\n");
        if ("pmonly".equals(c.status) && !me.premium)
            return page("Geocaching - Premium Member Only Cache", "<p class=\"Warning\">" + PREMIUM_TEXT + "</p>\n");

        boolean allLogs = "y".equals(r.query.get("log"));
        List<Log> logs = allLogs ? c.logs : "y".equals(r.query.get("pf")) ? List.of() : c.logs.subList(0, Math.min(5, c.logs.size()));
        String loc = esc(location(c));
        StringBuilder b = new StringBuilder();
        b.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<title>\n\t")
                .append(c.wpt).append(' ').append(esc(c.name)).append(" (").append(c.typeName()).append(") in ").append(loc)
                .append(" created by ").append(esc(c.owner.name)).append("\n</title></head><body>\n");
        if ("archived".equals(c.status))
            b.append("<ul class=\"OldWarning\"><li>This cache has been archived, but is available for viewing for archival purposes.</li></ul>\n");
        if ("disabled".equals(c.status))
            b.append("<ul class=\"OldWarning\"><li>This cache is temporarily unavailable. Read the logs below to read the status for this cache.</li></ul>\n");
        b.append("<p class=\"cacheImage\"><a href=\"/about/cache_types.aspx\"><img src=\"/images/WptTypes/").append(c.type)
                .append(".gif\" alt=\"").append(c.typeName()).append("\" /></a></p>\n");
        b.append("<h2><span id=\"ctl00_ContentBody_CacheName\">").append(esc(c.name)).append("</span></h2>\n");
        b.append("<p class=\"Meta\">A cache by <a href=\"").append(HOST).append("/profile/?guid=").append(c.owner.guid)
                .append("&amp;wid=").append(c.guid).append("&amp;ds=2\">").append(esc(c.owner.name)).append("</a></p>\n");
        b.append("<p class=\"Meta\"><span class=\"minorCacheDetails\">Hidden : ").append(HIDDEN.format(c.hidden)).append("</span></p>\n");
        b.append("<p>Difficulty: <img src=\"").append(HOST).append("/images/stars/stars").append(num(c.difficulty).replace('.', '_'))
                .append(".gif\" alt=\"").append(num(c.difficulty)).append(" out of 5\" /></p>\n");
        b.append("<p>Terrain: <img src=\"").append(HOST).append("/images/stars/stars").append(num(c.terrain).replace('.', '_'))
                .append(".gif\" alt=\"").append(num(c.terrain)).append(" out of 5\" /></p>\n");
        b.append("<p class=\"Meta\">Size:&nbsp;<img src=\"/images/icons/container/")
                .append(c.size.toLowerCase(Locale.ROOT).replace(' ', '_')).append(".gif\" alt=\"Size: ").append(esc(c.size))
                .append("\" />&nbsp;<small>(").append(esc(c.size)).append(")</small></p>\n");
        b.append("<p><strong><span id=\"uxLatLon\">").append(coords(c.lat, c.lon)).append("</span></strong></p>\n");
        b.append("<p><span id=\"ctl00_ContentBody_Location\">In ").append(loc).append("</span></p>\n");
        b.append("<p><a id=\"ctl00_ContentBody_lnkPrintFriendly\" href=\"cdpf.aspx?guid=").append(c.guid)
                .append("\">Print</a>\n <a href=\"/seek/log.aspx?ID=").append(c.id)
                .append("\" id=\"ctl00_ContentBody_lnkLog\">Log your visit</a></p>\n");
        b.append("<div class=\"UserSuppliedContent\">\n<span id=\"ctl00_ContentBody_ShortDescription\">").append(c.shortDesc)
                .append("</span>\n</div>\n<br />\n");
        b.append("<div class=\"UserSuppliedContent\">\n<span id=\"ctl00_ContentBody_LongDescription\">").append(c.longDesc)
                .append("</span>\n</div>\n");
        b.append("<p><strong>Additional Hints</strong> (<a id=\"ctl00_ContentBody_lnkDH\" href=\"#\">Decrypt</a>)</p>\n");
        b.append("<div id=\"div_hint\" class=\"HalfLeft\">").append(rot13(c.hint)).append("</div>\n");
        if (c.wpts.isEmpty()) {
            b.append("<span id=\"ctl00_ContentBody_WaypointsInfo\">No additional waypoints to display.</span>\n");
        } else {
            b.append("<span id=\"ctl00_ContentBody_WaypointsInfo\">Additional Waypoints</span><br />\n<table class=\"Table\" id=\"ctl00_ContentBody_Waypoints\">\n");
            for (Wpt w : c.wpts) {
                b.append("<tr class=\"BorderBottom\">\n<td><img src=\"/images/icons/16/show.png\" alt=\"Visible\" /></td>\n");
                b.append("<td><img src=\"/images/wpttypes/sm/").append(w.typeIcon).append(".jpg\" alt=\"").append(esc(w.typeText)).append("\" /></td>\n");
                b.append("<td><span id=\"awpt_").append(w.prefix).append("\">").append(w.prefix).append("</span></td>\n");
                b.append("<td>").append(w.lookup).append("</td>\n");
                b.append("<td><a href=\"").append(HOST).append("/seek/wpt.aspx?WID=").append(w.wid).append("&amp;RefID=1\">")
                        .append(esc(w.name)).append("</a> (").append(esc(w.typeText)).append(")</td>\n");
                b.append("<td>").append(w.lat == null ? "???" : coords(w.lat, w.lon)).append("</td>\n<td>&nbsp;</td>\n</tr>\n");
                b.append("<tr><td>&nbsp;</td><td>Note:</td><td colspan=\"5\">").append(esc(w.note)).append("</td></tr>\n");
            }
            b.append("</table>\n");
        }
        b.append("<div class=\"CacheDetailNavigationWidget\">\n<h3 class=\"WidgetHeader\">Attributes</h3>\n<div class=\"WidgetBody\">\n");
        if (c.attrs.isEmpty())
            b.append("<img src=\"/images/icon_Boardattention.gif\" alt=\"No attributes available\" />");
        for (SiteData.Attr a : c.attrs)
            b.append("<img src=\"/images/attributes/").append(a.icon).append(".gif\" alt=\"").append(esc(a.text)).append("\" /> ");
        b.append("\n</div>\n</div>\n");
        if (!c.tbs.isEmpty()) {
            b.append("<div class=\"CacheDetailNavigationWidget\">\n<h3 class=\"WidgetHeader\">Inventory</h3>\n<div class=\"WidgetBody\">\n<ul>\n");
            for (SiteData.Tb t : c.tbs)
                b.append("<li><img src=\"").append(HOST).append("/images/wpttypes/sm/").append(t.icon).append(".gif\" alt=\"\" /> <a href=\"")
                        .append(HOST).append("/track/details.aspx?guid=").append(t.guid).append("\">").append(esc(t.name)).append("</a></li>\n");
            b.append("</ul>\n</div>\n</div>\n");
        }
        b.append("<table class=\"LogsTable\">\n");
        for (Log l : logs) {
            b.append("<tr><td><strong><img src=\"").append(HOST).append("/images/icons/").append(l.icon).append(".gif\" title=\"")
                    .append(LOG_TITLES.getOrDefault(l.icon, "Log")).append("\" alt=\"\" />&nbsp;").append(LOG_DATE.format(l.date))
                    .append(" by <a href=\"/profile/?guid=").append(l.user.guid).append("\" id=\"").append(l.user.id).append("\">")
                    .append(esc(l.user.name)).append("</a></strong>&nbsp;(").append(data.findCount(l.user)).append(" found)<br />")
                    .append(l.text).append("<br /><br /><small><a href=\"log.aspx?LUID=").append(l.luid).append("\">View Log</a></small>");
            if (l.imageId != null)
                b.append("\n<ul><li><a href=\"http://img.geocaching.com/cache/log/").append(l.imageId).append(".jpg\" title=\"")
                        .append(esc(l.imageName)).append("<br />").append(esc(l.imageDesc)).append("\"><img src=\"/images/images.gif\" alt=\"\" /><span>")
                        .append(esc(l.imageName)).append("</span></a></li></ul>");
            b.append("</td></tr>\n");
        }
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).withNano(0);
        b.append("</table>\n<p class=\"FooterBottom\">Current Time: <time datetime=\"").append(now.toInstant())
                .append("\">").append(now.format(DateTimeFormatter.ofPattern("M/d/yyyy HH:mm:ss", Locale.ENGLISH)))
                .append(" GMT</time></p>\n</body></html>\n");
        return b.toString();
    }

    // ---- P5: profile and statistics ----

    private String profile(SiteStub.Req r) {
        User u = data.userByGuid(r.query.getOrDefault("guid", ""));
        if (u == null)
            return page("Geocaching - User Profile", "<p class=\"Warning\">Unknown user.</p>\n");
        StringBuilder b = new StringBuilder();
        b.append("<form name=\"aspnetForm\" method=\"post\" action=\"Default.aspx?guid=").append(u.guid).append("\" id=\"aspnetForm\">\n")
                .append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", "")).append(hidden("__VIEWSTATE", b64("profile|" + u.guid)));
        b.append("<h2>").append(esc(u.name)).append("</h2>\n<p>Member since: <span id=\"ProfilePanel1_lblMemberSinceDate\">")
                .append(PROFILE_DATE.format(u.memberSince)).append("</span></p>\n<p>Last visit: <span id=\"ProfilePanel1_lblLastVisitDate\">")
                .append(PROFILE_DATE.format(u.lastVisit)).append("</span></p>\n<p>Status: <span id=\"ProfilePanel1_lblStatusText\">")
                .append(u.premium ? "Premium Member" : "Basic Member").append("</span></p>\n");
        if (!u.homepage.isEmpty())
            b.append("<p><a id=\"ProfilePanel1_lnkHomePage\" href=\"").append(esc(u.homepage)).append("\">Home page</a></p>\n");
        b.append("<p><a id=\"ProfilePanel1_lnkUserStats\" href=\"javascript:__doPostBack(&#39;ProfilePanel1$lnkUserStats&#39;,&#39;&#39;)\">Statistics</a></p>\n");
        String target = r.isPost() ? r.form.getOrDefault("__EVENTTARGET", "") : "";
        if (target.equals("ProfilePanel1:lnkUserStats") || target.equals("ProfilePanel1$lnkUserStats")) {
            statsTable(b, "ProfilePanel1_dlUserFound", "Caches found", data.countByType(u, true));
            statsTable(b, "ProfilePanel1_dlUserHide", "Caches hidden", data.countByType(u, false));
        }
        b.append("</form>\n");
        return page("Geocaching - User Profile for " + esc(u.name), b.toString());
    }

    private static void statsTable(StringBuilder b, String id, String heading, Map<String, Integer> counts) {
        b.append("<h3>").append(heading).append("</h3>\n<table id=\"").append(id).append("\" cellspacing=\"0\" border=\"0\">\n");
        int total = 0;
        for (Map.Entry<String, String> t : SiteData.STAT_LABELS.entrySet()) {
            Integer n = counts.get(t.getKey());
            if (n == null)
                continue;
            total += n;
            b.append("<tr><td><img src=\"/images/wpttypes/sm/").append(t.getKey()).append(".gif\" /><td>").append(t.getValue())
                    .append("<td align=\"right\">").append(n).append("</td></tr>\n");
        }
        b.append("<tr><td>&nbsp;</td><td>Total Caches</td><td align=\"right\"><b>").append(total).append("</b></td></tr>\n</table>\n");
    }

    // ---- helpers ----

    private String location(Cache c) {
        String country = data.countries.get(c.countryId);
        return c.state.isEmpty() ? country : c.state + ", " + country;
    }

    /** "N 48° 08.123 E 017° 06.456" */
    static String coords(double lat, double lon) {
        return (lat < 0 ? "S " : "N ") + degMin(Math.abs(lat), "%02d") + " " + (lon < 0 ? "W " : "E ") + degMin(Math.abs(lon), "%03d");
    }

    private static String degMin(double v, String degFormat) {
        long thousandths = Math.round(v * 60000);
        return String.format(Locale.US, degFormat + "\u00b0 %06.3f", thousandths / 60000, (thousandths % 60000) / 1000.0);
    }

    /** ROT13 of ASCII letters outside tags and [brackets], as the site encodes hints. */
    static String rot13(String s) {
        StringBuilder b = new StringBuilder();
        boolean tag = false, bracket = false;
        for (char ch : s.toCharArray()) {
            if (ch == '<')
                tag = true;
            else if (ch == '[')
                bracket = true;
            if (!tag && !bracket && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
                char base = ch >= 'a' ? 'a' : 'A';
                ch = (char) (base + (ch - base + 13) % 26);
            }
            if (ch == '>')
                tag = false;
            else if (ch == ']')
                bracket = false;
            b.append(ch);
        }
        return b.toString();
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static double num(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** Text as HTML with decimal numeric entities only (the client decodes no named ones). */
    static String esc(String s) {
        return s.replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&#34;");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + value + "\" />\n";
    }

    private static String page(String title, String body) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<title>" + title
                + "</title></head><body>\n" + body + "</body></html>\n";
    }

    private static String b64(String s) {
        return Base64.getEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)).replace('+', '-').replace('/', '_');
    }

    private static String unb64(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private String token(int len) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++)
            b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }
}
