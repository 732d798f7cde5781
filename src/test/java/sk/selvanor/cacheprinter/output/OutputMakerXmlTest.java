package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;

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
        LinkedList<CacheItemCached> back = TestCaches.read(new ByteArrayInputStream(w.toString().getBytes("UTF-8")));

        assertEquals(3, back.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(describe(caches.get(i)), describe(back.get(i)));
        }
    }

    private static String describe(CacheItemCached cached) {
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
        cached.unload();
        return sb.toString();
    }
}
