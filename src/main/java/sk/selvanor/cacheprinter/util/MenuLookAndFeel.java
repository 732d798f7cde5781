/*
 * Menu listing every installed Swing look and feel as a check item in one ButtonGroup, so only one
 * is selected. Choosing an item switches the look and feel, repaints the given frame's component
 * tree, and stores the choice in the given Preferences.
 */
package sk.selvanor.cacheprinter.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sk.selvanor.cacheprinter.messages.CPMessages;

public class MenuLookAndFeel extends JMenu {

    private static final long serialVersionUID = 1L;

    Preferences prefs = null;

    public MenuLookAndFeel(Frame frame, Preferences prefs) {
        super(CPMessages.getButtonString("Appearance"));

        this.prefs = prefs;
        this.setMnemonic(CPMessages.getButtonMnemonic("Appearance"));

        addLookAndFeels(frame);
    }

    private void addLookAndFeels(final Frame frame) {
        UIManager.LookAndFeelInfo[] lfis = UIManager.getInstalledLookAndFeels();
        ButtonGroup bgLFs = new ButtonGroup();
        for (int i = 0; i < lfis.length; i++) {
            final UIManager.LookAndFeelInfo lfi = lfis[i];
            final JCheckBoxMenuItem jmi = new JCheckBoxMenuItem("" + (i + 1) + ": " + lfi.getName(), false);
            // The mnemonic is the first char of the numbered text, e.g. "1: Metal" gets '1'. Items
            // ten and up start with '1' as well.
            jmi.setMnemonic(jmi.getText().charAt(0));
            add(jmi);
            bgLFs.add(jmi);
            if (lfi.getName().equals(UIManager.getLookAndFeel().getName())) {
                jmi.setSelected(true);
            }

            jmi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // If setLookAndFeel throws, the following steps are skipped, so the
                        // preference is written only after a successful switch.
                        UIManager.setLookAndFeel(lfi.getClassName());
                        SwingUtilities.updateComponentTreeUI(frame);
                        prefs.put("LookAndFeel", lfi.getClassName());
                    } catch (Exception er) {
                    } // ignore
                }
            });
        } // for
    }
}
