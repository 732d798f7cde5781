/*
 * Builds a small Swing panel of ReadManiac output options: one titled group holding two
 * checkboxes, offered to callers only through two boolean getters and a suggested file extension.
 * The constructor runs initialize, which pulls in the group and its checkboxes through getters
 * that create each component on the first call and return that same instance afterwards. The
 * output-settings checkbox is disabled, so the user cannot toggle it in this panel.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class ReadManiacOutputPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel pVystup = null;
	private JCheckBox jcbPouzitNastaveniaVystupu = null;

	/**
	 * This is the default constructor
	 */
	public ReadManiacOutputPanel() {
		super();
		// Field initializers, including ones declared further down such as jcbPouzitKodovanieISO2,
		// run after super() and before this call, so their null values cannot overwrite the
		// components that initialize creates.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.gridx = 0;
		gridBagConstraints24.fill = GridBagConstraints.BOTH;
		gridBagConstraints24.weightx = 1.0D;
		gridBagConstraints24.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints24.gridy = 0;
		this.setSize(378, 64);
		this.setLayout(new GridBagLayout());
		// The single group fills its cell and takes all extra horizontal space (weightx 1), so it
		// widens with the panel.
		this.add(getPVystup(), gridBagConstraints24);
	}

	/**
	 * This method initializes pVystup	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPVystup() {
		if (pVystup == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			pVystup = new JPanel();
			pVystup.setLayout(new GridBagLayout());
			pVystup.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("XML_Output"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pVystup.add(getJcbPouzitNastaveniaVystupu(), gridBagConstraints3);
			pVystup.add(getJcbPouzitKodovanieISO2(), gridBagConstraints4);
		}
		return pVystup;
	}

	/**
	 * This method initializes jcbPouzitNastaveniaVystupu	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJcbPouzitNastaveniaVystupu() {
		if (jcbPouzitNastaveniaVystupu == null) {
			jcbPouzitNastaveniaVystupu = new OutputSettings.MyCheckBox(CPMessages.getString("XML_UseOutputSettings"),true, "RM_UseOutputSetting");
			// It is disabled right after creation, so the box shows its state but cannot be
			// toggled here; isPouzitNastaveniaVystupu still reports that state.
			jcbPouzitNastaveniaVystupu.setEnabled(false);
		}
		return jcbPouzitNastaveniaVystupu;
	}

	
	public boolean isPouzitNastaveniaVystupu() {
		return getJcbPouzitNastaveniaVystupu().isSelected();
	}

	
	public boolean isPouzitKodovanieISO2() {
		return getJcbPouzitKodovanieISO2().isSelected();
	}

	
	public static final java.util.regex.Pattern PAT_EXT2 = java.util.regex.Pattern.compile(".*\\.(.+?)\\..*");
	private JCheckBox jcbPouzitKodovanieISO2 = null;
	
	/**
	 * Returns zip for either value of ignCompr; the no-argument overload below passes false and so
	 * also yields zip.
	 */
	public String getSuggestedExtension(boolean ignCompr) {
		return "zip";
	}
	public String getSuggestedExtension() {
		return getSuggestedExtension(false);
	}

	/**
	 * This method initializes jcbPouzitKodovanieISO2	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJcbPouzitKodovanieISO2() {
		if (jcbPouzitKodovanieISO2 == null) {
			jcbPouzitKodovanieISO2 = new OutputSettings.MyCheckBox(CPMessages.getString("Output.ReadManiac.UseISO8859_2"),true, "RM_UseISO8859_2");
		}
		return jcbPouzitKodovanieISO2;
	}


	
}
