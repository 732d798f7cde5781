package sk.selvanor.cacheprinter.input;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * SAX reader factory. Not namespace aware, so element names keep their prefixes
 * ("groundspeak:cache").
 */
final class XML {

    static XMLReader makeXMLReader() throws Exception {
        // A new factory per call. Namespace awareness is off by default, and element-name matching
        // relies on that.
        return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    }
}
