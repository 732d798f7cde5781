/*
 * Renders cached geocaches as plain text in which every line starts with "* ", and writes each
 * cache's sections straight to the given Writer. A cache with a parse error is skipped; every
 * other cache is loaded, written section by section and then unloaded. Each section helper builds
 * its own StringBuffer. Free text passes through upravTextPreTxt, while outputSettings decides
 * whether attributes are shown and how many logs are written.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.DetailItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;

public class OutputMakerReadManiac extends OutputMaker {
	private static final long serialVersionUID = 1L;

	private boolean useOutputSettings = true;

	public void setUseOutputSettings(boolean use) {
		this.useOutputSettings = use;
	}

	/**
	 * The pattern comes from the localized message key DATE_FORMAT, and this single static
	 * instance is shared by all instances.
	 */
	public static SimpleDateFormat userDateFormat = new SimpleDateFormat(CPMessages.getString("DATE_FORMAT"));

	public OutputMakerReadManiac(LinkedList<CacheItemCached> _caches, OutputSettings _outputSettings) {
		super(_caches, _outputSettings);
	}

	public String getFileExtension() {
		return "zip";
	}

	public void generate(Writer w) throws IOException {
		// Writes all four sections for every cache.
		generate(w, true, true, true, true);
	}

	/**
	 * The flags only switch sections on or off. The order per cache is fixed as info,
	 * descriptions, hints and logs, so all of one cache's text is written together before the next
	 * cache starts.
	 */
	public void generate(Writer w, boolean info, boolean desc, boolean hints, boolean logs) throws IOException {
		for (CacheItemCached ci : caches) {
			// The check comes before load(), so a cache with a parse error is never loaded or
			// unloaded here.
			if (ci.wasParseError())
				continue;

			ci.load();

			if (info)
				w.write(generateCacheInfo(ci.getItem()).toString());

			if (desc)
				w.write(generateDescdriptions(ci.getItem()).toString());

			if (hints)
				w.write(generateHints(ci.getItem()).toString());

			if (logs)
				w.write(generateLogs(ci.getItem()).toString());

			ci.unload();
		}
	}

	/**
	 * Builds the header lines. The hidden date is appended in parentheses and the size after " /
	 * " only when they are non-null. The rating line joins both numbers, e.g. difficulty 1.5 and
	 * terrain 2 give "* 1.5 / 2.0" if they are doubles.
	 */
	private StringBuffer generateCacheInfo(Geocache ci) {
		StringBuffer sb = new StringBuffer();
		sb.append("* " + ci.getWptTxt() + "\n");
		sb.append("* " + upravTextPreTxt(ci.getMenoCacheTxt()) + "\n");
		sb.append("* " + upravTextPreTxt(ci.getSuradniceTxtNice()) + "\n");
		sb.append("* " + CPMessages.getString("OUT_Owner") + ": " + upravTextPreTxt(ci.getOwnerTxt()));
		if ((ci.getHiddenTxt() != null))
			sb.append(" (" + ci.getHiddenTxt() + ")");
		sb.append("\n");

		sb.append("* " + upravTextPreTxt(ci.getTypeTxt()));
		if ((ci.getSizeTxt() != null))
			sb.append(" /  " + upravTextPreTxt(ci.getSizeTxt()));
		sb.append("\n");

		sb.append("* " + ci.getDifficulty() + " / " + ci.getTerrain() + "\n");

		// An attribute line is written only when settings do not suppress attributes and the cache
		// has at least one. Each attribute's HTML output is converted, &nbsp; is turned into a
		// space, and the pieces are joined with no separator.
		if (!outputSettings.isAttributyNie() && !ci.getAttributes().isEmpty()) {
			sb.append("* ");
			for (DetailItem detail : ci.getAttributes()) {
				sb.append(upravTextPreTxt(detail.getHtmlOutput(false)).replaceAll("&nbsp;", " "));
			}
			sb.append("\n");
		}

		return sb;
	}

	private StringBuffer generateDescdriptions(Geocache ci) {
		StringBuffer sb = new StringBuffer();
		appendOptionalText(sb, ci.getErrorTxt(), "errorDesc");
		appendOptionalText(sb, ci.getDescShort(), "shortDesc");
		appendOptionalText(sb, ci.getDescLong(), "longDesc");
		return sb;
	}

	private StringBuffer generateHints(Geocache ci) {
		StringBuffer sb = new StringBuffer();
		appendOptionalText(sb, ci.getHint(), "hints");
		return sb;
	}

	private StringBuffer generateLogs(Geocache ci) {
		StringBuffer sb = new StringBuffer();
		// Logs appear only when they are enabled and the count is positive. The first min(log
		// count, maxLogs) logs are written in list order, e.g. 10 logs with maxLogs 3 write
		// indices 0, 1 and 2.
		int maxLogs = outputSettings.getPocetLogov();
		if (outputSettings.isZobrazLogy() && maxLogs > 0) {
			for (int i = 0; (i < ci.getLogs().size()) && (i < maxLogs); i++) {
				appendLog(sb, ci.getLogs().get(i), ci, i == 0);
			}
		}
		return sb;
	}

	@SuppressWarnings("unused")
	private void generateAdditionalWaypoints(StringBuffer sb, Geocache ci) {
		if (ci.getAdditionalWaypoints().isEmpty())
			return;

		sb.append("<!-- Additional Waypoints -->\n");
		sb.append("\t\t\t<table class='additionalWaypoints' cellspacing=0 cellpadding=0>");

		for (AdditionalWaypointItem awi : ci.getAdditionalWaypoints()) {
			sb.append("\n\t\t\t<tr>");
			sb.append("<td class='additionalWaypoint'>" + awi.getAvailableImg() + "</td>");
			sb.append("<td class='additionalWaypoint' style='border-right:solid 0px black;'>" + awi.getTypeImg() + "</td>");
			sb.append("<td class='additionalWaypoint'>" + awi.getTypeText() + "</td>");
			sb.append("<td class='additionalWaypoint awPrefix'>" + awi.getPrefixStr() + "</td>");
			sb.append("<td class='additionalWaypoint'>" + awi.getLookupStr() + "</td>");
			sb.append("<td class='additionalWaypoint awName'>" + awi.getNameStr() + "</td>");
			sb.append("<td class='additionalWaypoint awCoords'>" + awi.getCoordStr() + "</td>");
			sb.append("<td class='additionalWaypoint'>" + awi.getNoteStr() + "&nbsp;</td>");
			sb.append("</tr>");
		}
	}

	/**
	 * Null or whitespace-only text adds nothing, not even the separator line. Only the class name
	 * "hints" changes the output: that text is first reverted and then prefixed with a localized
	 * hint heading line. Other names only label the call.
	 */
	private void appendOptionalText(StringBuffer sb, String str, String classN) {
		if ((str != null) && (str.trim().length() > 0)) {
			sb.append("* - - - - -\n");
			if ("hints".equals(classN)) {
				str = revertTxt(str);
				str = "* " + CPMessages.getString("OUT_Hint") + ":\n" + str;
			}
			writeOptionalText(sb, upravTextPreTxt(str), true);
			sb.append("\n");
		}
	}

	/**
	 * A null log is skipped. Otherwise the output is a header with the log type, then the
	 * formatted date and author, with the found count in parentheses only when it is non-blank,
	 * and finally the text written through writeLogText.
	 */
	private void appendLog(StringBuffer sb, LogItem li, Geocache ci, boolean first) {
		if (li != null) {
			sb.append("* > LOG [" + li.getTypTxt() + "]\n");
			
			String datum = formatDate(li.getDatum());
			sb.append("* | " + datum + ": " + li.getKtoTxt() + "");
			if ((li.getNajdenychTxt() != null) && (li.getNajdenychTxt().trim().length() > 0)) {
				sb.append(" (" + li.getNajdenychTxt() + ")");
			}
			sb.append("\n");

			sb.append("* | ");
			writeLogText(sb, upravTextPreTxt(li.getTextTxt()));
			sb.append("\n");
		}
	}

}
