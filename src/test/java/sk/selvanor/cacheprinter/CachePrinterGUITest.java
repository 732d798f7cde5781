/*
 * Exercises CachePrinterGUI in two ways: opening a generated HTML file through the browser found
 * on the PATH, and ticking the print-friendly item of the download settings menu. The browser test
 * waits for the URL to show up in the log file that browser writes. The menu test reaches a
 * private menu factory by reflection and puts back the user preference it changes.
 */
package sk.selvanor.cacheprinter;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;

import org.junit.Test;

import sk.selvanor.cacheprinter.messages.CPMessages;

public class CachePrinterGUITest {

    /** stubs/browser/firefox-esr is on the PATH of the tests and records the URL it gets. */
    @Test
    public void generatedFileOpensInTheBrowserOnThePath() throws Exception {
        // STUB_BROWSER_LOG must be set in the environment. The log is deleted first so that an
        // entry from an earlier run cannot make the test pass.
        Path log = Path.of(System.getenv("STUB_BROWSER_LOG"));
        Files.deleteIfExists(log);
        System.setProperty("edu.stanford.ejalbert.preferred.browser", "");
        assertTrue(CachePrinterGUI.canOpenBrowser());

        // The temp file only has to exist so its file: URL can be handed to the browser. It is
        // removed when the JVM exits.
        File f = File.createTempFile("cp_preview", ".html");
        f.deleteOnExit();
        String url = f.toURI().toURL().toString();
        new CachePrinterGUI().openURL(url, "cp_preview", true);
        // The browser may write its log after openURL returns, so this polls up to 100 times at
        // 100 ms, about ten seconds, before the final check.
        for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains(url)); i++)
            Thread.sleep(100);
        assertTrue(Files.exists(log) && Files.readString(log).contains(url));
    }

    /** Settings › Cache download offers the print-friendly pages, and ticking it is what the loader asks. */
    @Test
    public void printFriendlyPagesCanBeTicked() throws Exception {
        // The previous value is kept so the finally block can restore it, or remove the key if it
        // was unset before.
        String saved = CachePrinterGUI.userPrefs.get("cdPrinterFriendly", null);
        CachePrinterGUI gui = new CachePrinterGUI();
        Method m = CachePrinterGUI.class.getDeclaredMethod("createJMenuDownoalSett");
        m.setAccessible(true);
        JMenu menu = (JMenu) m.invoke(gui);
        try {
            // Every item whose text matches the localized label is clicked. If none matches,
            // nothing is clicked, but isPrinterOnly is still asserted.
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i).getText().equals(CPMessages.getButtonString("UsePrintFriendly")))
                    menu.getItem(i).doClick();
            assertTrue(gui.isPrinterOnly());
        } finally {
            if (saved == null) CachePrinterGUI.userPrefs.remove("cdPrinterFriendly");
            else CachePrinterGUI.userPrefs.put("cdPrinterFriendly", saved);
        }
    }
}
