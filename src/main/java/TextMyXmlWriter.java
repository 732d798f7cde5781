/*
 * Prints a small XML document to standard output with XmlWriter, registering two namespaces (one
 * with an empty prefix) before the document starts, then nesting elements and closing each with a
 * parameterless endElement.
 */
import java.io.OutputStreamWriter;

import sk.selvanor.util.xml.XmlElement;
import sk.selvanor.util.xml.XmlWriter;

public class TextMyXmlWriter {

	public static void main(String[] args) throws Exception {
		XmlWriter    w = new XmlWriter(new OutputStreamWriter(System.out), "UTF-8");
		w.addNamespace("gc", "http://gcgcgc/gc");
		w.addNamespace("", "http://topografix");
		w.startDocument();
		w.startElement("gpx");
		w.startElement(new XmlElement("a").addAttribute("a1", "v&'\"1"));
		w.startElement("b").endElement();
		w.writeElement("b", "tu uz nieco je");
		w.writeEmptyElement("prazdny");
		w.endElement();
		w.endElement();
		w.endDocument();
	}
}
