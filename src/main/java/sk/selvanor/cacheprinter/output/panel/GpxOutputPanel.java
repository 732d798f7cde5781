/*
 * Hosts the GPX export settings in a two-tab pane, Basic and Advanced, each tab holding one
 * settings panel. The constructor builds the tab pane through lazy getters, and the public getters
 * return the same panel instances that sit in the tabs, so callers read settings from the very
 * components the user edits.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sk.selvanor.cacheprinter.messages.CPMessages;

/**
 * Panel so zakladnymi a rozsirenymi nastaveniami GPX exportu
 */
public class GpxOutputPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	//auto
	private JTabbedPane jtpNastavenia = null;
	/**
	 * Null until first requested; getJtpNastavenia requests both panels while building the tabs,
	 * so both exist once the constructor returns.
	 */
	private GpxOutputPanelZakladne panelZakladne = null;
	private GpxOutputPanelRozsirene panelRozsirene = null;

	/**
	 * This is the default constructor
	 */
	public GpxOutputPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		// BOTH fill with weights of 1.0 lets the tab pane, the only child, take the whole panel
		// area whenever the panel is resized.
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.anchor = GridBagConstraints.CENTER;
		gridBagConstraints1.gridx = 0;
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(getJtpNastavenia(), gridBagConstraints1);
	}

	/**
	 * This method initializes jtpNastavenia
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJtpNastavenia() {
		if (jtpNastavenia == null) {
			jtpNastavenia = new JTabbedPane();
			// Tabs appear in call order, Basic first and Advanced second, with no icon and no
			// tooltip.
			jtpNastavenia.addTab(CPMessages.getString("GPXExport.Settings.Basic"), null, getPanelZakladne(), null); //$NON-NLS-1$
			jtpNastavenia.addTab(CPMessages.getString("GPXExport.Settings.Advanced"), null, getPanelRozsirene(), null); //$NON-NLS-1$
		}
		return jtpNastavenia;
	}

	/**
	 * This method initializes panelZakladne
	 *
	 * @return sk.selvanor.cacheprinter.output.panel.GpxOutputPanelZakladne
	 */
	public GpxOutputPanelZakladne getPanelZakladne() {
		if (panelZakladne == null) {
			panelZakladne = new GpxOutputPanelZakladne();
		}
		return panelZakladne;
	}

	/**
	 * This method initializes panelRozsirene
	 *
	 * @return sk.selvanor.cacheprinter.output.panel.GpxOutputPanelRozsirene
	 */
	public GpxOutputPanelRozsirene getPanelRozsirene() {
		if (panelRozsirene == null) {
			panelRozsirene = new GpxOutputPanelRozsirene();
		}
		return panelRozsirene;
	}

} //  @jve:decl-index=0:visual-constraint="5,10"
