/*
 * Checks that an additional waypoint keeps its parsed coordinates after dispose, and that a
 * keyword search ends cleanly when no page can be fetched.
 */
package sk.selvanor.cacheprinter.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Items read without the stand-in site. */
public class ItemsTest {

    @Test
    public void waypointKeepsCoordinatesAfterDispose() {
        AdditionalWaypointItem w = new AdditionalWaypointItem("<img src=\"/a.gif\" alt=\"ok\">", "<img src=\"/t.gif\" alt=\"Parking\">",
                "PK", "", "abc", "Parking", "N 48° 08.123 E 017° 06.456", null);
        w.dispose();
        assertTrue(w.hasCoords());
        // Degrees plus minutes divided by 60: 48 + 8.123 / 60 gives about 48.135383.
        assertEquals(48 + 8.123 / 60, w.getLatit(), 1e-9);
        assertEquals(17 + 6.456 / 60, w.getLongit(), 1e-9);
        // A waypoint built with no arguments reports 0 latitude.
        assertEquals(0, new AdditionalWaypointItem().getLatit(), 0);
    }

    @Test
    public void searchEndsWhenThePageCannotBeFetched() {
        // The fetch fails, so the first batch is empty and hasNext turns false, which ends any
        // paging loop.
        CacheList list = CacheList.createByKeyWord("Castle"); // no site runs here
        assertTrue(list.getNextCaches().isEmpty());
        assertFalse(list.hasNext());
    }
}
