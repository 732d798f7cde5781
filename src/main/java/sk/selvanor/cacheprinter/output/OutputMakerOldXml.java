/*
 * Builds an in-memory DOM document from the cached geocaches, with one cpo-prefixed GeoCache
 * element per cache holding its name, waypoint, coordinates, owner, type, size, difficulty,
 * descriptions, hint and logs. createXML loads each cache before reading its item and unloads it
 * once that cache's elements are built. appendSimpleElement creates and attaches every element, so
 * all names share the cpo prefix that is declared on the root.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.util.XmlHelper;

public class OutputMakerOldXml extends OutputMaker {
	private static final long serialVersionUID = 1L;

	public OutputMakerOldXml(LinkedList _caches, OutputSettings _outputSettings) {
		super(_caches, _outputSettings);
	}

	public String getFileExtension() {
		return "xml";
	}

	/**
	 * Creates the element in the parent's own document and adds a text node only for non-null
	 * text, so null values give an empty element. It appends the element as the parent's last
	 * child and returns it, so callers can add attributes or nested children afterwards.
	 */
	private Element appendSimpleElement(Element parent, String name, String text) {
		Element elem = parent.getOwnerDocument().createElement("cpo:" + name);
		if (text != null) {
			elem.appendChild(parent.getOwnerDocument().createTextNode(text));
		}

		parent.appendChild(elem);
		return elem;
	}

	public Document createXML() {
		Document doc = XmlHelper.createDocument("cpo:CachePrinterOutput");

		Element root = doc.getDocumentElement();
		// Binds the cpo prefix on the root element so that every prefixed name created through
		// appendSimpleElement resolves to this namespace.
		root.setAttribute("xmlns:cpo", "http://cacheprinter.example/CPO/");

		for (Iterator i = caches.iterator(); i.hasNext();) {
			CacheItemCached cached = (CacheItemCached) i.next();
			// load() must come before getItem(); it is paired with unload() at the end of this
			// iteration.
			cached.load();
			Geocache ci = cached.getItem();
			Element cache = appendSimpleElement(root, "GeoCache", null);

			appendSimpleElement(cache, "Name", ci.getMenoCacheTxt());
			appendSimpleElement(cache, "WptName", ci.getWptTxt());

			Element coords = appendSimpleElement(cache, "Coordinates", ci.getSuradniceTxtNice());
			coords.setAttribute("original", ci.getSuradniceTxt());
			coords.setAttribute("latitude", ci.getSuradniceLatPacked());
			coords.setAttribute("longtitude", ci.getSuradniceLongtPacked());

			appendSimpleElement(cache, "Owner", ci.getOwnerTxt());
			appendSimpleElement(cache, "Hidden", ci.getHiddenTxt());

			Element type = appendSimpleElement(cache, "Type", ci.getTypeTxt());
			type.setAttribute("img", ci.getTypeImg());

			appendSimpleElement(cache, "Size", ci.getSizeTxt());

			Element diff = appendSimpleElement(cache, "Difficulty", null);
			// Difficulty and terrain sit as attributes on an element with no text; the string
			// concatenation turns the numbers into attribute text.
			diff.setAttribute("difficulty", "" + ci.getDifficulty());
			diff.setAttribute("terrain", "" + ci.getTerrain());

			Element descr = appendSimpleElement(cache, "Description", null);
			appendSimpleElement(descr, "Error", ci.getErrorTxt());
			appendSimpleElement(descr, "Short", ci.getDescShort());
			appendSimpleElement(descr, "Long", ci.getDescLong());

			Element hints = appendSimpleElement(descr, "Hints", ci.getHint());
			// The element text keeps the hint as stored, while the revert attribute carries the
			// same hint after revertTxt.
			hints.setAttribute("revert", revertTxt(ci.getHint()));

			Element logs = appendSimpleElement(cache, "Logs", null);

			for (LogItem li : ci.getLogs()) {
				Element log = appendSimpleElement(logs, "Log", li.getTextTxt());
				log.setAttribute("date", li.getDatumTxt());
				log.setAttribute("owner", li.getKtoTxt());
				log.setAttribute("owner-found", li.getNajdenychTxt());
				log.setAttribute("type-img", li.getTypImg());
			}
			cached.unload();
		}
		return doc;
	}

	public void generate(Writer w) throws IOException {
	}

}
