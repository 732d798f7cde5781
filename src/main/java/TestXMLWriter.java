/*
 * Writes a small XML document to standard output through a DataWriter, nesting a data element
 * inside an element that carries one attribute whose value holds characters needing escape.
 */
import com.megginson.sax.DataWriter;
import com.megginson.sax.XMLWriter;

import java.io.OutputStreamWriter;

import org.xml.sax.helpers.AttributesImpl;

public class TestXMLWriter {

	public static void main(String[] args) throws Exception {
		XMLWriter    w = new DataWriter(new OutputStreamWriter(System.out));
		w.startDocument();
		w.startElement("gpx");
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "a1", null, "string", "v&'\"1");
		w.startElement("", "xx:aa", "", attrs);
		w.dataElement("", "data", "nieco");
		
		w.endElement("cache");
		w.endElement("gpx");
		w.endDocument();
	}
}
