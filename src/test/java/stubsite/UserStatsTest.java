/*
 * Checks UserItem's statistics against the local site. loadUserStats fetches a profile by guid and
 * requests the statistics postback unless the last visit is before the given date. It then fills
 * the totals and per-type counts, which are compared with counts computed from SiteData.
 * parseStats is also fed a hand-written table to check row parsing on its own. The pause before
 * the postback is shortened first.
 */
package stubsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.items.UserItem;

/** Issue 7: the profile page and statistics postback of the stand-in, through UserItem.loadUserStats. */
public class UserStatsTest {
    @BeforeClass
    public static void startSite() {
        SiteStub.start();
        CachePrinter.WAIT_MIN = CachePrinter.WAIT_MIN_VIP; // short pause before the postback
        CachePrinter.WAIT_RAND = CachePrinter.WAIT_RAND_VIP;
    }

    @AfterClass
    public static void stopSite() {
        SiteStub.stop();
    }

    @Test
    public void statsCountedFromData() {
        SiteData d = SiteStub.data();
        SiteData.User demo = d.user("demo_user");
        UserItem u = new UserItem(demo.guid);
        // No test in this class logs in. The profile page here needs no session, so the shared
        // CachePrinter.cookies is enough.
        assertTrue(u.loadUserStats(CachePrinter.cookies, null, null));
        // Keys are the type icon names. The getters below pair "2" with traditional, "3" with
        // multi, "8" with unknown and "6" with event caches, and "earthcache" with earthcaches.
        Map<String, Integer> found = d.countByType(demo, true), owned = d.countByType(demo, false);
        // The found total is compared with findCount rather than with the sum of the
        // found-per-type counts; the owned total below is a sum.
        assertEquals(d.findCount(demo), u.getTotalF());
        assertEquals(owned.values().stream().mapToInt(Integer::intValue).sum(), u.getTotalO());
        assertEquals(found.getOrDefault("2", 0).intValue(), u.getTraditionalF());
        assertEquals(found.getOrDefault("3", 0).intValue(), u.getMultiF());
        assertEquals(found.getOrDefault("8", 0).intValue(), u.getUnknownF());
        assertEquals(found.getOrDefault("earthcache", 0).intValue(), u.getEarthF());
        assertEquals(found.getOrDefault("6", 0).intValue(), u.getEventF());
        assertEquals(owned.getOrDefault("2", 0).intValue(), u.getTraditionalO());
        // Date.valueOf gives a java.sql.Date at day precision, which is what the getters are
        // expected to return.
        assertEquals(Date.valueOf(demo.lastVisit), u.getLastVisit());
        assertEquals(Date.valueOf(demo.memberSince), u.getMemberSince());
    }

    @Test
    public void statsRowsWithClosedCells() {
        UserItem u = new UserItem("x");
        // Two type rows, then a total row whose first cell holds no image. The total row must set
        // getTotalF to 7 without becoming an entry of getNajdene, which keeps only the 2 type
        // rows.
        u.parseStats(new StringBuffer("<table id=\"ProfilePanel1_dlUserFound\"><tr><td><img src=\"/images/wpttypes/sm/2.gif\" /></td>"
                + "<td>Traditional Caches</td><td align=\"right\">5</td></tr>\n<tr><td><img src=\"/images/wpttypes/sm/3.gif\" /></td>"
                + "<td>Multi-caches</td><td align=\"right\">2</td></tr>\n<tr><td>&nbsp;</td><td>Total Caches</td><td align=\"right\"><b>7</b></td></tr></table>"));
        assertEquals(7, u.getTotalF());
        assertEquals(2, u.getNajdene().size());
        UserItem.UStatItem multi = (UserItem.UStatItem) u.getNajdene().get(1);
        // A row yields the image path, the label and the count; this reads the second row, the
        // multi-caches one.
        assertEquals("/images/wpttypes/sm/3.gif Multi-caches 2", multi.img + " " + multi.name + " " + multi.pocet);
    }

    @Test
    public void noPostbackWhenLastVisitBeforeDate() {
        SiteData.User demo = SiteStub.data().user("demo_user");
        UserItem u = new UserItem(demo.guid);
        // A cutoff one day after the last visit makes loadUserStats return false without loading
        // statistics, so getTotalF stays 0.
        assertFalse(u.loadUserStats(CachePrinter.cookies, null, Date.valueOf(demo.lastVisit.plusDays(1))));
        assertEquals(0, u.getTotalF());
    }
}
