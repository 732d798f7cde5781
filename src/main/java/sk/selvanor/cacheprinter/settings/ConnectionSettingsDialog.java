/*
 * Modal dialog that shows a ConnectionSettingsPanel with a Close button below it. initialize()
 * builds the content through lazy getters: getJContentPane pulls in getPConnectionSettings, which
 * in turn pulls in getJbClose, so each component is created exactly once on first request. Titles
 * and button texts come from CPMessages by key.
 */
package sk.selvanor.cacheprinter.settings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sk.selvanor.cacheprinter.messages.CPMessages;

public class ConnectionSettingsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private ConnectionSettingsPanel pConnectionSettings = null;

    private JButton jbClose = null;

    /**
     * Creates the dialog for the given owner frame
     */
    public ConnectionSettingsDialog(Frame owner) {
        super(owner);
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is
        // hidden.
        this.setSize(317, 200);
        this.setResizable(false);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setModal(true);

        this.setTitle(CPMessages.getButtonString("ConnectionSettings"));
        this.setContentPane(getJContentPane());
        // pack() must follow setContentPane so the dialog is sized to the panel's preferred size.
        // setLocationRelativeTo must come after pack so centering uses that final size.
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazy creation: the panel is built on the first call and the same instance is returned
        // afterwards.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getPConnectionSettings(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes pConnectionSettings
     * 
     * @return ConnectionSettingsPanel
     */
    private ConnectionSettingsPanel getPConnectionSettings() {
        if (pConnectionSettings == null) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            pConnectionSettings = new ConnectionSettingsPanel();
            pConnectionSettings.setLayout(new GridBagLayout());
            // The button goes in grid row 1 of the settings panel; the panel's own proxy section
            // sits in row 0, so Close appears beneath it.
            pConnectionSettings.add(getJbClose(),
                    gridBagConstraints);
        }
        return pConnectionSettings;
    }

    /**
     * This method initializes jbClose
     * 
     * @return javax.swing.JButton
     */
    private JButton getJbClose() {
        if (jbClose == null) {
            jbClose = new JButton();
            jbClose.setText(CPMessages.getButtonString("Close"));
            jbClose.setMnemonic(CPMessages.getButtonMnemonic("Close"));
            jbClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hides and then disposes, the same end state as closing the window, given
                    // DISPOSE_ON_CLOSE.
                    setVisible(false);
                    dispose();
                }
            });
        }
        return jbClose;
    }

}
