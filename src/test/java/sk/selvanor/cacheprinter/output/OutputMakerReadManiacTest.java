/*
 * Builds a zip the way the ReadManiac export does, with two passes over the caches into DESC/ and
 * LOGS/ entries written through an ISO-8859-2 writer. It then reads the zip back and checks the
 * entry names, and that description text and log text land in separate entries.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public class OutputMakerReadManiacTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void zipHoldsDescAndLogsEntriesInIso88592() throws Exception {
        TestCaches.scratchSettings();
        // The same list feeds both passes, and the maker is reused for every entry.
        LinkedList<CacheItemCached> caches = TestCaches.read();
        OutputMakerReadManiac omrm = new OutputMakerReadManiac(caches, new OutputSettings());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zouts = new ZipOutputStream(zip);
        // the two passes of Output's ReadManiacDialog (its saveDir needs a dialog, so it is redone here)
        for (String prefix : new String[] { "DESC/", "LOGS/" }) {
            for (CacheItemCached cic : caches) {
                // Accents are stripped and spaces become '-'. For example, "Hradná skrýša" gives
                // the entry name GC1AB23_Hradna-skrysa.txt.
                String name = CharacterHelper.precDiaktitiku(cic.getMenoListTxt()).replaceAll(" ", "-");
                zouts.putNextEntry(new ZipEntry(prefix + cic.getWptTxt() + "_" + name + ".txt"));
                // The current cache must be set before each generate, because the maker is reused
                // for every entry.
                omrm.setCache(cic);
                // A fresh writer is made per entry and only flushed. Closing it would also close
                // the zip stream.
                Writer w = new OutputStreamWriter(zouts, "ISO8859_2");
                // The third flag is true only in the DESC pass and the fifth only in the LOGS
                // pass. The second and fourth are true in both.
                omrm.generate(w, true, prefix.equals("DESC/"), true, prefix.equals("LOGS/"));
                w.flush();
                // The writer is flushed before closeEntry, so its buffered bytes land in this
                // entry and not the next.
                zouts.closeEntry();
            }
        }
        zouts.close();

        List<String> names = new ArrayList<String>();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        String desc = null, logs = null;
        for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
            names.add(e.getName());
            // ISO-8859-2 is the same charset Java also accepts as ISO8859_2, so the text decodes
            // as written.
            String text = new String(zin.readAllBytes(), "ISO-8859-2");
            if (e.getName().equals("DESC/GC1AB23_Hradna-skrysa.txt")) desc = text;
            if (e.getName().equals("LOGS/GC1AB23_Hradna-skrysa.txt")) logs = text;
        }
        // Three caches times two folders give six entries.
        assertEquals(6, names.size());
        assertTrue(names.toString(), names.contains("LOGS/GC2CD45_The-Old-Mill.txt"));
        // The description starts with one "* " line for the code and one for the name, ended by
        // '\n'.
        assertTrue(desc.startsWith("* GC1AB23\n* Hradná skrýša\n"));
        assertTrue(desc.contains("Skrýša leží pod hradbami."));
        // A log sentence appears only in the LOGS entry, and the description text appears only in
        // the DESC entry.
        assertFalse(desc.contains("Rýchlo nájdená"));
        assertTrue(logs.contains("* | Rýchlo nájdená, ďakujem."));
        assertFalse(logs.contains("Skrýša leží pod hradbami."));
    }
}
