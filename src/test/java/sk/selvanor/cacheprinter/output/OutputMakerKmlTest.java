/*
 * Generates the KML export with default settings and parses it. It checks for one Placemark per
 * cache, the names of the first two, and the coordinate order.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.selvanor.cacheprinter.input.TestCaches;

public class OutputMakerKmlTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void writesAPlacemarkPerCache() throws Exception {
        TestCaches.scratchSettings();
        StringWriter w = new StringWriter();
        OutputMakerKml kml = new OutputMakerKml(TestCaches.read(), new OutputSettings());
        kml.generate(w);
        assertEquals("kml", kml.getFileExtension());

        // The text is encoded back to UTF-8 bytes so the parser reads the accented names as
        // written.
        NodeList marks = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(w.toString().getBytes("UTF-8"))).getElementsByTagName("Placemark");
        // Three test caches give three placemarks, in list order.
        assertEquals(3, marks.getLength());
        Element first = (Element) marks.item(0);
        assertEquals("Hradná skrýša", first.getElementsByTagName("name").item(0).getTextContent());
        // KML coordinates are longitude,latitude,altitude. The first cache gives 17.1000175, then
        // 48.1421165 (the same latitude as the CSV Lat column), then 0.
        assertEquals("17.1000175,48.1421165,0", first.getElementsByTagName("coordinates").item(0).getTextContent());
        assertEquals("The Old Mill", ((Element) marks.item(1)).getElementsByTagName("name").item(0).getTextContent());
    }
}
