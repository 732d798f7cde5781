/*
 * Builds the advanced GPX export settings tab as two titled groups, one for geocaches and one for
 * additional waypoints. Each group has a custom-name checkbox, a custom-labels checkbox and name,
 * description and comment fields prefilled with %token% templates, and a read-only legend of
 * tokens sits under each group. The constructor runs initialize, which creates the geocache labels
 * and then lays out the groups and legends. Every control comes from a lazy getter, so the
 * instance placed on screen is the one that the public getValue methods later read at call time.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

/**
 * Panel pre rozsirene moznosti GPX exportu
 */
public class GpxOutputPanelRozsirene extends JPanel {
	private static final long serialVersionUID = 1L;

	//auto
	private JCheckBox jcbPouzitVlastneMeno = null;
	/**
	 * The geocache group's three labels are created in initialize rather than by a getter, and
	 * getPanelSkryse adds these fields directly.
	 */
	private JLabel jlName = null;
	private JLabel jlDescription = null;
	private JLabel jlComment = null;
	private JTextField jtfName = null;
	private JTextField jtfDescription = null;
	private JTextField jtfComment = null;
	/**
	 * Empty label whose only role is to absorb the leftover vertical space of the outer grid; see
	 * the constraints built in initialize.
	 */
	private JLabel placeholder = null;
	private JCheckBox jcbPouzitVlastnePopisy = null;
	private JTextArea jtaInfo = null;
	/**
	 * Titled group for geocaches; panelAwpts is its counterpart for additional waypoints, with the
	 * same row layout but its own labels, keys and default templates.
	 */
	private JPanel panelSkryse = null;
	private JPanel panelAwpts = null;
	private JCheckBox jcbAwPouzitVlastneMeno = null;
	private JLabel jlAwName = null;
	private JLabel jlAwDescription = null;
	private JLabel jlAwComment = null;
	private JTextField jtfAwName = null;
	private JTextField jtfAwDescription = null;
	private JTextField jtfAwComment = null;
	private JCheckBox jcbAwPouzitVlastnePopisy = null;
	private JTextArea jtaAwInfo = null;

	/**
	 * This is the default constructor
	 */
	public GpxOutputPanelRozsirene() {
		super();
		initialize();
	}

	/**
	 *
	 * @return hodnota jcbPouzitVlastneMeno
	 */
	public boolean getValuePouzitVlastneMeno() {
		// Reads the checkbox state at call time through the lazy getter; since initialize has
		// already run every getter, this is the instance shown on screen.
		return getJcbPouzitVlastneMeno().isSelected();
	}

	/**
	 *
	 * @return hodnota jtfName
	 */
	public String getValueName() {
		// Returns the field text as it stands, with placeholders such as %name% still unexpanded
		// by this panel.
		return getJtfName().getText();
	}

	/**
	 *
	 * @return hodnota jcbPouzitVlastnePopisy
	 */
	public boolean getValuePouzitVlastnePopisy() {
		return getJcbPouzitVlastnePopisy().isSelected();
	}

	/**
	 *
	 * @return hodnota jtfDescription
	 */
	public String getValueDescription() {
		return getJtfDescription().getText();
	}

	/**
	 *
	 * @return hodnota jtfComment
	 */
	public String getValueComment() {
		return getJtfComment().getText();
	}

	/**
	 *
	 * @return hodnota jcbAwPouzitVlastneMeno
	 */
	public boolean getValueAwPouzitVlastneMeno() {
		// The Aw getters from here on mirror the geocache ones but read the additional-waypoints
		// group.
		return getJcbAwPouzitVlastneMeno().isSelected();
	}

	/**
	 *
	 * @return hodnota jtfAwName
	 */
	public String getValueAwName() {
		return getJtfAwName().getText();
	}

	/**
	 *
	 * @return hodnota jcbAwPouzitVlastnePopisy
	 */
	public boolean getValueAwPouzitVlastnePopisy() {
		return getJcbAwPouzitVlastnePopisy().isSelected();
	}

	/**
	 *
	 * @return hodnota jtfAwDescription
	 */
	public String getValueAwDescription() {
		return getJtfAwDescription().getText();
	}

	/**
	 *
	 * @return hodnota jtfAwComment
	 */
	public String getValueAwComment() {
		return getJtfAwComment().getText();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// The outer grid is a stack of rows: row 0 holds the geocache group, row 1 its legend, row
		// 2 the additional-waypoint group and row 3 its legend. The constraint objects are
		// declared out of row order, so go by gridy rather than by the variable names.
		GridBagConstraints gridBagConstraints166;
		gridBagConstraints166 = new GridBagConstraints();
		gridBagConstraints166.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints166.gridy = 3;
		gridBagConstraints166.weightx = 1.0;
		gridBagConstraints166.weighty = 0.0;
		gridBagConstraints166.gridheight = 1;
		gridBagConstraints166.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints166.gridx = 0;
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.anchor = GridBagConstraints.WEST;
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.gridy = 2;
		GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
		gridBagConstraints81.gridx = 0;
		gridBagConstraints81.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints81.weightx = 1.0;
		gridBagConstraints81.anchor = GridBagConstraints.WEST;
		gridBagConstraints81.gridy = 0;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.gridy = 1;
		gridBagConstraints12.weightx = 1.0;
		gridBagConstraints12.weighty = 0.0;
		// Spanning two columns lets the legend run under the placeholder's column as well, so it
		// stretches across the full width.
		gridBagConstraints12.gridwidth = 2;
		gridBagConstraints12.anchor = GridBagConstraints.NORTH;
		gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints12.gridx = 0;
		// This is the only constraint here with weighty above zero, so all spare height goes to
		// row 7. The empty rows 4 to 6 collapse to nothing, which keeps the groups packed at the
		// top. For example, with a 600-pixel-tall panel whose rows need 400, all 200 spare pixels
		// land below the second legend.
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints11.weightx = 0.0D;
		gridBagConstraints11.weighty = 1.0D;
		gridBagConstraints11.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints11.gridy = 7;
		placeholder = new JLabel();
		placeholder.setText(""); //$NON-NLS-1$
		// These labels must exist before the getPanelSkryse call below, which adds them directly.
		// Each text is the localized message with ": " appended.
		jlComment = new JLabel();
		jlComment.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Comment")+": "); //$NON-NLS-1$ //$NON-NLS-2$
		jlDescription = new JLabel();
		jlDescription.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Description")+": "); //$NON-NLS-1$ //$NON-NLS-2$
		jlName = new JLabel();
		jlName.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Name")+": "); //$NON-NLS-1$ //$NON-NLS-2$
		// The width of 500 matches the geocache legend: its preferred width of 496 plus the
		// 2-pixel insets on each side gives 500.
		this.setSize(500, 404);
		this.setLayout(new GridBagLayout());
		// Add order does not affect placement here, because every outer constraint sets an
		// explicit gridx and gridy.
		this.add(placeholder, gridBagConstraints11);
		this.add(getJtaInfo(), gridBagConstraints12);
		this.add(getPanelSkryse(), gridBagConstraints81);
		this.add(getPanelAwpts(), gridBagConstraints15);
		this.add(getJtaAwInfo(), gridBagConstraints166);
	}

	/**
	 * This method initializes jcbPouzitVlastneMeno
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJcbPouzitVlastneMeno() {
		if (jcbPouzitVlastneMeno == null) {
			// MyCheckBox is a JCheckBox built from the localized label with a colon appended,
			// false, and a key string. Each of the ten controls in this panel gets a distinct key.
			jcbPouzitVlastneMeno = new OutputSettings.MyCheckBox(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomName")+":", false, "GPX_UseCustomName"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return jcbPouzitVlastneMeno;
	}

	/**
	 * This method initializes jtfName
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfName() {
		if (jtfName == null) {
			// Name, description and comment share the default template %info%-%name% [%wpt%]; only
			// the key string tells the three fields apart.
			jtfName = new OutputSettings.MyTextField("%info%-%name% [%wpt%]", 20, "GPX_WptCustomName"); //$NON-NLS-2$
		}
		return jtfName;
	}

	/**
	 * This method initializes jtfDescription
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfDescription() {
		if (jtfDescription == null) {
			jtfDescription = new OutputSettings.MyTextField("%info%-%name% [%wpt%]", 20, "GPX_WptCustomDesc"); //$NON-NLS-2$
		}
		return jtfDescription;
	}

	/**
	 * This method initializes jtfComment
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfComment() {
		if (jtfComment == null) {
			jtfComment = new OutputSettings.MyTextField("%info%-%name% [%wpt%]", 20, "GPX_WptCustomComment"); //$NON-NLS-2$
		}
		return jtfComment;
	}

	/**
	 * This method initializes jcbPouzitVlastnePopisy
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJcbPouzitVlastnePopisy() {
		if (jcbPouzitVlastnePopisy == null) {
			jcbPouzitVlastnePopisy = new OutputSettings.MyCheckBox(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels")+":", false, "GPX_UseCustomDescCmt"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return jcbPouzitVlastnePopisy;
	}

	/**
	 * This method initializes jtaInfo
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJtaInfo() {
		// Read-only legend listing the placeholders usable in the geocache templates, including
		// %info%, %name% and %wpt% from the defaults, plus case variants such as %terr% and
		// %TERR%.
		if (jtaInfo == null) {
			jtaInfo = new JTextArea();
			jtaInfo.setRows(2);
			jtaInfo.setEditable(false);
			jtaInfo.setBackground(SystemColor.controlHighlight);
			jtaInfo.setColumns(20);
			jtaInfo.setLineWrap(true);
			jtaInfo.setWrapStyleWord(true);
			jtaInfo.setFont(new Font("Monospaced", Font.BOLD, 14)); //$NON-NLS-1$
			// The grid sizes the area from this fixed 496 by 40 rather than from the wrapped text,
			// so its height stays at 40 pixels however many lines the token list wraps to.
			jtaInfo.setPreferredSize(new Dimension(496, 40));
			jtaInfo.setText("%name% %wpt% %info% %INFO% %hint% %author% %terr% %TERR% %diff% %DIFF% %type% %Type% %TYPE% %size% %SIZE% %hidden% "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return jtaInfo;
	}

	/**
	 * This method initializes panelSkryse
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelSkryse() {
		// The inner grid has two columns, with right-aligned labels in column 0 and stretching
		// fields in column 1. Rows run 0 custom-name checkbox, 1 name, 2 custom-labels checkbox, 3
		// description, 4 comment, so the second checkbox sits between the name row and the
		// description and comment rows.
		if (panelSkryse == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridwidth = 2;
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 2;
			gridBagConstraints8.insets = new Insets(1, 1, 1, 1);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 4;
			gridBagConstraints7.weightx = 1.0;
			// Only the field column carries weightx, so extra width goes to the fields while the
			// labels keep their natural size.
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 3;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 1;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 4;
			gridBagConstraints4.insets = new Insets(1, 1, 1, 1);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 3;
			gridBagConstraints3.insets = new Insets(1, 1, 1, 1);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(1, 1, 1, 1);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(1, 1, 1, 1);
			panelSkryse = new JPanel();
			panelSkryse.setLayout(new GridBagLayout());
			// A null border argument makes BorderFactory use the look-and-feel default border,
			// while the title gets an explicit bold 12-point Dialog font and dark grey (51, 51,
			// 51).
			panelSkryse.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("GPXExport.Settings.Advanced.Geocaches"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
			panelSkryse.add(getJcbPouzitVlastneMeno(), gridBagConstraints1);
			// jlName, jlDescription and jlComment are used as fields rather than through getters,
			// so this getter depends on initialize having created them first.
			panelSkryse.add(jlName, gridBagConstraints2);
			panelSkryse.add(jlDescription, gridBagConstraints3);
			panelSkryse.add(jlComment, gridBagConstraints4);
			panelSkryse.add(getJtfName(), gridBagConstraints5);
			panelSkryse.add(getJtfDescription(), gridBagConstraints6);
			panelSkryse.add(getJtfComment(), gridBagConstraints7);
			panelSkryse.add(getJcbPouzitVlastnePopisy(), gridBagConstraints8);
		}
		return panelSkryse;
	}

	/**
	 * This method initializes panelAwpts
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelAwpts() {
		if (panelAwpts == null) {
			// With no gridx or gridy set, placement is relative. Because this checkbox is added
			// first, it lands at the top-left spanning both columns, and reordering the add calls
			// would move it.
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridwidth = 2;
			gridBagConstraints21.insets = new Insets(1, 1, 1, 1);
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 0;
			gridBagConstraints20.anchor = GridBagConstraints.WEST;
			gridBagConstraints20.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints20.gridwidth = 2;
			gridBagConstraints20.gridy = 2;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			// These fields fill BOTH instead of HORIZONTAL, but no weighty is set in this grid, so
			// there is no spare height for them to take.
			gridBagConstraints19.fill = GridBagConstraints.BOTH;
			gridBagConstraints19.gridy = 4;
			gridBagConstraints19.weightx = 1.0;
			gridBagConstraints19.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints19.gridx = 1;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.BOTH;
			gridBagConstraints18.gridy = 3;
			gridBagConstraints18.weightx = 1.0;
			gridBagConstraints18.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints18.gridx = 1;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.BOTH;
			gridBagConstraints17.gridy = 1;
			gridBagConstraints17.weightx = 1.0;
			gridBagConstraints17.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints17.gridx = 1;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints16.anchor = GridBagConstraints.EAST;
			gridBagConstraints16.gridy = 4;
			// Unlike the geocache group, these labels are created inside this getter, so this
			// group does not depend on the order of steps in initialize.
			jlAwComment = new JLabel();
			jlAwComment.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Comment")+": "); //$NON-NLS-1$ //$NON-NLS-2$
			GridBagConstraints gridBagConstraints141 = new GridBagConstraints();
			gridBagConstraints141.gridx = 0;
			gridBagConstraints141.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints141.anchor = GridBagConstraints.EAST;
			gridBagConstraints141.gridy = 3;
			jlAwDescription = new JLabel();
			jlAwDescription.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Description")+": "); //$NON-NLS-1$ //$NON-NLS-2$
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints14.anchor = GridBagConstraints.EAST;
			gridBagConstraints14.gridy = 1;
			jlAwName = new JLabel();
			jlAwName.setText(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels.Name")+": "); //$NON-NLS-1$ //$NON-NLS-2$
			panelAwpts = new JPanel();
			panelAwpts.setLayout(new GridBagLayout());
			panelAwpts.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("GPXExport.Settings.Advanced.AdditionalWaypoints"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
			// Rows mirror the geocache group: 0 custom-name checkbox, 1 name, 2 custom-labels
			// checkbox, 3 description, 4 comment.
			panelAwpts.add(getJcbAwPouzitVlastneMeno(), gridBagConstraints21);
			panelAwpts.add(jlAwName, gridBagConstraints14);
			panelAwpts.add(jlAwDescription, gridBagConstraints141);
			panelAwpts.add(jlAwComment, gridBagConstraints16);
			panelAwpts.add(getJtfAwName(), gridBagConstraints17);
			panelAwpts.add(getJtfAwDescription(), gridBagConstraints18);
			panelAwpts.add(getJtfAwComment(), gridBagConstraints19);
			panelAwpts.add(getJcbAwPouzitVlastnePopisy(), gridBagConstraints20);
		}
		return panelAwpts;
	}

	/**
	 * This method initializes jcbAwPouzitVlastneMeno
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJcbAwPouzitVlastneMeno() {
		if (jcbAwPouzitVlastneMeno == null) {
			jcbAwPouzitVlastneMeno = new OutputSettings.MyCheckBox(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomName")+":", false, "GPX_AwUseCustomName"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return jcbAwPouzitVlastneMeno;
	}

	/**
	 * This method initializes jtfAwName
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfAwName() {
		if (jtfAwName == null) {
			// The default name template uses the %AW...% token family from the legend below.
			// setColumns(20) fixes the preferred width at 20 columns.
			jtfAwName = new OutputSettings.MyTextField("%AWwpt%", 20, "GPX_AwWptCustomName"); //$NON-NLS-2$
			jtfAwName.setColumns(20);
		}
		return jtfAwName;
	}

	/**
	 * This method initializes jtfAwDescription
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfAwDescription() {
		if (jtfAwDescription == null) {
			// Description and comment share the default %AWnote% [%name%], which mixes an
			// additional-waypoint token with the %name% token listed in the geocache legend.
			jtfAwDescription = new OutputSettings.MyTextField("%AWnote% [%name%]", 20, "GPX_AwWptCustomDesc"); //$NON-NLS-2$
			jtfAwDescription.setColumns(20);
		}
		return jtfAwDescription;
	}

	/**
	 * This method initializes jtfAwComment
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtfAwComment() {
		if (jtfAwComment == null) {
			jtfAwComment = new OutputSettings.MyTextField("%AWnote% [%name%]", 20, "GPX_AwWptCustomComment"); //$NON-NLS-2$
			jtfAwComment.setColumns(20);
		}
		return jtfAwComment;
	}

	/**
	 * This method initializes jcbAwPouzitVlastnePopisy
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJcbAwPouzitVlastnePopisy() {
		if (jcbAwPouzitVlastnePopisy == null) {
			jcbAwPouzitVlastnePopisy = new OutputSettings.MyCheckBox(CPMessages.getString("GPXExport.Settings.Advanced.UseCustomLabels")+":", false, "GPX_AwUseCustomDescCmt"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return jcbAwPouzitVlastnePopisy;
	}

	/**
	 * This method initializes jtaAwInfo
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJtaAwInfo() {
		if (jtaAwInfo == null) {
			jtaAwInfo = new JTextArea();
			jtaAwInfo.setBackground(SystemColor.controlHighlight);
			jtaAwInfo.setEditable(false);
			jtaAwInfo.setColumns(20);
			jtaAwInfo.setLineWrap(true);
			jtaAwInfo.setRows(2);
			jtaAwInfo.setWrapStyleWord(true);
			jtaAwInfo.setFont(new Font("Monospaced", Font.BOLD, 14)); //$NON-NLS-1$
			// A width of 494 plus the 2-pixel insets on both sides gives 498, which is two pixels
			// narrower than the geocache legend.
			jtaAwInfo.setPreferredSize(new Dimension(494, 40));
			// Lists only the %AW...% tokens; %name%, used in the defaults above, appears in the
			// geocache legend instead.
			jtaAwInfo.setText("%AWwpt% %AWlookup% %AWname% %AWnote% %AWprefix% %AWtype% "); //$NON-NLS-1$
		}
		return jtaAwInfo;
	}

}
