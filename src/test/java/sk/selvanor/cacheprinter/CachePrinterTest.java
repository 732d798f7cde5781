/*
 * Checks that CachePrinter.loadProxySettings sets the proxyHost system property to the configured
 * server only while UseProxy is true.
 */
package sk.selvanor.cacheprinter;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;

public class CachePrinterTest {

    /**
     * Both the settings node and the three proxy properties are global, so they are reset after
     * each test to keep later tests off the proxy.
     */
    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
        System.clearProperty("proxyHost");
        System.clearProperty("proxyPort");
        System.clearProperty("proxySet");
    }

    @Test
    public void proxyIsUsedOnlyWhileTicked() throws Exception {
        TestCaches.scratchSettings("UseProxy", "true", "ProxyServer", "127.0.0.1", "ProxyPort", "9");
        CachePrinter.loadProxySettings();
        assertEquals("127.0.0.1", System.getProperty("proxyHost"));

        TestCaches.scratchSettings("UseProxy", "false", "ProxyServer", "127.0.0.1", "ProxyPort", "9");
        CachePrinter.loadProxySettings();
        // With UseProxy false, the host is set to the empty string rather than cleared, so the
        // property is not null.
        assertEquals("", System.getProperty("proxyHost"));
    }
}
