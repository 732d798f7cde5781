/*
 * Walks up the component hierarchy to the nearest Frame or JDialog ancestor. The search starts at
 * the parent, so the component itself is never returned, and the component must have such an
 * ancestor.
 */
package sk.selvanor.cacheprinter.util;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

public class FrameHelper {

    static public Frame findParentFrame(Component comp) {
        Component c = comp.getParent();
        while (!(c instanceof Frame)) {
            c = c.getParent();
        }
        return (Frame) c;
    }
    
    static public JDialog findParentJDialog(Component comp) {
        Component c = comp.getParent();
        while (!(c instanceof JDialog)) {
            c = c.getParent();
        }
        return (JDialog) c;
    }
}
