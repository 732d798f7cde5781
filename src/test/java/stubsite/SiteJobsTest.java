/*
 * Drives login, cache searches and detail downloads through CachePrinter, CacheList,
 * MultiPartFormOutputStream and GeocacheParser against the site that SiteStub starts. Each result
 * is compared with the answer computed from the same SiteData. Two logins made once for the class,
 * one premium and one basic, keep their sessions in separate CookiesHolder objects, which the
 * detail tests pass in explicitly. The pause settings are shortened before any request is made.
 */
package stubsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.CacheList;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.parser.html.GeocacheParser;
import sk.selvanor.cacheprinter.util.CookiesHolder;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;

/** Issue 3: log in, find caches, download their details, through the program's classes against the stand-in site. */
public class SiteJobsTest {
    static SiteData data;
    static CookiesHolder premium = new CookiesHolder(), basic = new CookiesHolder();

    @BeforeClass
    public static void startSite() {
        SiteStub.start();
        data = SiteStub.data();
        // These are static fields, and nothing in this class sets them back after the tests.
        CachePrinter.WAIT_MIN = CachePrinter.WAIT_MIN_VIP; // short pauses between requests
        CachePrinter.WAIT_RAND = CachePrinter.WAIT_RAND_VIP;
        // Both logins must succeed before any test runs. Which of the two holders is used later
        // decides whether a members-only cache opens.
        assertTrue(CachePrinter.loginGeocaching("user1", "user1pw", premium));
        assertTrue(CachePrinter.loginGeocaching("demo_user", "PASSWORD", basic));
    }

    @AfterClass
    public static void stopSite() {
        SiteStub.stop();
    }

    static Geocache details(String query, CookiesHolder cookies) throws Exception {
        // The query string is passed through unchanged, so each caller chooses between guid= and
        // wp= and whether log=y asks for every log.
        StringBuffer page = MultiPartFormOutputStream.getResultPage(new URL("http://www.geocaching.com/seek/cache_details.aspx?" + query),
                null, cookies, null, null);
        return GeocacheParser.parseCache(page, null);
    }

    @Test
    public void loginRightAndWrong() {
        assertTrue(CachePrinter.loginGeocaching("Petra K", "petra", new CookiesHolder()));
        // The logged-in name is checked right after the successful login, before the two failing
        // ones (wrong password, unknown user).
        assertEquals("Petra K", CachePrinter.getLoggedUser());
        assertFalse(CachePrinter.loginGeocaching("Petra K", "wrong", new CookiesHolder()));
        assertFalse(CachePrinter.loginGeocaching("nobody", "petra", new CookiesHolder()));
    }

    @Test
    public void coordinateSearchPagesInDistanceOrderWithinLimit() {
        // Degrees plus minutes over 60: 48 + 8.916/60 ≈ 48.1486 and 17 + 6.465/60 ≈ 17.10775. The
        // radius works out as 93.21 × 1.609344 ≈ 150.0 km.
        double lat = 48 + 8.916 / 60, lon = 17 + 6.465 / 60; // N 48° 08.916 E 017° 06.465, 150 km = 93.21 miles
        // The leading 1s stand for the N and E in the comment above. The radius is passed as a
        // string in miles.
        CacheList list = CacheList.createByCoords(1, 48, 8.916, 1, 17, 6.465, "93.21");
        List<String> found = new ArrayList<>();
        int pages = 0;
        // The cap of 10 pages ends the loop if hasNext never turns false. The assertion below
        // expects exactly 2 pages, which fits 21 to 40 caches at 20 per page.
        while (list.hasNext() && pages < 10) {
            pages++;
            for (Geocache g : list.getNextCaches())
                found.add(g.getWptTxt());
        }
        // The expected list uses the same origin and the same radius in km, sorted by distance.
        // found must therefore match both the membership and the order.
        List<String> expected = data.caches.stream().filter(c -> SiteData.distanceKm(lat, lon, c.lat, c.lon) <= 93.21 * 1.609344)
                .sorted(Comparator.comparingDouble((SiteData.Cache c) -> SiteData.distanceKm(lat, lon, c.lat, c.lon)))
                .map(c -> c.wpt).collect(Collectors.toList());
        assertEquals(expected, found);
        assertEquals(2, pages);
        // More than 20 caches forces a second page. Fewer than all caches shows that the radius
        // really filtered.
        assertTrue(expected.size() > 20 && expected.size() < data.caches.size());
    }

    @Test
    public void userSearchFoundAndOwned() {
        SiteData.User karel = data.user("Karel Dvořák"), demo = data.user("demo_user");
        List<Geocache> owned = CacheList.createByUser(karel.name, false).getNextCaches();
        // wpts builds sorted sets, so only membership is compared here, not the order in which
        // results arrived.
        assertEquals(wpts(data.caches.stream().filter(c -> c.owner == karel)), wpts(owned.stream()));
        SiteData.Cache brno = data.cache("GC2BRNO", null);
        // For one owned cache, getCountryAndStateTxt is expected to give the country name first,
        // then a comma, then the state.
        assertEquals(data.countries.get(brno.countryId) + ", " + brno.state,
                owned.stream().filter(g -> g.getWptTxt().equals("GC2BRNO")).findFirst().get().getCountryAndStateTxt());
        Set<String> found = wpts(CacheList.createByUser(demo.name, true).getNextCaches().stream());
        assertEquals(wpts(data.caches.stream().filter(c -> c.isFoundBy(demo))), found);
        // More than 5 keeps the comparison from passing on two nearly empty sets.
        assertTrue(found.size() > 5);
    }

    @Test
    public void keywordSearchWithAccentedLetter() {
        // The site matches '?' as any single letter (keyPattern in GcPages), so a search for an
        // accented letter still finds names that contain it.
        assertEquals(wpts(data.caches.stream().filter(c -> c.name.contains("í"))), wpts(CacheList.createByKeyWord("í").getNextCaches().stream()));
    }

    static Set<String> wpts(java.util.stream.Stream<?> s) {
        // Both element types are reduced to their waypoint code; any other type fails the cast.
        return s.map(o -> o instanceof Geocache ? ((Geocache) o).getWptTxt() : ((SiteData.Cache) o).wpt).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void detailPageParsed() throws Exception {
        // Each of the two caches is fetched with log=y, so every log in the data is expected on
        // the page.
        for (SiteData.Cache c : List.of(data.cache("GC1ABCD", null), data.cache("GC1DEVN", null))) {
            Geocache g = details("guid=" + c.guid + "&log=y&decrypt=", premium);
            assertTrue(g.wasParsed() && !g.wasParseError());
            assertEquals(c.wpt, g.getWptTxt());
            assertEquals(c.name, g.getMenoCacheTxt());
            // The page shows coordinates rounded to thousandths of a minute, a step of 1/60000 ≈
            // 1.67e-5 degrees. Rounding to the nearest step errs by at most half of that, about
            // 8.3e-6, which is inside 1e-5.
            assertEquals(c.lat, g.getLat(), 1e-5);
            assertEquals(c.lon, g.getLon(), 1e-5);
            assertEquals(c.typeName(), g.getTypeTxt());
            assertEquals(c.size, g.getSizeTxt());
            assertEquals(c.difficulty, g.getDifficulty(), 0);
            assertEquals(c.terrain, g.getTerrain(), 0);
            assertEquals(c.owner.name, g.getOwnerTxt());
            // getHiddenYYYYMMDD must match the data's hidden date as its toString prints it.
            assertEquals(c.hidden.toString(), g.getHiddenYYYYMMDD());
            // The page carries the hint ROT13-encoded, so this checks that the parser returns the
            // plain text.
            assertEquals(c.hint, g.getHint());
            assertEquals(c.logs.size(), g.getLogs().size());
            for (int i = 0; i < c.logs.size(); i++) {
                LogItem l = g.getLogs().get(i);
                assertEquals(c.logs.get(i).user.name, l.getKtoTxt());
                assertEquals(c.logs.get(i).icon, l.getTypStr());
                assertEquals(c.logs.get(i).text, l.getTextTxt());
            }
            assertEquals(c.wpts.size(), g.getAdditionalWaypoints().size());
            for (int i = 0; i < c.wpts.size(); i++) {
                AdditionalWaypointItem w = g.getAdditionalWaypoints().get(i);
                assertEquals(c.wpts.get(i).prefix, w.getPrefixStr());
                assertEquals(c.wpts.get(i).note, w.getNoteStr());
                // A waypoint without coordinates in the data must report hasCoords false. Latitude
                // is compared only when coordinates are present.
                assertEquals(c.wpts.get(i).lat != null, w.hasCoords());
                if (w.hasCoords())
                    assertEquals(c.wpts.get(i).lat, w.getLatit(), 1e-5);
            }
            assertEquals(c.tbs.size(), g.getTravelBugy().size());
        }
        // Without log=y only the first 5 logs are sent, so this check assumes the cache has at
        // least 5 logs in the data.
        assertEquals(5, details("wp=GC1ABCD&decrypt=", premium).getLogs().size()); // last logs only
        // An unknown code is expected to produce STATUS_OTHER_ERROR instead of an exception.
        assertEquals(Geocache.STATUS_OTHER_ERROR, details("wp=GCZZZZZ&decrypt=", premium).getStav());
    }

    @Test
    public void detailPageRefusedWithoutLogin() throws Exception {
        Geocache g = details("wp=GC1ABCD&log=y&decrypt=", new CookiesHolder());
        assertEquals(Geocache.STATUS_OTHER_ERROR, g.getStav());
        // The error text comes from the warning the site shows when no session cookie is sent.
        assertTrue(g.getErrorTxt().contains("log in"));
        assertNull(g.getMenoCacheTxt());
        // Nothing is parsed from the refusal page, so the name stays null and the latitude 0.
        assertEquals(0, g.getLat(), 0);
    }

    @Test
    public void premiumOnlyCache() throws Exception {
        Geocache g = details("wp=GC4PREM&log=y&decrypt=", basic);
        // Status "P" marks the members-only refusal for the basic account, which also counts as a
        // parse error. With the premium account the same cache gives "+".
        assertEquals("P", g.getStatus());
        assertTrue(g.wasParseError());
        g = details("wp=GC4PREM&log=y&decrypt=", premium);
        assertEquals("+", g.getStatus());
        assertEquals("Premium Bunker", g.getMenoCacheTxt());
    }
}
