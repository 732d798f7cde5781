package sk.selvanor.cacheprinter;

import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;

public class PCTableModelTest {

    /** A cache added by code and not downloaded yet has no dates: it sorts after the dated ones, before them reversed. */
    @Test
    public void cacheWithoutDatesSortsLastThenFirstByLastFound() throws Exception {
        LinkedList<CacheItemCached> caches = TestCaches.read();
        Geocache added = new Geocache();
        added.setWpt("GC9NEW");
        caches.add(new CacheItemCached(added));
        PCTableModel model = new PCTableModel();
        model.setValues(caches);

        // Column 1 holds the waypoint code. The first sort puts the undated cache on row 3, after
        // the three caches of caches.gpx. The second call on the same column reverses the order,
        // which moves it to row 0.
        model.sortByColumn(9);
        assertEquals("GC9NEW", model.getValueAt(3, 1));
        model.sortByColumn(9);
        assertEquals("GC9NEW", model.getValueAt(0, 1));
    }
}
