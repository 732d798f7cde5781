package sk.selvanor.cacheprinter;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CachePrinterGUITest {

    /** stubs/browser/firefox-esr is on the PATH of the tests and records the URL it gets. */
    @Test
    public void generatedFileOpensInTheBrowserOnThePath() throws Exception {
        Path log = Path.of(System.getenv("STUB_BROWSER_LOG"));
        Files.deleteIfExists(log);
        System.setProperty("edu.stanford.ejalbert.preferred.browser", "");
        assertTrue(CachePrinterGUI.canOpenBrowser());

        File f = File.createTempFile("cp_preview", ".html");
        f.deleteOnExit();
        String url = f.toURI().toURL().toString();
        new CachePrinterGUI().openURL(url, "cp_preview", true);
        for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains(url)); i++)
            Thread.sleep(100);
        assertTrue(Files.exists(log) && Files.readString(log).contains(url));
    }
}
