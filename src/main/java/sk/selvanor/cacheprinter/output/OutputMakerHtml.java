/*
 * Renders the cached geocache items as one HTML page: generate writes the html element, a head
 * whose style sheet takes its point sizes and page-break rule from outputSettings, then the body.
 * The body holds an optional summary table with two rows per cache, then one detail table per
 * cache, built into a StringBuffer by generateCache and its helpers. Each item is loaded before
 * its fields are read and unloaded afterwards, and items flagged with a parse error are skipped in
 * both passes. setTitle and setCustomProperties only take effect if called before generate.
 */
package sk.selvanor.cacheprinter.output;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import sk.selvanor.cacheprinter.items.AdditionalWaypointItem;
import sk.selvanor.cacheprinter.items.DetailItem;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.ImageCacheItem;
import sk.selvanor.cacheprinter.items.LogItem;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;

public class OutputMakerHtml extends OutputMaker {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so every instance shares one formatter; its pattern comes from the message bundle
	 * key DATE_FORMAT, and only the last-logs icon strip uses it, while other dates go through
	 * OutputMaker.formatDate.
	 */
	public static SimpleDateFormat userDateFormat = new SimpleDateFormat(
			CPMessages.getString("DATE_FORMAT")); 
	

	public OutputMakerHtml(LinkedList<CacheItemCached> _caches, OutputSettings _outputSettings) {
		super(_caches, _outputSettings);
		
	}
	
	
	/**
	 * Written as is into the title element of the head.
	 */
	private String title = "Skrýšotlač";
	public void setTitle(String title) {
		this.title =title;
	}
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Null means no override and the outputSettings value is used; setCustomProperties sets both
	 * together, and once set they cannot be put back to null.
	 */
	private Integer customFontSize = null;
	private Boolean customShowList = null;
	public void setCustomProperties(int fontSize, boolean showList) {
		customFontSize = fontSize;
		customShowList = showList;
	}
	
	@Override
	public String getFileExtension() {
		return "html";
	}
	
	/**
	 * Declares UTF-8 to the browser, so the text sent to the Writer should be encoded as UTF-8 for
	 * accented strings to display correctly.
	 */
	public final static String META_CONTENT_TYPE = "<meta http-equiv='content-type' content='text/html; charset=UTF-8'>";

	/**
	 * The head must precede the body; the Writer belongs to the caller and is neither flushed nor
	 * closed here.
	 */
	@Override
	public void generate(Writer w) throws IOException {
		w.write("<html>\n\n");
		
		generateHead(w);
		
		generateBody(w);
		
		w.write("</html>");
	}
	
	private void generateHead(Writer w) throws IOException {
		int bodyTSize = outputSettings.getVelkostPisma();
		if(customFontSize != null) bodyTSize = customFontSize;
		
		// Derived sizes are truncated by the int cast, e.g. a body size of 10 gives a cache name
		// of 17pt (17.5) and footer links of 7pt (7.5), and 9 gives 15pt and 6pt.
		int cnTSize = (int) (bodyTSize * 1.75);
		int exinfTSize = (int) (bodyTSize * 0.75);
		// The same page-break-after value goes on both the summary table and each cache table, so
		// with the per-page setting every cache starts on a new printed page.
		String pbaCT = "auto";
		if (outputSettings.isKazdaCacheNaNovejStrane()) {
			pbaCT = "always";
		}
		
		w.write("<head>\n");
		w.write(META_CONTENT_TYPE+"\n");
		w.write("<meta name='generator' content='Skrýšotlač'>\n");
		w.write("<meta name='author' content='author.example'>\n");
		w.write("<title>"+title+"</title>\n");
		w.write("\n<style>\n");
		w.write("body {}\n");
		w.write("table.cachelist {font-size:"+bodyTSize+"pt; border: solid 1px #000000; page-break-after:"+pbaCT+"; }\n");
		w.write(".cachelist td { border: solid 1px #999999; border-top:0px; border-left:0px; }"+"\n");
		w.write(".cachelistHref {color:#000000; font-weight:bold; }\n");
		w.write(".cacheTable {font-size:"+bodyTSize+"pt; padding:3px; border-width:2px; border-style:solid; border-color:black; page-break-after:"+pbaCT+"; }\n");
		w.write("table.PBIA {page-break-inside:avoid; padding:0px; border-width:0px;}\n");
		w.write(".cacheHeader {font-family:Arial;}\n");
		w.write("td.cacheHeader {}\n");
		w.write("td.cacheHeader span {font-weight:bold; }\n");
		w.write(".cacheName {font-size:"+(cnTSize)+"pt;}\n");
		w.write(".cacheCoords {font-family:monospace,courier;}\n");
		w.write(".cacheWpt {color: black; text-decoration:none;}\n");
		w.write(".cacheWpt:hover {text-decoration:underline;}\n");
		w.write("table.additionalWaypoints {border: solid 1px black;}\n");
		w.write("td.additionalWaypoint {" +
				"padding: 1px 2px; " +
				"border-right: solid 1px #666666;" +
				"border-bottom: solid 1px #666666" +
				"}\n");
		w.write(".awName {font-weight:bold;}\n");
		w.write(".awPrefix {font-weight:bold;}\n");
		w.write(".awCoords {font-family:monospace,courier;}\n");
		w.write(".errorDesc {color:red; font-weight:bold;}\n");
		w.write(".logHeader {}\n");
		w.write(".logDate {font-style:italic;}\n");
		w.write(".logOwner {font-weight:bold;}\n");
		w.write(".logText {}\n");
		w.write(".exinf {color: black; font-size:"+exinfTSize+"pt; font-family:Arial; text-decoration:none;}\n");
		w.write(".exinf:hover {text-decoration:underline;}\n");
		w.write("</style>\n\n");
		w.write("</head>\n\n");
	}
	
	private void generateBody(Writer w) throws IOException {
		w.write("<body>\n");
		
		// The summary is printed only when the setting allows it and no custom override has
		// switched it off; a null override defers to the setting.
		if (outputSettings.isTlacZoznamSkrys() && (customShowList == null || customShowList == true)) generateCacheList(w);
		if (outputSettings.isTlacDetailSkrys()) {
			for (CacheItemCached ci : caches) {
				// Skipping before load means items that failed to parse are never loaded; load
				// must come before getItem and unload afterwards.
				if (ci.wasParseError()) continue;
				ci.load();
				w.write( generateCache(ci.getItem()).toString() );
				ci.unload();
			}
		}
		
		w.write("</body>\n\n");
	}
			
	private void generateCacheList(Writer w) throws IOException {
		w.write("\n<!-- ***** **** *** *** *  CACHE LIST  * ** *** ***** ***** -->\n");
		w.write("\t<table class='cachelist' cellspacing=0 cellpadding=2 border=0>\n");
				
		for (CacheItemCached ci : caches) {
			if (ci.wasParseError()) continue;
			ci.load();
			
			w.write("\t<tr>");
			
			// Each cache takes two summary rows: cells with rowspan 2 span both, and the second
			// row fills only the gaps under type/size and under the author.
			w.write("<td valign='top' rowspan='2'>"+ci.getWptTxt()+"</td>");
			w.write("<td valign='top' rowspan='2'><a href='#"+ci.getWptTxt()+"' class='cachelistHref'>"+
					ci.getMenoCacheTxt()+"</a></td>");
			
			String imgTyp = "<img src='"+ci.getTypSrc()+"' alt='' title='' height='18' align='left' >";
			w.write("<td valign='top'>"+imgTyp+"&nbsp;"+ci.getTypSkratenyTxt()+"</td>");
			
			w.write("<td valign='top'>"+ci.getVelkostImgSmall()+"&nbsp;"+ci.getVelkostTxt()+"</td>");
			
			w.write("<td valign='top' rowspan='2'>"+
					ci.getNarocnostHladanie()+"/"+ci.getNarocnostTeren()+"</td>");
			
			// After this cell, the coordinates cell reshapes the text with three regexes, e.g.
			// "N48 08.123 E017 06.456" becomes "N 48 08.123", then "N 48 08.123<br />E017 06.456",
			// then "N&nbsp;48&nbsp;08.123<br />E017&nbsp;06.456"; any N or S letter gets a space
			// added after it.
			w.write("<td valign='top' rowspan='1'>"+ci.getAutorTxt()+"</td>");
			// latitude and longitude on separate lines, without wrapping inside them
			w.write("<td class='cacheCoords' valign='top' rowspan='2'>"+
					ci.getSuradniceTxtNice().
					replaceAll("([NS])", "$1 ").
					replaceAll(" ([EW])", "<br />$1").
					replaceAll(" ([0-9])", "&nbsp;$1")+
					"</td>");
			
			
			w.write("\n\t<tr>");
			
			// Without a last-found date an empty spanning cell is still written so the second row
			// keeps the same column layout.
			if(ci.getNaposledyZLogov() != null)
				w.write("<td valign='top' colspan='2'>"+
					"<img src='http://www.geocaching.com/images/icons/icon_smile.gif' align='absmiddle' alt='' />&nbsp;"
					+OutputMaker.formatDate(ci.getNaposledyZLogov())+"</td>");
			else
				w.write("<td valign='top' colspan='2'>&nbsp;</td>");
			
			// Placed date sits in the second row under the author cell.
			w.write("<td valign='top'>"+ OutputMaker.formatDate(ci.getZalozena())+"</td>");
			
			w.write("</tr>\n");
			w.write("</tr>\n");
			
			// Hint and note rows use one label cell plus a cell spanning 7 columns.
			if (outputSettings.isZoznamSkrysPomocka()) {
				String hint = 
					revertTxt(ci.getNapovedaTxt());
				// A null or blank hint is replaced so the row keeps its height.
				if (hint == null || hint.trim().length()==0) hint = "&nbsp";
				w.write("<tr><td align='right' valign='top'><i>"+
						CPMessages.getString("OUT_Hint_SHORT")+
						"</i>:</td><td colspan='7'>"+hint+"</td></tr>");
			}
			// The note cell is left empty.
			if (outputSettings.isZoznamSkrysPoznamka()) {
				w.write("<tr><td align='right'><i>"+CPMessages.getString("OUT_Note")+
						"</i>:</td><td colspan='7'>&nbsp;</td></tr>");
			}
			
			ci.unload();
		}
		w.write("\t</table><br />");
		w.write("\n<!-- END CACHE LIST -->\n\n");
	}
	
	/**
	 * Builds one cache's detail table: a header row with two cells (left: size and type images,
	 * name, coordinates, waypoint link; right: owner, hidden date, type, size, difficulty,
	 * terrain, attributes), then optional full-width rows, then a closing link row.
	 */
	private StringBuffer generateCache(Geocache ci) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<!-- --------------------------------------------------------------------------------  -->\n\n");
		sb.append("<!-- CACHE ***** **** *** *** *  "+ci.getMenoCacheTxt()+" ["+ci.getWptTxt()+"]  * ** *** ***** ***** -->\n");
		// The named anchor is the target of the summary table's name links.
		sb.append("\t<a name='"+ci.getWptTxt()+"'></a>\n");
		sb.append("\t<table id='table_"+ci.getWptTxt()+"' class='cacheTable' width='100%'>\n");
		sb.append("\t\t<tr>\n");
		
		sb.append("\t\t\t<td align='left' class='cacheHeader'>\n");
		sb.append("<table class='PBIA'><tr><td>");
		sb.append( ci.getSizeImg(30, "center"));
		sb.append( ci.getTypeImg() );
		sb.append( "<span class='cacheName'>"+ci.getMenoCacheTxt()+"</span>" );
		sb.append( "<br><span class='cacheCoords'>"+NBSP(ci.getSuradniceTxtNice() )+"</span>" );
		sb.append( "<br><span class='cacheWpt'>["+
				"<a href='"+ci.getUrlByWpt()+"' title='"+ci.getUrlByWpt()+"'  target='_blank' class='cacheWpt'>"+
				ci.getWptTxt()+"</a>]</span>" );
		sb.append( "</td></tr></table>" );
		sb.append("\t\t\t</td>\n");
		
		sb.append("\t\t\t<td align='right' class='cacheHeader'>\n");
		sb.append("\t\t\t"+CPMessages.getString("OUT_Owner")+": <span class='cacheOwner'>"+ci.getOwnerTxt()+"</span>\n");
		if (ci.getHiddenTxt() != null) 
			sb.append("\t\t\t&nbsp;|&nbsp;"+CPMessages.getString("OUT_Hidden")+": <span class='cacheHidden'>"+ci.getHiddenTxt()+"</span>\n");
		sb.append("\t\t\t<br>"+CPMessages.getString("OUT_Type")+": <span class='cacheType'>"+ci.getTypeTxt()+"</span>\n");
		if (ci.getSizeTxt() != null) 
			sb.append("\t\t\t&nbsp;|&nbsp;"+CPMessages.getString("OUT_Size")+": <span class='cacheSize'>"+ci.getSizeTxt()+"</span>\n");
		sb.append("\t\t\t<br>"+CPMessages.getString("OUT_Difficulty")+": <span class='cacheDifO'>"+ci.getDifficulty()+"</span> /5");
		sb.append("\t\t\t&nbsp;|&nbsp;"+CPMessages.getString("OUT_Terrain")+": <span class='cacheDifT'>"+ci.getTerrain()+"</span> /5\n");
		// Attributes are omitted when the setting turns them off or the cache has none; the image
		// flag is passed through to each item's own HTML output.
		if (!outputSettings.isAttributyNie() && !ci.getAttributes().isEmpty()) {
			sb.append("\t\t\t<br />");
			
			for (DetailItem detail : ci.getAttributes())
				sb.append(detail.getHtmlOutput(outputSettings.isAttributyImg()));
			
			sb.append("\n");
		}
		sb.append("\t\t\t</td>\n");
		
		sb.append("\t\t</tr>\n");
		
		if (outputSettings.isZobrazIkonyPoslednychLogov()) appendLastLogsIcons(sb, ci);
		
		if (outputSettings.isZobrazAdditionalWaypoints()) generateAdditionalWaypoints(sb, ci);
		
		// Row order is error text, short description, long description, then hint;
		// appendOptionalText drops any that are null or blank.
		appendOptionalText(sb, ci.getErrorTxt(), "errorDesc");
		
		appendOptionalText(sb, ci.getDescShort(), "shortDesc");
		
		appendOptionalText(sb, ci.getDescLong(), "longDesc");
		
		//====== HINTS =========
		appendOptionalText(sb, ci.getHint(), "hints");
		
		//====== IMAGES =========
		if (outputSettings.isZobrazitObrazkyKuSkrysi()) {
			sb.append("<!-- Photos -->\n");
			sb.append("\t\t<tr>\n");
			sb.append("\t\t\t<td colspan='2' class='cachePhotos'>\n");
	        for (ImageCacheItem ii : ci.getPhotos()) {
	        	// A null image name is replaced with "image" on the item itself, so the change
	        	// persists in that item.
	        	if (ii.getMeno() == null) ii.setMeno("image");
	        	// Apostrophes are escaped because the alt and title values are wrapped in single
	        	// quotes.
	        	String meno = ii.getMeno().replaceAll("'","&apos;");
	        	sb.append("<img src='http://img.geocaching.com/cache/"+ii.getIID()+".jpg'"+
	        			" alt='"+meno+"'"+
						" title='"+meno+"' />"+
	            "\n");
	        }
			sb.append("\t\t\t</td>\n");
			sb.append("\t\t</tr>\n");
			sb.append("<!-- END Photos -->\n");
		}
		
		//====== LOGS =========
		int maxLogs = outputSettings.getPocetLogov();
		if (outputSettings.isZobrazLogy() && maxLogs>0) {
			sb.append("<!-- Logs -->\n");
			sb.append("\t\t<tr>\n");
			sb.append("\t\t\t<td colspan='2' class='cacheLogs'>\n");
			// Stops at whichever is smaller, e.g. maxLogs 5 with 3 logs writes 3 and with 8 logs
			// writes 5; only index 0 is marked first.
			for (int i=0; i<ci.getLogs().size() && i<maxLogs; i++)
				appendLog(sb, ci.getLogs().get(i), ci, (i==0));
			sb.append("\t\t\t</td>\n");
			sb.append("\t\t</tr>\n");
			sb.append("<!-- END Logs -->\n");
		}
		
		//====== EXTERNAL INFO =========
		sb.append("\t\t<tr>");
		sb.append("\t\t\t<td colspan='2' align='right' class='exinf'>");
		sb.append( "<a href='"+ci.getUrlByWpt()+"' title='"+ci.getUrlByWpt()+"'  target='_blank' class='cacheWpt'>"+
				ci.getMenoCacheTxt()+" ["+ci.getWptTxt()+"]</a>" );
		sb.append("\t\t\t</td>");
		sb.append("\t\t</tr>\n");
		
		sb.append("\t</table><br>\n");
		sb.append("<!-- END CACHE  -->\n\n");
		
		return sb;
	}
	
	/**
	 * Writes a full-width row listing each log's date and type icon.
	 */
	private void appendLastLogsIcons(StringBuffer sb, Geocache ci) {
		sb.append("<!-- Last Logs Icons -->\n");
		sb.append("\t\t<tr>\n");
		sb.append("\t\t\t<td colspan='2' class='lastLogsIcons'>\n");
        
		// At most 10 entries: the 11th iteration appends "..." and stops, so 12 logs give 10
		// entries plus "..." while exactly 10 give no ellipsis.
		int MAX_LAST_LOGS =10;
		int count = 0;
		for (LogItem li : ci.getLogs()) {
			if (++count > MAX_LAST_LOGS) {
				sb.append("...");
				break;
			}
			sb.append(userDateFormat.format(li.getDatum())+""+li.getTypImg(true)+" ");
		}
		
		sb.append("\n\t\t\t</td>\n");
		sb.append("\t\t</tr>\n");
		sb.append("<!-- END Last Logs Icons -->\n");
	}
	
	private void generateAdditionalWaypoints(StringBuffer sb, Geocache ci) {
		// With no additional waypoints, no row is added at all.
		if(ci.getAdditionalWaypoints().isEmpty()) return;
		
		sb.append("\t\t<tr>\n");
		sb.append("\t\t\t<td colspan='2' class='additionalWaypoints'>\n");
		sb.append("<!-- Additional Waypoints -->\n");
		sb.append("\t\t\t<table class='additionalWaypoints' cellspacing=0 cellpadding=0>");
		
		for (AdditionalWaypointItem awi : ci.getAdditionalWaypoints()) {
			sb.append("\n\t\t\t<tr>");
			
			sb.append("<td class='additionalWaypoint"+
				"'>"+awi.getAvailableImg()+"</td>");
			
			// The inline style removes the right border so the type icon and the type text cell
			// read as one column.
			sb.append("<td class='additionalWaypoint"+
					"' style='border-right:solid 0px black;'>"+
					awi.getTypeImg()+"</td>");
			
			sb.append("<td class='additionalWaypoint"+
				"'>"+awi.getTypeText()+"</td>");
		
			sb.append("<td class='additionalWaypoint"+
				" awPrefix"+
				"'>"+awi.getPrefixStr()+"</td>");
		
			sb.append("<td class='additionalWaypoint"+
				"'>"+awi.getLookupStr()+"</td>");
		
			sb.append("<td class='additionalWaypoint"+
				" awName"+
				"'>"+awi.getNameStr()+"</td>");
		
			sb.append("<td class='additionalWaypoint"+
				" awCoords"+
				"'>"+awi.getCoordStr()+"</td>");
		
			// A null note becomes empty text, and the trailing space entity keeps the cell from
			// collapsing.
			sb.append("<td class='additionalWaypoint"+
				"'>"+(awi.getNoteStr() != null ? awi.getNoteStr() : "")+"&nbsp;</td>");
		
			sb.append("</tr>");
		}
		
		sb.append("\n\t\t\t</table>");
		sb.append("\n<!-- END Additional Waypoints -->\n");
		sb.append("\t\t\t</td>\n");
		sb.append("\t\t</tr>\n");
	}
	
	/**
	 * classN serves both as the CSS class and as the HTML comment marker; only "hints" gets extra
	 * treatment, passing through revertTxt and gaining a label line.
	 */
	private void appendOptionalText(StringBuffer sb, String str, String classN) {
		if (str != null && str.trim().length()>0) {
			sb.append("\t\t<tr>\n");
			sb.append("\t\t\t<td colspan='2' class='"+classN+"'>\n");
			sb.append("<!-- "+classN+" -->\n");
			if ("hints".equals(classN)) {
				str = revertTxt(str);
				str = "<i>"+CPMessages.getString("OUT_Hint")+":</i><br>\n" + str;
			}
			
			writeOptionalText(sb, str);
			
			sb.append("\n<!-- END "+classN+" -->\n");
			sb.append("\t\t\t</td>\n");
			sb.append("\t\t</tr>\n");
		}
	}
	
	/**
	 * A null log is skipped silently; first suppresses the line break before the rule, so the
	 * first log starts right at the top of the cell.
	 */
	private void appendLog(StringBuffer sb, LogItem li, Geocache ci, boolean first) {
		if (li != null) {
			sb.append("\t<!-- log "+li.getKtoTxt()+" -->\n");
			String br = "<br>";
			if (first) br = "";
			sb.append("\t"+br+"<hr size='2' noshade='noshade'>");
			sb.append("<span class='logHeader'>");
			// When the log type has no image, the type text in brackets is shown instead.
			String typ = li.getTypImg();
			if (typ == null) {
				typ = "["+li.getTypTxt()+"] ";
			}
			sb.append(typ);
			String datum = OutputMaker.formatDate(li.getDatum());
			sb.append("<span class='logDate'>"+datum+"</span>");
			sb.append(": <span class='logOwner'>"+li.getKtoTxt()+"</span>");
			// The found count is appended only when it is non-blank.
			if (li.getNajdenychTxt() != null && li.getNajdenychTxt().trim().length() > 0) {
				sb.append(" ("+CPMessages.getString("OUT_Found")+": "+li.getNajdenychTxt()+")");
			}
			
			sb.append("</span>\n");
			
			sb.append("\t<br><span class='logText'>");
						
			writeLogText(sb, li.getTextTxt());
			
			sb.append("</span>\n");
		}
	}
}
