/*
 * Lets the user type a city name, runs a geocode search and lists the results, and sends the
 * selected result's latitude and longitude to the owning FindCacheDialog. Pressing Enter in the
 * text field and clicking the button both run the one ActionFind instance. That action clears the
 * shared list model, searches, refills the model with GeocodeResult objects, selects the first
 * one, and enables the list only when there is more than one result to pick from. Selecting the
 * first row fires the list's selection listener, so even a single result reaches the dialog
 * without a click. Built with the no-arg constructor, the panel has no dialog and selections have
 * no effect.
 */
package sk.selvanor.cacheprinter.find;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.util.yahoo.GeocodeResult;
import sk.selvanor.cacheprinter.util.yahoo.GeocodeSearch;

public class FindCityPanel extends JPanel {

	/**
	 * One GeocodeSearch serves every search; getResults is read right after searchCity, so it
	 * reflects the latest query.
	 */
	private GeocodeSearch geocodeSearch = new GeocodeSearch("cacheprinter");

	private JLabel jlCity = null;

	private JLabel jlFound = null;

	private JTextField jtfCity = null;

	private JButton jbFind = null;

	private JScrollPane jspCities = null;

	private JList jlCities = null;

	private DefaultListModel lmCities = null;

	/**
	 * Stays null when the no-arg constructor is used; the selection listener checks for that.
	 */
	FindCacheDialog findCacheDialog;

	/**
	 * This is the default constructor
	 */
	public FindCityPanel() {
		super();
		initialize();
	}

	public FindCityPanel(FindCacheDialog findCacheDialog) {
		// this() runs initialize first, so the dialog is set only after the components exist; no
		// selection can occur before then because the list starts empty.
		this();
		this.findCacheDialog = findCacheDialog;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.weightx = 1.0D;
		gridBagConstraints4.weighty = 1.0D;
		gridBagConstraints4.gridwidth = 2;
		gridBagConstraints4.insets = new Insets(1, 2, 0, 2);
		gridBagConstraints4.gridx = 1;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.insets = new Insets(0, 2, 1, 2);
		gridBagConstraints3.gridy = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.insets = new Insets(0, 2, 1, 2);
		gridBagConstraints2.gridx = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(1, 2, 1, 2);
		gridBagConstraints1.gridy = 1;
		jlFound = new JLabel();
		jlFound.setText(CPMessages.getString("FoundCities") + ":");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 2, 1, 2);
		gridBagConstraints.gridy = 0;
		jlCity = new JLabel();
		jlCity.setText(CPMessages.getString("City") + ":");
		this.setLayout(new GridBagLayout());
		this.setSize(340, 81);
		this.setPreferredSize(new Dimension(340, 81));
		this.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("CoordinatesOfCities"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		this.add(jlCity, gridBagConstraints);
		this.add(jlFound, gridBagConstraints1);
		this.add(getJtfCity(), gridBagConstraints2);
		this.add(getJbFind(), gridBagConstraints3);
		this.add(getJspCities(), gridBagConstraints4);
		// Reads the fields directly, so it must follow getJspCities, which creates jlCities and
		// lmCities through getJlCities; an empty model leaves the list disabled.
		jlCities.setEnabled(lmCities.size() > 1);
	}

	/**
	 * This method initializes jtfCity
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfCity() {
		if (jtfCity == null) {
			jtfCity = new JTextField();
			jtfCity.setColumns(20);
			// setAction makes Enter in the field fire the same search as the button.
			jtfCity.setAction(actionFind);
		}
		return jtfCity;
	}

	/**
	 * This method initializes jbFind
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJbFind() {
		if (jbFind == null) {
			jbFind = new JButton();
			jbFind.setAction(actionFind);
			// The mnemonic and text are set after setAction, because setAction copies the action's
			// name and mnemonic onto the button and ActionFind defines neither.
			jbFind.setMnemonic(CPMessages.getButtonMnemonic("FindCity"));
			jbFind.setText(CPMessages.getButtonString("FindCity"));
		}
		return jbFind;
	}

	/**
	 * Field initializers run before the constructor body, so actionFind is already set when
	 * initialize calls getJtfCity and getJbFind, even though it is declared lower down.
	 */
	public ActionFind actionFind = new ActionFind();

	public class ActionFind extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Clearing first drops the old results, which also clears the selection; the listener
			// ignores the resulting index of -1.
			lmCities.clear();
			geocodeSearch.searchCity(jtfCity.getText());
			// Results are added as objects and shown through their toString; the selection
			// listener casts them back, so getResults must hold GeocodeResult instances.
			for (Iterator i = geocodeSearch.getResults().iterator(); i.hasNext();) {
				lmCities.addElement(i.next());
			}
			// Selecting row 0 fires the selection listener, which passes that city's coordinates
			// to the dialog at once.
			if (lmCities.size() > 0)
				jlCities.setSelectedIndex(0);
			// Zero results or one auto-selected result leave nothing to choose, so the list is
			// enabled only for two or more.
			jlCities.setEnabled(lmCities.size() > 1);
		}

	}

	/**
	 * This method initializes jspCities
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspCities() {
		if (jspCities == null) {
			jspCities = new JScrollPane();
			jspCities.setViewportView(getJlCities());
		}
		return jspCities;
	}

	/**
	 * This method initializes jlCities
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJlCities() {
		if (jlCities == null) {
			jlCities = new JList();
			jlCities.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jlCities.setVisibleRowCount(2);
			jlCities.setModel(getLmCities());
			jlCities.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

				@Override
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Only the final event of a selection change is handled, so the dialog
					// receives coordinates once per pick.
					if (e.getValueIsAdjusting())
						return;
					// An index below 0 means nothing is selected, e.g. right after the model is
					// cleared.
					if (jlCities.getSelectedIndex() < 0)
						return;
					GeocodeResult gr = (GeocodeResult) jlCities.getSelectedValue();
					if (findCacheDialog != null) {
						findCacheDialog.setCoordinatesToFind(gr.getLatitude(), gr.getLongitude());
					}
				}
			});
		}
		return jlCities;
	}

	/**
	 * Creates the model on first call; later calls return the same instance, which ActionFind
	 * fills and clears.
	 */
	private DefaultListModel getLmCities() {
		if (lmCities == null) {
			lmCities = new DefaultListModel();
		}
		return lmCities;
	}

}
