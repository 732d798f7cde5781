/*
 * Generates the CSV export of the three test caches with default settings. It reads the output
 * back with CsvReader and checks the quoted header and selected columns of each row in file order.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Test;

import com.csvreader.CsvReader;

import sk.selvanor.cacheprinter.input.TestCaches;

public class OutputMakerCsvTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void writesAQuotedRowPerCache() throws Exception {
        // Called with no pairs, the scratch node stays empty, so every export option takes its
        // default.
        TestCaches.scratchSettings();
        StringWriter w = new StringWriter();
        new OutputMakerCsv(TestCaches.read(), new OutputSettings()).generate(w);
        // Header fields are quoted and separated by semicolons.
        assertTrue(w.toString().startsWith("\"WPT\";\"Name\";"));

        // The reader's delimiter must match the writer's ';', or each row would read as one field.
        CsvReader r = new CsvReader(new StringReader(w.toString()), ';');
        r.readHeaders();
        assertTrue(r.readRecord());
        assertEquals("GC1AB23", r.get("WPT"));
        assertEquals("Hradná skrýša", r.get("Name"));
        // Latitude is written in decimal degrees with seven decimals.
        assertEquals("48.1421165", r.get("Lat"));
        assertEquals("Traditional Cache", r.get("Type"));
        assertEquals("Ján Novák", r.get("Owner"));
        assertEquals("Slovakia", r.get("Country"));
        assertEquals("pod kamenom", r.get("Hint"));
        assertTrue(r.readRecord());
        assertEquals("GC2CD45", r.get("WPT"));
        assertEquals("3.5", r.get("Terrain"));
        assertTrue(r.readRecord());
        assertEquals("GC3EF67", r.get("WPT"));
        // Exactly three data rows follow the header, one per cache.
        assertFalse(r.readRecord());
    }
}
