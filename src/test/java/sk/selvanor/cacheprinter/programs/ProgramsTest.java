/*
 * Checks the cpof and u2a command-line programs. cpof rewrites the img tags of a named file in
 * place. u2a strips accents both as a stdin-to-stdout filter and as an in-place rewrite of a file,
 * run in a separate JVM whose default encoding is ISO-8859-1.
 */
package sk.selvanor.cacheprinter.programs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ProgramsTest {

    @Test
    public void cpofRewritesImagesOfAFileInPlace() throws Exception {
        File f = File.createTempFile("cpof", ".html");
        f.deleteOnExit();
        // The input is ASCII only, so the default charset of getBytes does not change it.
        Files.write(f.toPath(), "a <img src='x.gif' alt='smile'> b <IMG src=\"y.png\"> c".getBytes());
        cpof.main(new String[] { f.getPath() });
        // Lower- and upper-case img tags are both replaced: the one with alt becomes "[img:smile]"
        // and the other "[img]".
        assertEquals("a [img:smile] b [img] c", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void cpofKeepsTheTextBetweenAnImageWithoutAltAndOneWithAlt() {
        // The text between an image without alt and the next image with alt must survive
        // unchanged.
        assertEquals("<p>[img] Text medzi [img:dva] koniec</p>", cpof.removeImgTagsFilter
                .transform("<p><img src=\"c.jpg\"> Text medzi <img src=\"d.png\" alt=\"dva\"> koniec</p>"));
    }

    @Test
    public void u2aFiltersStdinToStdout() throws Exception {
        // Each accented letter maps to its base letter, for example Ž to Z, ý to y, ů to u and ě
        // to e, while case and punctuation stay.
        assertEquals("Zlty kun upel, Skrysotlac", filter("Žltý kůň úpěl, Skrýšotlač"));
        assertEquals("ZAMER", filter("ZÁMĚR"));
    }

    @Test
    public void u2aRewritesAUtf8FileOnALatin1System() throws Exception {
        File dir = Files.createTempDirectory("u2a").toFile();
        File f = new File(dir, "a");
        Files.write(f.toPath(), "Žltý kůň".getBytes(StandardCharsets.UTF_8));
        // A separate JVM is needed because the default encoding is fixed at startup. The file is
        // named relative to the working directory set here.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
                System.getProperty("java.class.path"), u2a.class.getName(), f.getName()).directory(dir).inheritIO().start();
        // Exit code 0 means u2a finished without error.
        assertEquals(0, p.waitFor());
        assertEquals("Zlty kun", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        f.delete();
        dir.delete();
    }

    /**
     * System.in and System.out are swapped for the run and restored in finally, so later tests
     * keep the real streams even if u2a throws.
     */
    private static String filter(String in) throws Exception {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(out));
            u2a.main(new String[0]);
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return out.toString("UTF-8");
    }
}
