/*
 * Swing panel holding the proxy connection controls: a use-proxy check box, server and port text
 * fields, and a protocol combo box. initialize() places one inner GridBagLayout panel, built by
 * getPProxy, which asks the lazy getters for each control. The check box and fields are
 * OutputSettings subclasses, each constructed with a key string. Label texts come from CPMessages.
 */
package sk.selvanor.cacheprinter.settings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class ConnectionSettingsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private JPanel pProxy = null;

    private JCheckBox jcbUseProxy = null;

    private JLabel jlServer = null;

    private JLabel jlPort = null;

    private JTextField jftServer = null;

    private JTextField jtfPort = null;

    private JLabel jlProtocol = null;

    private JComboBox cmbProtocol = null;

    /**
     * This is the default constructor
     */
    public ConnectionSettingsPanel() {
        super();
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // The port label is created here rather than in getPProxy, which adds jlPort directly; it
        // must exist before getPProxy runs, or the add would receive null.
        jlPort = new JLabel();
        jlPort.setText(CPMessages.getString("ProxyPort") + ":");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // With weight 1.0 on both axes and NORTHWEST anchor, the proxy section is pinned to the
        // top-left corner and stretched horizontally to use the extra width.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.gridy = 0;
        this.setSize(300, 200);
        this.setLayout(new GridBagLayout());
        this.add(getPProxy(), gridBagConstraints);
    }

    /**
     * This method initializes pProxy
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPProxy() {
        if (pProxy == null) {
            // The grid has two columns. Rows 1, 2 and 3 hold protocol, server and port. Each row
            // pairs a right-aligned label in column 0, indented by a 30-pixel left inset, with a
            // left-aligned control in column 1.
            GridBagConstraints gbcProtocolCombo = new GridBagConstraints();
            gbcProtocolCombo.fill = GridBagConstraints.VERTICAL;
            gbcProtocolCombo.gridy = 1;
            gbcProtocolCombo.weightx = 1.0D;
            gbcProtocolCombo.anchor = GridBagConstraints.WEST;
            gbcProtocolCombo.gridx = 1;
            GridBagConstraints gbcProtocolLabel = new GridBagConstraints();
            gbcProtocolLabel.gridx = 0;
            gbcProtocolLabel.insets = new Insets(
                    2, 30, 2, 2);
            gbcProtocolLabel.anchor = GridBagConstraints.EAST;
            gbcProtocolLabel.gridy = 1;
            jlProtocol = new JLabel();
            jlProtocol.setText(CPMessages.getString("ProxyProtocol") + ":");
            // Neither gridx nor gridy is set, so the relative default applies. Because the check
            // box is added first, it takes the first cell, and gridwidth 2 spans it across both
            // columns in row 0.
            GridBagConstraints gbcUseProxy = new GridBagConstraints();
            gbcUseProxy.insets = new Insets(
                    2, 2, 2, 2);
            gbcUseProxy.anchor = GridBagConstraints.WEST;
            gbcUseProxy.gridwidth = 2;
            GridBagConstraints gbcPortField = new GridBagConstraints();
            // fill NONE keeps the field at its preferred size instead of stretching to the column
            // width.
            gbcPortField.fill = GridBagConstraints.NONE;
            gbcPortField.gridy = 3;
            gbcPortField.weightx = 1.0D;
            gbcPortField.anchor = GridBagConstraints.WEST;
            gbcPortField.insets = new Insets(
                    2, 2, 2, 2);
            gbcPortField.gridx = 1;
            GridBagConstraints gbcServerField = new GridBagConstraints();
            gbcServerField.fill = GridBagConstraints.NONE;
            gbcServerField.gridy = 2;
            gbcServerField.weightx = 1.0D;
            gbcServerField.anchor = GridBagConstraints.WEST;
            gbcServerField.insets = new Insets(
                    2, 2, 2, 2);
            gbcServerField.gridx = 1;
            GridBagConstraints gbcPortLabel = new GridBagConstraints();
            gbcPortLabel.gridx = 0;
            gbcPortLabel.insets = new Insets(
                    2, 30, 2, 2);
            gbcPortLabel.anchor = GridBagConstraints.EAST;
            gbcPortLabel.gridy = 3;
            GridBagConstraints gbcServerLabel = new GridBagConstraints();
            gbcServerLabel.gridx = 0;
            gbcServerLabel.insets = new Insets(
                    2, 30, 2, 2);
            gbcServerLabel.anchor = GridBagConstraints.EAST;
            gbcServerLabel.gridy = 2;
            jlServer = new JLabel();
            jlServer.setText(CPMessages.getString("ProxyServer") + ":");
            pProxy = new JPanel();
            pProxy.setLayout(new GridBagLayout());
            pProxy.add(getJcbUseProxy(), gbcUseProxy);
            pProxy.add(jlServer, gbcServerLabel);
            pProxy.add(jlPort, gbcPortLabel);
            pProxy.add(getJftServer(), gbcServerField);
            pProxy.add(getJtfPort(), gbcPortField);
            pProxy.add(jlProtocol, gbcProtocolLabel);
            pProxy.add(getCmbProtocol(), gbcProtocolCombo);
        }
        return pProxy;
    }

    /**
     * This method initializes jcbUseProxy
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJcbUseProxy() {
        if (jcbUseProxy == null) {
            // The message key "UseProxy" serves both as the label lookup and as the key argument
            // to the check box.
            jcbUseProxy = new OutputSettings.MyCheckBox(CPMessages
                    .getString("UseProxy"), false, "UseProxy");
        }
        return jcbUseProxy;
    }

    /**
     * This method initializes jftServer
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJftServer() {
        if (jftServer == null) {
            jftServer = new OutputSettings.MyTextField("", 30,
                    "ProxyServer");
            // A fixed preferred size overrides the width derived from the 30 columns, so the
            // layout uses 160 by 20 pixels. The port field below does the same at 60 by 20 pixels,
            // overriding its 5 columns.
            jftServer.setPreferredSize(new Dimension(160, 20));
        }
        return jftServer;
    }

    /**
     * This method initializes jtfPort
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJtfPort() {
        if (jtfPort == null) {
            jtfPort = new OutputSettings.MyTextField("", 5,
                    "ProxyPort");
            jtfPort.setPreferredSize(new Dimension(60, 20));
        }
        return jtfPort;
    }

    /**
     * This method initializes cmbProtocol
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getCmbProtocol() {
        if (cmbProtocol == null) {
            // Only one item, HTTP, is offered. It is selected and the combo is disabled, so the
            // user sees the protocol but cannot change it.
            cmbProtocol = new JComboBox<>();
            cmbProtocol.addItem("HTTP");
            cmbProtocol.setSelectedIndex(0);
            cmbProtocol.setEnabled(false);
        }
        return cmbProtocol;
    }

}
