/*
 * Writes the cache list as CSV: a header row and then one row per cache, with ';' as the
 * separator, every field quoted and embedded quotes doubled. generate loads each cache item only
 * while its fields are written and then unloads it, skipping any cache that failed to parse.
 * generateCache must write its sixteen fields in the header's column order.
 */
package sk.selvanor.cacheprinter.output;

import com.csvreader.CsvWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public class OutputMakerCsv extends OutputMaker
{
    
	private static final long serialVersionUID = 1L;

	public OutputMakerCsv(LinkedList<CacheItemCached> _caches, OutputSettings _outputSettings)
    {
        super(_caches, _outputSettings);
    }

    public String getFileExtension()
    {
        return "csv";
    }

    public static boolean CUSTOM_ICONS=false;

    public void generate(Writer w) throws IOException
    {
        try
        {
            
            CsvWriter writer=new CsvWriter(w,';');
            writer.setTextQualifier('"');
            writer.setEscapeMode(CsvWriter.ESCAPE_MODE_DOUBLED);
            writer.setForceQualifier(true);
            
            //write header
            writer.writeRecord(    "WPT,Name,Coords,Lat,Lon,Type,Size,Difficulty,Terrain,Owner,Owner GUID,Hidden,Last Found,Found,Country,Hint".split(","));
            
            for (CacheItemCached ciCached: caches)
            {
                // A cache that failed to parse gives no row at all, not an empty one.
                if( ciCached.wasParseError())
                    continue;
                ciCached.load();
                generateCache(ciCached.getItem(), writer);
                ciCached.unload();
                writer.endRecord();
            }
            
            writer.close();
            
        }
        catch (IOException e)
        {
            throw new IOException(e.getMessage());
        }
    }
    
    private void generateCache(Geocache ci, CsvWriter writer) throws IOException
    {
        writer.write(upravText(ci.getWptTxt()));
        writer.write(upravText(ci.getMenoCacheTxt()));
        writer.write(ci.getSuradniceTxtNice());
        // A null Locale means no localisation, so the separator is always '.', with seven
        // decimals, for example "48.1234567".
        writer.write(String.format((Locale)null, "%.7f", ci.getLat()));
        writer.write(String.format((Locale)null, "%.7f", ci.getLon()));
        writer.write(upravText(ci.getTypeTxt()));
        writer.write(upravText(ci.getSizeTxt()));
        writer.write(""+ci.getDifficulty());
        writer.write(""+ci.getTerrain());
        writer.write(upravText(ci.getOwnerTxt()));
        writer.write(ci.getOwnerGUID());
        writer.write(formatDate(ci.getHidden()));
        // "Last Found" gets getNaposledyZLogov with null, while "Found" gets the same call with
        // the logged-in user; a missing date is written as an empty field.
        writer.write(formatDate(ci.getNaposledyZLogov(null)));
        Date mnouNajdena=ci.getNaposledyZLogov(CachePrinter.getLoggedUser());
        writer.write( mnouNajdena == null ? "" : formatDate(mnouNajdena));
        writer.write(upravText(ci.getCountryTxt()));
        writer.write(upravText(ci.getHint()));

    }
    
    /**
     * Used only on free-text fields; coordinates, numbers, dates and the owner GUID are written as
     * they are.
     */
    public String upravText(String text)
    {
        return CharacterHelper.convertHTMLEntities(text);
    }

}
