/*
 * Shows the second test cache in the detail preview panel and reads the plain text of the first
 * JEditorPane inside it. It checks that the text holds that cache's code, waypoint and log texts,
 * and not the first cache's code.
 */
package sk.selvanor.cacheprinter.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.Test;

import sk.selvanor.cacheprinter.input.TestCaches;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class DetailPreviewlPanelTest {

    @After
    public void restore() throws Exception {
        TestCaches.restoreSettings();
    }

    @Test
    public void showsTheSelectedCache() throws Exception {
        TestCaches.scratchSettings();
        DetailPreviewlPanel panel = new DetailPreviewlPanel();
        // Index 1 of the test list is GC2CD45.
        panel.setCacheItem(TestCaches.read().get(1));
        panel.setOutputSettings(new OutputSettings());
        // The cache and the output settings are both set before showPreview renders them.
        panel.showPreview();

        JEditorPane editor = editor(panel);
        // The document text is the rendered text without markup, so plain strings can be searched.
        String shown = editor.getDocument().getText(0, editor.getDocument().getLength());
        assertTrue(shown, shown.contains("GC2CD45"));
        assertTrue(shown.contains("Stage 2 replaced."));
        assertTrue(shown.contains("Count the spokes."));
        assertTrue(shown.contains("Mlynár"));
        assertFalse(shown.contains("GC1AB23"));
    }

    /**
     * Depth-first search in component order that returns the first JEditorPane found, or null if
     * there is none.
     */
    private static JEditorPane editor(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JEditorPane) return (JEditorPane) child;
            if (child instanceof Container) {
                JEditorPane e = editor((Container) child);
                if (e != null) return e;
            }
        }
        return null;
    }
}
