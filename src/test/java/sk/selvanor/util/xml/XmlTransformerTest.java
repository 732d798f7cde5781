/*
 * Runs the XML export end to end with scratch settings that turn on an XSL transform and zip
 * output. The export is first written to a temporary file, which XmlTransformer.transform then
 * processes with the stylesheet that XmlOutputPanel reports. The result is copied into a single
 * zip entry named with the transformed output's extension. The stylesheet lists each GPX
 * waypoint's code and cache name as HTML list items, and the assertions read those items back out
 * of the zip. restore() undoes the scratch settings after each test.
 */
package sk.selvanor.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.output.OutputMakerXml;
import sk.selvanor.cacheprinter.output.OutputSettings;
import sk.selvanor.cacheprinter.output.panel.XmlOutputPanel;

public class XmlTransformerTest {

    /**
     * The prefixes g and gs must name the same GPX 1.1 and cache 1.1 namespaces the export writes.
     * Otherwise //g:wpt selects nothing and the list comes out empty.
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
            + " xmlns:g='http://www.topografix.com/GPX/1/1' xmlns:gs='http://www.groundspeak.com/cache/1/1'>"
            + "<xsl:output method='html' encoding='UTF-8'/><xsl:template match='/'><ul><xsl:for-each select='//g:wpt'>"
            + "<li><xsl:value-of select='g:name'/>: <xsl:value-of select='gs:cache/gs:name'/></li>"
            + "</xsl:for-each></ul></xsl:template></xsl:stylesheet>";

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void transformsTheExportIntoAZipEntry() throws Exception {
        File xsl = new File(Files.createTempDirectory("cptest").toFile(), "list.html.xsl");
        xsl.deleteOnExit();
        Files.write(xsl.toPath(), XSL.getBytes("UTF-8"));
        // the Export XML dialog: transform with that XSL, zip
        TestCaches.scratchSettings("XML_Transform", "true", "XML_XslFile", xsl.getPath(), "XML_Comp", "1");
        XmlOutputPanel panel = new XmlOutputPanel();
        // With compression on, the suggested file extension is zip. Passing true asks for the
        // extension of the content inside, which the test expects to be html, matching the
        // stylesheet name list.html.xsl.
        assertEquals("zip", panel.getSuggestedExtension());
        assertEquals("html", panel.getSuggestedExtension(true));

        // the steps of Output's XmlDialog save action
        File tempf = File.createTempFile("cpxml", "xml");
        tempf.deleteOnExit();
        new OutputMakerXml(TestCaches.read(), new OutputSettings())
                .generate(new OutputStreamWriter(new FileOutputStream(tempf), "UTF-8"));
        // Nothing else writes the transformed result, and the next lines copy tempf itself into
        // the zip, so transform is expected to leave its output in that same file.
        new XmlTransformer().transform(tempf, panel.getXslFile());
        File f = File.createTempFile("caches", ".zip");
        f.deleteOnExit();
        ZipOutputStream zouts = new ZipOutputStream(new FileOutputStream(f));
        // The pattern cuts the name from its first dot onward and appends the inner extension. For
        // example, caches123.zip becomes caches123.html.
        zouts.putNextEntry(new ZipEntry(f.getName().replaceAll("\\..*$", "." + panel.getSuggestedExtension(true))));
        XmlTransformer.copyStream(new BufferedInputStream(new FileInputStream(tempf)), new BufferedOutputStream(zouts));

        ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
        ZipEntry entry = zin.getNextEntry();
        assertEquals(f.getName().replace(".zip", ".html"), entry.getName());
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        zin.transferTo(html);
        zin.close();
        String text = html.toString("UTF-8");
        // For caches with accented names only a name prefix is matched, so the assertion does not
        // depend on how those letters are written in the HTML.
        assertTrue(text, text.contains("<li>GC1AB23: Hradn"));
        assertTrue(text.contains("<li>GC2CD45: The Old Mill</li>"));
        assertTrue(text.contains("<li>GC3EF67: Tatransk"));
    }
}
