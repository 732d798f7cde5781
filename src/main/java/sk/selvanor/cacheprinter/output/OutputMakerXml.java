/*
 * Writes cached geocaches as a GPX 1.1 document that carries the Groundspeak cache extension and a
 * cp namespace for extra data. generate opens an XmlWriter on the given Writer, declares the
 * namespaces and opens the gpx root. generateCaches then emits one wpt element per usable cache,
 * and generateCache fills it in. Each startElement is closed by a matching endElement, so the
 * nesting depends on keeping these calls in order. useOutputSettings chooses between filtered,
 * limited output and raw output of descriptions, hint and logs.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.DetailItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.ImageCacheItem;
import sk.selvanor.cacheprinter.items.ImageItem;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.TravelBugItem;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.util.xml.XmlElement;
import sk.selvanor.util.xml.XmlException;
import sk.selvanor.util.xml.XmlWriter;

public class OutputMakerXml extends OutputMaker {
	private static final long serialVersionUID = 1L;

	private boolean useOutputSettings = true;

	/**
	 * When true, logs past the limit are still written if their author is the logged user. When
	 * false, the log loop stops at the limit.
	 */
	private boolean allwaysMyLogs = true;

	public void setUseOutputSettings(boolean use) {
		this.useOutputSettings = use;
	}

	public void setAllwaysMyLogs(boolean myLogs) {
		this.allwaysMyLogs = myLogs;
	}

	public OutputMakerXml(LinkedList<CacheItemCached> _caches, OutputSettings _outputSettings) {
		super(_caches, _outputSettings);
	}

	/**
	 * SSSSSSS pads the milliseconds to seven digits (123 ms becomes "0000123"), and Z adds a
	 * numeric zone offset. One static instance is shared by all writers.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");

	/**
	 * This field is set only in generate, which is why generateCaches and generateCache can run
	 * only from inside generate.
	 */
	private XmlWriter xmlWriter;

	public String getFileExtension() {
		return "xml";
	}

	public void generate(Writer w) throws IOException {
		try {
			xmlWriter = new XmlWriter(w, "UTF-8");

			xmlWriter.startDocument();

			xmlWriter.setDefaultNamespace("http://www.topografix.com/GPX/1/1");
			xmlWriter.addNamespace("groundspeak", "http://www.groundspeak.com/cache/1/1");
			xmlWriter.addNamespace("cp", "http://cacheprinter.example/GPX/cache/1/0");

			xmlWriter.startElement("gpx");

			generateCaches();

			xmlWriter.endElement();

			xmlWriter.endDocument();
		} catch (XmlException e) {
			// Only the message of the XmlException is carried into the IOException; the exception
			// itself is not attached as a cause.
			throw new IOException(e.getMessage());
		}
	}

	private void generateCaches() throws IOException, XmlException {
		for (Iterator<CacheItemCached> i = caches.iterator(); i.hasNext();) {
			CacheItemCached ci = i.next();
			// Unparsed caches and caches with parse errors are reported on standard output and
			// skipped before load(), so they never reach the document.
			if (!ci.wasParsed()) {
				System.out.println("Geocache " + ci.getWptTxt() + " was not parsed, it will not be saved.");
				continue;
			}

			if (ci.wasParseError()) {
				System.out.println("Geocache " + ci.getWptTxt() + " was parsed with errors, it will not be saved.");
				continue;
			}

			ci.load();

			// A null Locale means no localization is applied, so the decimal separator is always a
			// dot, e.g. 48.1 becomes "48.1000000".
			xmlWriter.startElement(new XmlElement("wpt").addAttribute("lat", String.format((Locale) null, "%.7f", ci.getLat())).addAttribute("lon",
					String.format((Locale) null, "%.7f", ci.getLon())));
			generateCache(ci.getItem());
			xmlWriter.endElement();

			ci.unload();
		}
	}

	private void generateCache(Geocache ci) throws XmlException {
		// A cache without a hidden date gets no time element, as the owner attribute below.
		if (ci.getHidden() != null) xmlWriter.writeElement("time", dateFormat.format(ci.getHidden()));
		xmlWriter.writeElement("name", ci.getWptTxt());
		xmlWriter.writeElement("cmt", ci.getKratkeInfo());
		xmlWriter.writeElement("desc", ci.getMenoCacheWpt(false, true, false, false, false));
		String symbol = "Geocache";
		// The symbol becomes "Geocache Found" only for caches marked as found by the user.
		if (ci.isNajdeneMnou()) {
			symbol = "Geocache Found";
		}
		xmlWriter.writeElement("sym", symbol);
		xmlWriter.writeElement("type", "Geocache");

		// available is True only when the state is "ok", and archived is True only when it is
		// "archived"; any other state gives False for both.
		xmlWriter.startElement(new XmlElement("groundspeak", "cache").addAttribute("id", ci.getId()).addAttribute("guid", ci.getGUID())
				.addAttribute("cpWPT", ci.getWptTxt()).addAttribute("available", "ok".equals(ci.getStav()) ? "True" : "False")
				.addAttribute("archived", "archived".equals(ci.getStav()) ? "True" : "False").addAttribute("cpCoords", ci.getSuradniceTxtNice()));

		xmlWriter.writeElement("groundspeak", "name", ci.getMenoCacheTxt());
		xmlWriter.writeElement("groundspeak", "lastUpdated", dateFormat.format(ci.getLastUpdated()));
		// The exported time is the moment of writing, not a stored value.
		xmlWriter.writeElement("groundspeak", "exported", dateFormat.format(new Date()));
		xmlWriter.writeElement("groundspeak", "placed_by", ci.getOwnerTxt());

		// guid, cpHidden and id are added only when the source value is non-null; id is written as
		// an int.
		XmlElement owner = new XmlElement("groundspeak", "owner");
		if (ci.getOwnerGUID() != null) {
			owner.addAttribute("guid", ci.getOwnerGUID());
		}

		if (ci.getHidden() != null) {
			owner.addAttribute("cpHidden", dateFormat.format(ci.getHidden()));
		}

		if (ci.getOwnerId() != null) {
			owner.addAttribute("id", ci.getOwnerId().intValue());
		}

		xmlWriter.writeElement(owner, ci.getOwnerTxt());
		xmlWriter.writeElement(new XmlElement("groundspeak", "type"), ci.getTypeTxt());
		xmlWriter.writeElement(new XmlElement("groundspeak", "container"), ci.getSizeTxt());

		// attributes
		xmlWriter.startElement("groundspeak", "attributes");
		for (DetailItem di : ci.getAttributes()) {
			xmlWriter.writeElement(new XmlElement("groundspeak", "attribute").addAttribute("id", di.getId()).addAttribute("cpImg", di.getImgSrc()),
					di.getPopis());
		}
		xmlWriter.endElement();

		// Removes ".0" from the number's text, e.g. 2.0 becomes "2" while 1.5 stays "1.5".
		xmlWriter.writeElement("groundspeak", "difficulty", ("" + ci.getDifficulty()).replaceAll("\\.0", ""));
		xmlWriter.writeElement("groundspeak", "terrain", ("" + ci.getTerrain()).replaceAll("\\.0", ""));
		xmlWriter.writeElement("groundspeak", "country", "" + ci.getCountryTxt());
		xmlWriter.writeElement("groundspeak", "state", ci.getStateTxt());

		// With settings on, the text goes through getOptionalText; otherwise the stored text is
		// written unchanged.
		String text = useOutputSettings ? getOptionalText(ci.getDescShort()) : ci.getDescShort();
		xmlWriter.writeElement(new XmlElement("groundspeak", "short_description").addAttribute("html", "True"), text);

		text = useOutputSettings ? getOptionalText(ci.getDescLong()) : ci.getDescLong();
		xmlWriter.writeElement(new XmlElement("groundspeak", "long_description").addAttribute("html", "True"), text);

		text = useOutputSettings ? getOptionalText(ci.getHint()) : ci.getHint();
		xmlWriter.writeElement(new XmlElement("groundspeak", "encoded_hints"), text);

		// logs
		xmlWriter.startElement("groundspeak", "logs");
		// There is no limit without settings. With settings, the limit is 0 when logs are switched
		// off and the configured count otherwise.
		int maxLogs = Integer.MAX_VALUE;
		if (useOutputSettings) {
			maxLogs = outputSettings.isZobrazLogy() ? outputSettings.getPocetLogov() : 0;
		}
		int ln = 0;
		for (LogItem li : ci.getLogs()) {
			// ln is incremented before the comparison, so the first maxLogs logs always pass. For
			// example, with maxLogs 2, logs 3 and later either end the loop or, with
			// allwaysMyLogs, are written only when their author equals the logged user. A limit of
			// 0 therefore leaves only the user's own logs.
			if (++ln > maxLogs) {
				if (!allwaysMyLogs) {
					break;
				} else {
					if (!li.getKtoTxt().equals(CachePrinter.getLoggedUser())) {
						continue;
					}
				}
			}
			XmlElement log = new XmlElement("groundspeak", "log");

			log.addAttribute("id", li.getId());
			if (li.getTypSrc() != null) {
				log.addAttribute("cpTypeImg", li.getTypSrc());
			}
			xmlWriter.startElement(log);

			xmlWriter.writeElement("groundspeak", "date", dateFormat.format(li.getDatum()));
			xmlWriter.writeElement(new XmlElement("groundspeak", "type"), "" + li.getTypTxt());

			XmlElement finder = new XmlElement("groundspeak", "finder");
			if (li.getKtoGUID() != null) {
				finder.addAttribute("guid", li.getKtoGUID());
			}
			// cpTotalFound is added only for a count of zero or more.
			if (li.getNajdenychInt() >= 0) {
				finder.addAttribute("cpTotalFound", li.getNajdenychInt());
			}
			xmlWriter.writeElement(finder, li.getKtoTxt());
			text = useOutputSettings ? getLogText(li.getTextTxt()) : li.getTextTxt();
			// encoded is True only when the log is marked with isKryptovat.
			xmlWriter.writeElement(new XmlElement("groundspeak", "text").addAttribute("encoded", li.isKryptovat() ? "True" : "False"), text);

			xmlWriter.endElement();
		}

		xmlWriter.endElement();

		// travel bugs
		xmlWriter.startElement("groundspeak", "travelbugs");
		for (TravelBugItem tbi : ci.getTravelBugy()) {
			// A travel bug with no name is left out entirely, including its guid and image.
			if (tbi.getMeno() == null)
				continue;

			XmlElement tbe = new XmlElement("groundspeak", "travelbug");
			if (tbi.getGUID() != null) {
				tbe.addAttribute("guid", tbi.getGUID());
			}
			if (tbi.getImgSrc() != null) {
				tbe.addAttribute("cpImg", tbi.getImgSrc());
			}
			xmlWriter.startElement(tbe);
			xmlWriter.writeElement("groundspeak", "name", tbi.getMeno());
			xmlWriter.endElement();
		}
		xmlWriter.endElement();

		// Unlike encoded_hints, HintRev always goes through getOptionalText whatever
		// useOutputSettings is set to, and is then reverted.
		xmlWriter.writeElement("cp", "HintRev", revertTxt(getOptionalText(ci.getHint())));

		xmlWriter.writeElement("cp", "Errors", ci.getErrorTxt());

		// additional waypoints
		xmlWriter.startElement("cp", "AdditionalWaypoints");
		for (AdditionalWaypointItem awi : ci.getAdditionalWaypoints()) {
			xmlWriter.startElement(new XmlElement("cp", "AdditionalWaypoint").addAttribute("latit", awi.getLatit()).addAttribute("longtit", awi.getLongit())
					.addAttribute("WID", awi.getWID()));

			xmlWriter.writeElement(new XmlElement("cp", "Available").addAttribute("img", awi.getAvailableImgSrc()), awi.getAvailableText());
			xmlWriter.writeElement(new XmlElement("cp", "Type").addAttribute("img", awi.getTypeImgSrc()), awi.getTypeText());
			xmlWriter.writeElement(new XmlElement("cp", "Name").addAttribute("lookup", awi.getLookupStr()).addAttribute("prefix", awi.getPrefixStr()),
					awi.getNameStr());
			xmlWriter.writeElement("cp", "Note", awi.getNoteStr());
			xmlWriter.endElement();
		}
		xmlWriter.endElement();

		// images
		xmlWriter.startElement("cp", "Images");
		for (Iterator photoIterator = ci.getPhotos().iterator(); photoIterator.hasNext();) {
			// Every element of getPhotos must be an ImageCacheItem; any other type makes this cast
			// throw a ClassCastException.
			ImageItem ii = (ImageCacheItem) photoIterator.next();
			xmlWriter.startElement(new XmlElement("cp", "Image").addAttribute("IID", ii.getIID()));
			xmlWriter.writeElement("cp", "Name", ii.getMeno());
			xmlWriter.writeElement("cp", "Note", ii.getPopis());
			xmlWriter.endElement();
		}
		xmlWriter.endElement();

		// Closes the groundspeak:cache element opened above; the enclosing wpt is closed by
		// generateCaches.
		xmlWriter.endElement();
	}
}
