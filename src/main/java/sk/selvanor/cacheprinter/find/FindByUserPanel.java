/*
 * Lays out a search form: a label and name field on the first row, with two radio buttons in a
 * nested panel beside them, a checkbox on the second row and a search button on the third. The
 * input widgets are OutputSettings.MyTextField, MyRadioButton and MyCheckBox instances, each built
 * with a key under "findByUser." (name, type, all). The panel runs no search itself; its public
 * getters expose the field, radio buttons, checkbox and button so another class can read the input
 * and attach the button's action. Each getter creates its component on first call, so initialize
 * decides when they are built and that they are built once.
 */
package sk.selvanor.cacheprinter.find;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sk.selvanor.cacheprinter.Icons;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class FindByUserPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel jlPouzivatel = null;
	private JTextField jftMeno = null;
	private JPanel panelTyp = null;
	private JRadioButton jrbNajdene = null;
	private JRadioButton jrbZalozene = null;
	private JCheckBox jcbCelyZoznam = null;
	private JButton findByUser = null;
	private JLabel placehoder = null;

	/**
	 * This is the default constructor
	 */
	public FindByUserPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Column 3 of the first row holds an empty label whose weightx of 1.0 takes all spare
		// width, so the other columns keep their preferred size and stay packed to the left.
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 3;
		gridBagConstraints11.weightx = 1.0D;
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.gridy = 0;
		placehoder = new JLabel();
		placehoder.setText("");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridwidth = 1;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.gridy = 2;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.gridwidth = 1;
		gridBagConstraints3.insets = new Insets(1, 0, 1, 1);
		gridBagConstraints3.gridy = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints2.gridy = 0;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 0.0D;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints1.gridx = 1;
		// Grid used below: row 0 is label (column 0), name field (1), radio panel (2), filler (3);
		// the checkbox and button sit under the name field in column 1, rows 1 and 2.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints.gridy = 0;
		jlPouzivatel = new JLabel();
		jlPouzivatel.setText(CPMessages.getString("UserName") + ":");
		this.setSize(391, 102);
		this.setLayout(new GridBagLayout());
		this.add(jlPouzivatel, gridBagConstraints);
		this.add(getJftMeno(), gridBagConstraints1);
		this.add(getPanelTyp(), gridBagConstraints2);
		this.add(getJcbCelyZoznam(), gridBagConstraints3);
		this.add(getFindByUser(), gridBagConstraints4);
		this.add(placehoder, gridBagConstraints11);

		// The group makes the two radio buttons exclusive; it need not be kept in a field because
		// each button's model holds a reference to it.
		ButtonGroup bgTyp = new ButtonGroup();
		bgTyp.add(getJrbNajdene());
		bgTyp.add(getJrbZalozene());
	}

	/**
	 * This method initializes jftMeno
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getJftMeno() {
		if (jftMeno == null) {
			// Empty initial text and 15 columns wide; the key "findByUser.name" is passed to
			// MyTextField.
			jftMeno = new OutputSettings.MyTextField("", 15, "findByUser.name");
		}
		return jftMeno;
	}

	/**
	 * This method initializes panelTyp
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelTyp() {
		if (panelTyp == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			panelTyp = new JPanel();
			panelTyp.setLayout(flowLayout);
			// Zero gaps in the FlowLayout keep the two radio buttons side by side with no extra
			// spacing.
			panelTyp.add(getJrbNajdene(), null);
			panelTyp.add(getJrbZalozene(), null);
		}
		return panelTyp;
	}

	/**
	 * This method initializes jrbNajdene
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJrbNajdene() {
		if (jrbNajdene == null) {
			// Both radio buttons share the key "findByUser.type" and differ only in the last
			// argument, 1 here and 2 for the other button.
			jrbNajdene = new OutputSettings.MyRadioButton(CPMessages.getString("found"), true, "findByUser.type", 1);
		}
		return jrbNajdene;
	}

	/**
	 * This method initializes jrbZalozene
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJrbZalozene() {
		if (jrbZalozene == null) {
			jrbZalozene = new OutputSettings.MyRadioButton(CPMessages.getString("hidden"), true, "findByUser.type", 2);
		}
		return jrbZalozene;
	}

	/**
	 * This method initializes jcbCelyZoznam
	 * 
	 * @return javax.swing.JCheckBox
	 */
	public JCheckBox getJcbCelyZoznam() {
		if (jcbCelyZoznam == null) {
			// Starts with false and the key "findByUser.all".
			jcbCelyZoznam = new OutputSettings.MyCheckBox(CPMessages.getString("wholeList"), false, "findByUser.all");
		}
		return jcbCelyZoznam;
	}

	/**
	 * This method initializes findByUser
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getFindByUser() {
		if (findByUser == null) {
			findByUser = new JButton(CPMessages.getButtonString("Find"), Icons.getInstance().SEARCH);
			// getLastMnemonic takes no argument naming the button, so keep this call directly
			// after the constructor that calls getButtonString.
			findByUser.setMnemonic(CPMessages.getLastMnemonic());
		}
		return findByUser;
	}

}
