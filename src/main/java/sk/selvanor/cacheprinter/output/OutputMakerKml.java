/*
 * Writes the cached geocache items as a KML document through XmlWriter, with a Document element
 * holding one Placemark per cache. Items with a parse error are skipped, and each remaining item
 * is loaded, turned into a placemark, then unloaded. XmlException is converted to IOException so
 * callers handle one exception type.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Locale;

import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.util.CharacterHelper;
import sk.selvanor.util.xml.XmlException;
import sk.selvanor.util.xml.XmlWriter;

public class OutputMakerKml extends OutputMaker {

	private static final long serialVersionUID = 1L;

	public OutputMakerKml(LinkedList _caches, OutputSettings _outputSettings) {
		super(_caches, _outputSettings);
	}

	@Override
	public String getFileExtension() {
		return "kml";
	}
	

	private XmlWriter xmlWriter;

	/**
	 * Static, so the choice applies to every instance; when true each placemark gets an icon whose
	 * href is the src attribute of the cache's type image.
	 */
	public static boolean CUSTOM_ICONS = false;	
	
	@Override
	public void generate(Writer w) throws IOException {
		try {
			// The field is replaced on every call to generate.
			xmlWriter = new XmlWriter(w, "UTF-8");
			xmlWriter.setDefaultNamespace("http://earth.google.com/kml/2.0");
			
			xmlWriter.startDocument();
			
			xmlWriter.startElement("kml");
			xmlWriter.startElement("Document");
			xmlWriter.writeElement("name", "Skrýšotlač");

			for (CacheItemCached ciCached : caches) {
				if (ciCached.wasParseError()) continue;
				ciCached.load();
				generateCache(ciCached.getItem(), xmlWriter);
				ciCached.unload();
			};

			// These two calls close Document and then kml, in the reverse order of opening.
			xmlWriter.endElement();
			xmlWriter.endElement();

			xmlWriter.endDocument();
		} catch(XmlException e ) {
			// Only the message is carried over into the IOException.
			throw new IOException( e.getMessage() );
		}
	}
	
	private void generateCache(Geocache ci, XmlWriter xmlWriter) throws XmlException {
		xmlWriter.startElement("Placemark");
		// Description and name both pass through convertHTMLEntities before being written.
		xmlWriter.writeElement("description", CharacterHelper.convertHTMLEntities(ci.getDlheInfo()));
		xmlWriter.writeElement("name", CharacterHelper.convertHTMLEntities(ci.getMenoCacheTxt()));
		// <Style><IconStyle><Icon><href>........
		if (CUSTOM_ICONS) {
			xmlWriter.startElement("Style");
				xmlWriter.startElement("IconStyle");
					xmlWriter.startElement("Icon");
						xmlWriter.writeElement("href", Geocache.getAttribute( ci.getTypeImg(), "src") );
					xmlWriter.endElement();
				xmlWriter.endElement();
			xmlWriter.endElement();
		}
		xmlWriter.startElement("Point");
			// KML expects longitude first; the null Locale means no localization, so the decimal
			// separator is a point, e.g. lon 17.1 and lat 48.15 give "17.1000000,48.1500000,0".
			xmlWriter.writeElement("coordinates", 
					String.format((Locale)null, "%.7f,%.7f,0", ci.getLon(), ci.getLat())
					);
		xmlWriter.endElement();
		xmlWriter.endElement();
	}
	
	

}
