/*
 * Writes the test caches as GPX with the waypoint code used as the name and the short-prefix
 * option on. It then parses the file back and checks every wpt name in document order.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.NodeList;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.output.panel.GpxOutputPanel;
import sk.selvanor.cacheprinter.util.XmlHelper;

public class GpxMakerTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void namesWaypointsByShortCodeWhenSoSet() throws Exception {
        // Basic tab: waypoint code instead of the name, without its second letter
        TestCaches.scratchSettings("GPX_UseWPTName", "1", "GPX_ShortPrefix", "true");
        File f = File.createTempFile("cptest", ".gpx");
        f.deleteOnExit();
        // The maker builds a DOM from the cached list, which XmlHelper writes to the temp file as
        // UTF-8.
        XmlHelper.writeDOM(new GpxMaker(TestCaches.read(), new GpxOutputPanel()).createXML(), f, "UTF-8", null, true, true);

        // getElementsByTagName returns elements in document order, so each cache comes directly
        // before its additional waypoints.
        NodeList wpts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("wpt");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < wpts.getLength(); i++) {
            // Each wpt holds one name child, and its text content is the name under test.
            names.add(((org.w3c.dom.Element) wpts.item(i)).getElementsByTagName("name").item(0).getTextContent());
        }
        // caches and their additional waypoints, named by the default %AWwpt%
        assertEquals(Arrays.asList("G1AB23", "PK1AB23", "G2CD45", "S12CD45", "FN2CD45", "G3EF67", "PK3EF67"), names);
    }
}
