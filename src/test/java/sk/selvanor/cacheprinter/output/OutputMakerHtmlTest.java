/*
 * Checks the HTML export for a list link and a detail table per cache, texts from descriptions,
 * logs and waypoints, and language blocking. A second test checks that image tags are rewritten
 * one by one without swallowing the text between them.
 */
package sk.selvanor.cacheprinter.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.After;
import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;

public class OutputMakerHtmlTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void holdsTheListAndEveryCacheDetail() throws Exception {
        // English blocked in descriptions, not in logs
        TestCaches.scratchSettings("prefLang", "SK", "blockEnDesc", "true", "blockEnLogs", "false");
        StringWriter w = new StringWriter();
        new OutputMakerHtml(TestCaches.read(), new OutputSettings()).generate(w);
        String html = w.toString();

        assertTrue(html.contains("CACHE LIST"));
        for (String wpt : new String[] { "GC1AB23", "GC2CD45", "GC3EF67" }) {
            // The list anchor "#" + code and the detail table id "table_" + code must both exist
            // for every cache.
            assertTrue(wpt + " in the list", html.contains("<a href='#" + wpt + "' class='cachelistHref'>"));
            assertTrue(wpt + " detail", html.contains("<table id='table_" + wpt + "' class='cacheTable'"));
        }
        for (String text : new String[] { "Peter Sova", "Muggles everywhere.", "Kamil", "Parkovisko pod hradom",
                "Final Location", "Skrýša leží pod hradbami.", "Súradnice sú N 49° 03.ABC.",
                "leehw eht dniheb", "pu kool" }) {
            assertTrue(text, html.contains(text));
        }
        // With blockEnDesc true, the English description sentence is left out.
        assertFalse(html.contains("The final is at"));
        // With blockEnLogs false, an English log is kept but marked with the "[EN]" prefix.
        assertTrue(html.contains("[EN]Great view!"));
    }

    @Test
    public void imageTagsAreReplacedOneTagAtATime() {
        // Only the smiley image turns into ":)". The photo tag and the bold tags around the smiley
        // stay unchanged.
        assertEquals("<img src='foto.jpg'> pekne <b>:)</b>", Smilies.smiliesToChars(
                "<img src='foto.jpg'> pekne <b><img src='http://www.geocaching.com/images/icons/icon_smile.gif' border=0></b>", false));
        // An img without alt becomes "[img]" and one with alt becomes "[img:alt]". Other tags and
        // the text between images are kept.
        assertEquals("[img] text <b>b</b> [img:c] koniec <i>x</i>",
                OutputMaker.removeImgTags("<img src='a.jpg'> text <b>b</b> <img src='c.gif' alt='c'> koniec <i>x</i>"));
    }
}
