/*
 * Checks XmlWriter's layout: one tab per nesting level, a text-only child kept on a single line, a
 * parent's closing tag on its own line, and a blank line after both the declaration and the end of
 * the document.
 */
package sk.selvanor.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void closingTagAfterAChildWithTextGoesOnItsOwnLine() throws Exception {
        StringWriter out = new StringWriter();
        new XmlWriter(out, "UTF-8").startDocument().startElement("kml").startElement("Placemark")
                .writeElement("name", "Mlyn").endElement().endElement().endDocument();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n<kml>\n\t<Placemark>\n\t\t<name>Mlyn</name>\n\t</Placemark>\n</kml>\n\n",
                out.toString());
    }
}
