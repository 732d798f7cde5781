/*
 * Round-trips the caches through the XML export. The generated XML is read back with the same
 * reader used for the test data, and a text summary of each cache and its logs is compared. It
 * also checks that a cache without a hidden-date element still exports and comes back with no
 * date, and that the older XML format holds a name per cache.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.NodeList;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;

public class OutputMakerXmlTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void readsBackTheSameCachesAndLogs() throws Exception {
        TestCaches.scratchSettings();
        LinkedList<CacheItemCached> caches = TestCaches.read();
        OutputMakerXml omx = new OutputMakerXml(caches, new OutputSettings());
        omx.setUseOutputSettings(false); // as File › Save As
        StringWriter w = new StringWriter();
        omx.generate(w);
        // Reading back through TestCaches.read means the XML export must be accepted by the same
        // GPX parser that reads the resource file.
        LinkedList<CacheItemCached> back = TestCaches.read(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));

        assertEquals(3, back.size());
        for (int i = 0; i < 3; i++) {
            // Caches are compared by position, so their order must survive the round trip as well.
            assertEquals(describe(caches.get(i)), describe(back.get(i)));
        }
    }

    @Test
    public void cacheWithoutHiddenDateIsWritten() throws Exception {
        TestCaches.scratchSettings();
        // Dropping this time element leaves the first cache without a hidden date.
        String gpx = new String(TestCaches.class.getResourceAsStream("/caches.gpx").readAllBytes(), "UTF-8")
                .replace("<time>2005-04-12T00:00:00Z</time>", "");
        StringWriter w = new StringWriter();
        new OutputMakerXml(TestCaches.read(new ByteArrayInputStream(gpx.getBytes("UTF-8"))), new OutputSettings()).generate(w);
        LinkedList<CacheItemCached> back = TestCaches.read(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));
        assertEquals(3, back.size());
        // The first cache comes back with a null getZalozena.
        assertNull(back.get(0).getZalozena());
    }

    @Test
    public void oldXmlHoldsEveryCache() throws Exception {
        TestCaches.scratchSettings();
        // Names are looked up by the prefixed tag cpo:Name. The second one belongs to the second
        // cache.
        NodeList names = new OutputMakerOldXml(TestCaches.read(), new OutputSettings()).createXML().getElementsByTagName("cpo:Name");
        assertEquals(3, names.getLength());
        assertEquals("The Old Mill", names.item(1).getTextContent());
    }

    /**
     * Joins the main fields with '|', adds one line per log, and appends the waypoint and travel
     * bug counts. Equal caches therefore give equal strings.
     */
    private static String describe(CacheItemCached cached) {
        // TestCaches.read leaves every cache unloaded, so the item must be loaded before its
        // fields can be read.
        cached.load();
        Geocache c = cached.getItem();
        StringBuilder sb = new StringBuilder();
        sb.append(c.getWptTxt()).append('|').append(c.getGUID()).append('|').append(c.getMenoCacheTxt()).append('|')
                .append(c.getTypeTxt()).append('|').append(c.getSizeTxt()).append('|').append(c.getOwnerTxt()).append('|')
                .append(c.getDifficulty()).append('/').append(c.getTerrain()).append('|').append(c.getHint()).append('|')
                .append(c.getSuradniceTxtNice()).append('|').append(c.getHidden()).append('|').append(c.getStav());
        for (LogItem li : c.getLogs()) {
            sb.append("\n").append(li.getId()).append(' ').append(li.getDatum()).append(' ').append(li.getTypTxt())
                    .append(' ').append(li.getKtoTxt()).append(": ").append(li.getTextTxt());
        }
        sb.append("\nwaypoints ").append(c.getAdditionalWaypoints().size()).append(", travel bugs ").append(c.getTravelBugy().size());
        // Unloading puts the cache back into the state TestCaches.read left it in.
        cached.unload();
        return sb.toString();
    }
}
