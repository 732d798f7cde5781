/*
 * Builds a Swing panel of waypoint-naming options for GPX output and reports their current state
 * through the public getValue methods. The constructor calls initialize, which stacks a label, a
 * nested naming panel, two checkbox-plus-field rows and a column of checkboxes in one
 * GridBagLayout column. Each control is created lazily by its private getter and cached in a
 * field, so initialize, the nested panel builders and the getValue methods all share one instance
 * per option. No listeners are added: each getValue method reads its control at call time, and
 * combining related options is left to the caller.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings.MyCheckBox;
import sk.selvanor.cacheprinter.output.OutputSettings.MyRadioButton;
import sk.selvanor.cacheprinter.output.OutputSettings.MySpinner;
import sk.selvanor.cacheprinter.output.OutputSettings.MyTextField;

public class GpxOutputPanelZakladne extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Outside its own getter, each lazily created control below is reached only through that
	 * getter, since the field stays null until the getter first runs; the label and the filler are
	 * instead built directly in initialize.
	 */
	private JLabel jlbNastMWpt = null;
	private JPanel jNastaveniaMenaWaypointu = null;
	private JRadioButton wptWPT = null;
	private JCheckBox wptWPTShortPrefix = null;
	private JRadioButton wptMeno = null;
	private JPanel panelKratkeInfo = null;
	private JCheckBox wptKratkeInfo = null;
	private JRadioButton wptKratkeInfoPrefix = null;
	private JRadioButton wptKratkeInfoPostfix = null;
	private JCheckBox wptKratkeInfoOddelovac = null;
	private JPanel panelMaxPocetZnakov = null;
	private JCheckBox wptCheckMaxLength = null;
	private MySpinner wptMaxLength = null;
	private JPanel panelAddPrefix = null;
	private JCheckBox wptCheckPrefix = null;
	private JTextField wptPrefix = null;
	private JCheckBox wptPrecDiakritiku = null;
	private JCheckBox wptZmazMedzery = null;
	private JCheckBox wptIbaAZ09 = null;
	private JCheckBox wptZmazThe = null;
	private JCheckBox wptGCNameToComment = null;
	private JCheckBox wptPridajAdditionalWaypoints = null;
	/**
	 * Empty label used only as the filler cell of the top-level grid; see the constraints built
	 * for it in initialize.
	 */
	private JLabel placeHolder = null;
	private JCheckBox wptZmazZaLomitkom = null;
	
	/**
	 * All components are created and laid out here, so a panel is fully populated as soon as it is
	 * constructed.
	 */
	public GpxOutputPanelZakladne() {
		initialize();
	}
	
	/**
	 * wptWPT and wptMeno are put in one ButtonGroup in initialize, so at most one of this getter
	 * and getValueWptMeno returns true.
	 */
	public boolean getValueWptWPT() { return getWptWPT().isSelected(); }
	/**
	 * Read regardless of which naming radio button is selected; deciding whether it applies is up
	 * to the caller.
	 */
	public boolean getValueWptWPTShortPrefix() { return getWptWPTShortPrefix().isSelected(); }
	public boolean getValueWptMeno() { return getWptMeno().isSelected(); }
	public boolean getValueWptKratkeInfo() { return getWptKratkeInfo().isSelected(); }
	/**
	 * Prefix and postfix share a ButtonGroup, so at most one of this getter and the next returns
	 * true; both are read whether or not the short-info checkbox is ticked.
	 */
	public boolean getValueWptKratkeInfoPrefix() { return getWptKratkeInfoPrefix().isSelected(); }
	public boolean getValueWptKratkeInfoPostfix() { return getWptKratkeInfoPostfix().isSelected(); }
	public boolean getValueWptKratkeInfoOddelovac() { return getWptKratkeInfoOddelovac().isSelected(); }
	public boolean getValueWptCheckMaxLength() { return getWptCheckMaxLength().isSelected(); }
	/**
	 * Returns the spinner value whether or not the max-length checkbox is ticked, so callers pair
	 * it with getValueWptCheckMaxLength; Integer.MAX_VALUE is passed to MySpinner.getInt, which
	 * decides how it is used.
	 */
	public int getValueWptMaxLength() { return getWptMaxLength().getInt(Integer.MAX_VALUE); }
	public boolean getValueWptCheckPrefix() { return getWptCheckPrefix().isSelected(); }
	/**
	 * Returns the field text as typed, which may be empty, independent of the prefix checkbox.
	 */
	public String getValueWptNamePrefix() { return getWptPrefix().getText(); }
	public boolean getValueWptPrecDiakritiku() { return getWptPrecDiakritiku().isSelected(); }
	public boolean getValueWptZmazMedzery() { return getWptZmazMedzery().isSelected(); }
	public boolean getValueWptIbaAZ09() { return getWptIbaAZ09().isSelected(); }
	public boolean getValueWptZmazThe() { return getWptZmazThe().isSelected(); }
	public boolean getValueWptZmazZaLomitkom() { return getWptZmazZaLomitkom().isSelected(); }
	public boolean getValueWptGCNameToComment() { return getWptGCNameToComment().isSelected(); }
	public boolean getValueWptPridajAdditionalWaypoints() { return getWptPridajAdditionalWaypoints().isSelected(); }
	
	/**
	 * Row order comes from gridy, not from the order of add calls: the after-slash checkbox is
	 * added last yet sits in row 9, between the "The" option in row 8 and the GC name option in
	 * row 10. Row 0 is unused and row 12 is the filler. A new option needs its own free gridy, and
	 * the rows below it must be renumbered to keep the sequence.
	 */
	private void initialize() {
		GridBagConstraints zmazZaLomitkomConstraints = new GridBagConstraints();
		zmazZaLomitkomConstraints.gridx = 0;
		zmazZaLomitkomConstraints.anchor = GridBagConstraints.WEST;
		zmazZaLomitkomConstraints.gridy = 9;
		GridBagConstraints placeHolderConstraints = new GridBagConstraints();
		placeHolderConstraints.gridx = 0;
		// The filler is the only top-level cell with nonzero weights and fill BOTH, so
		// GridBagLayout hands it all spare width and height; without it the whole column of
		// options would be centred in the panel instead of staying at the top-left.
		placeHolderConstraints.fill = GridBagConstraints.BOTH;
		placeHolderConstraints.weightx = 1.0D;
		placeHolderConstraints.weighty = 1.0D;
		placeHolderConstraints.gridy = 12;
		placeHolder = new JLabel();
		placeHolder.setText("");
		GridBagConstraints pridajConstraints = new GridBagConstraints();
		pridajConstraints.gridx = 0;
		pridajConstraints.anchor = GridBagConstraints.WEST;
		pridajConstraints.insets = new Insets(0, 0, 0, 0);
		pridajConstraints.gridy = 11;
		GridBagConstraints gcNameConstraints = new GridBagConstraints();
		gcNameConstraints.gridx = 0;
		gcNameConstraints.anchor = GridBagConstraints.WEST;
		gcNameConstraints.insets = new Insets(0, 0, 0, 0);
		gcNameConstraints.gridy = 10;
		GridBagConstraints zmazTheConstraints = new GridBagConstraints();
		zmazTheConstraints.gridx = 0;
		zmazTheConstraints.anchor = GridBagConstraints.WEST;
		zmazTheConstraints.insets = new Insets(0, 0, 0, 0);
		zmazTheConstraints.gridy = 8;
		GridBagConstraints ibaConstraints = new GridBagConstraints();
		ibaConstraints.gridx = 0;
		ibaConstraints.anchor = GridBagConstraints.WEST;
		ibaConstraints.insets = new Insets(0, 0, 0, 0);
		ibaConstraints.gridy = 7;
		GridBagConstraints zmazMedzeryConstraints = new GridBagConstraints();
		zmazMedzeryConstraints.gridx = 0;
		zmazMedzeryConstraints.anchor = GridBagConstraints.WEST;
		zmazMedzeryConstraints.insets = new Insets(0, 0, 0, 0);
		zmazMedzeryConstraints.gridy = 6;
		GridBagConstraints precConstraints = new GridBagConstraints();
		precConstraints.gridx = 0;
		precConstraints.anchor = GridBagConstraints.WEST;
		precConstraints.insets = new Insets(0, 0, 0, 0);
		precConstraints.gridy = 5;
		GridBagConstraints addPrefixConstraints = new GridBagConstraints();
		addPrefixConstraints.gridx = 0;
		addPrefixConstraints.anchor = GridBagConstraints.WEST;
		addPrefixConstraints.insets = new Insets(0, 0, 0, 0);
		addPrefixConstraints.gridy = 4;
		GridBagConstraints maxLengthConstraints = new GridBagConstraints();
		maxLengthConstraints.gridx = 0;
		maxLengthConstraints.anchor = GridBagConstraints.WEST;
		maxLengthConstraints.insets = new Insets(0, 0, 0, 0);
		maxLengthConstraints.gridy = 3;
		GridBagConstraints jNastaveniaConstraints = new GridBagConstraints();
		jNastaveniaConstraints.gridx = 0;
		jNastaveniaConstraints.fill = GridBagConstraints.VERTICAL;
		jNastaveniaConstraints.anchor = GridBagConstraints.WEST;
		jNastaveniaConstraints.insets = new Insets(0, 0, 0, 0);
		jNastaveniaConstraints.gridy = 2;
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(0, 0, 0, 0);
		labelConstraints.gridy = 1;
		// Grouping makes each radio pair mutually exclusive; because the getters return cached
		// instances, the same buttons are later placed by getJNastaveniaMenaWaypointu and
		// getPanelKratkeInfo.
		ButtonGroup akeMenoWpt = new ButtonGroup();
		akeMenoWpt.add(getWptWPT());
		akeMenoWpt.add(getWptMeno());
		ButtonGroup kamKratkeInfo = new ButtonGroup();
		kamKratkeInfo.add(getWptKratkeInfoPrefix());
		kamKratkeInfo.add(getWptKratkeInfoPostfix());
		jlbNastMWpt = new JLabel();
		// Label text comes from the message bundle key, with a colon appended.
		jlbNastMWpt.setText(CPMessages.getString("WPTNameSettings") + ":");
		setSize(516, 409);
		// The layout must be set before the add calls below, because a container hands the
		// constraints to its current layout when a component is added; added under the default
		// layout, the GridBagConstraints would be lost.
		setLayout(new GridBagLayout());
		add(jlbNastMWpt, labelConstraints);
		add(getJNastaveniaMenaWaypointu(), jNastaveniaConstraints);
		add(getPanelMaxPocetZnakov(), maxLengthConstraints);
		add(getPanelAddPrefix(), addPrefixConstraints);
		add(getWptPrecDiakritiku(), precConstraints);
		add(getWptZmazMedzery(), zmazMedzeryConstraints);
		add(getWptIbaAZ09(), ibaConstraints);
		add(getWptZmazThe(), zmazTheConstraints);
		add(getWptGCNameToComment(), gcNameConstraints);
		add(getWptPridajAdditionalWaypoints(), pridajConstraints);
		add(placeHolder, placeHolderConstraints);
		add(getWptZmazZaLomitkom(), zmazZaLomitkomConstraints);
	}
	
	/**
	 * Nested panel stacking, top to bottom, the WPT radio, the short-prefix checkbox, the name
	 * radio and the short-info row, all anchored WEST so they line up on the left edge; the empty
	 * border adds no padding.
	 */
	private JPanel getJNastaveniaMenaWaypointu() {
		if (jNastaveniaMenaWaypointu == null) {
			GridBagConstraints kratkeInfoConstraints = new GridBagConstraints();
			kratkeInfoConstraints.gridx = 0;
			kratkeInfoConstraints.anchor = GridBagConstraints.WEST;
			kratkeInfoConstraints.gridy = 3;
			GridBagConstraints menoConstraints = new GridBagConstraints();
			menoConstraints.gridx = 0;
			menoConstraints.anchor = GridBagConstraints.WEST;
			menoConstraints.gridy = 2;
			GridBagConstraints shortPrefixConstraints = new GridBagConstraints();
			shortPrefixConstraints.gridx = 0;
			shortPrefixConstraints.anchor = GridBagConstraints.WEST;
			shortPrefixConstraints.gridy = 1;
			GridBagConstraints wptConstraints = new GridBagConstraints();
			wptConstraints.gridx = 0;
			wptConstraints.anchor = GridBagConstraints.WEST;
			wptConstraints.gridy = 0;
			jNastaveniaMenaWaypointu = new JPanel();
			jNastaveniaMenaWaypointu.setLayout(new GridBagLayout());
			jNastaveniaMenaWaypointu.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jNastaveniaMenaWaypointu.add(getWptWPT(), wptConstraints);
			jNastaveniaMenaWaypointu.add(getWptWPTShortPrefix(), shortPrefixConstraints);
			jNastaveniaMenaWaypointu.add(getWptMeno(), menoConstraints);
			jNastaveniaMenaWaypointu.add(getPanelKratkeInfo(), kratkeInfoConstraints);
		}
		return jNastaveniaMenaWaypointu;
	}
	
	/**
	 * Shares the key GPX_UseWPTName with getWptMeno, with number 1 here and 2 there, the same
	 * pattern as the prefix/postfix pair under GPX_ShortInfoPos.
	 */
	private JRadioButton getWptWPT() {
		if (wptWPT == null) {
			wptWPT = new MyRadioButton(CPMessages.getString("GPX_UseWPT"), false, "GPX_UseWPTName", 1);
		}
		return wptWPT;
	}
	
	private JCheckBox getWptWPTShortPrefix() {
		if (wptWPTShortPrefix == null) {
			wptWPTShortPrefix = new MyCheckBox(CPMessages.getString("GPX_WPTShortPrefix"), false, "GPX_ShortPrefix");
		}
		return wptWPTShortPrefix;
	}
	
	private JRadioButton getWptMeno() {
		if (wptMeno == null) {
			wptMeno = new MyRadioButton(CPMessages.getString("GPX_UseName"), true, "GPX_UseWPTName", 2);
		}
		return wptMeno;
	}
	
	/**
	 * The short-info checkbox gets default constraints and the prefix radio is fixed at column 1
	 * of row 0; the postfix radio and the separator checkbox also use default relative
	 * constraints, which place each one after the previously added component in the same row, so
	 * all four read left to right on one line.
	 */
	private JPanel getPanelKratkeInfo() {
		if (panelKratkeInfo == null) {
			GridBagConstraints prefixConstraints = new GridBagConstraints();
			prefixConstraints.gridx = 1;
			prefixConstraints.gridy = 0;
			panelKratkeInfo = new JPanel();
			panelKratkeInfo.setLayout(new GridBagLayout());
			panelKratkeInfo.add(getWptKratkeInfo(), new GridBagConstraints());
			panelKratkeInfo.add(getWptKratkeInfoPrefix(), prefixConstraints);
			panelKratkeInfo.add(getWptKratkeInfoPostfix(), new GridBagConstraints());
			panelKratkeInfo.add(getWptKratkeInfoOddelovac(), new GridBagConstraints());
		}
		return panelKratkeInfo;
	}
	
	private JCheckBox getWptKratkeInfo() {
		if (wptKratkeInfo == null) {
			wptKratkeInfo = new MyCheckBox(CPMessages.getString("GPX_ShortInfo"), false, "GPX_ShortInfo");
		}
		return wptKratkeInfo;
	}
	
	private JRadioButton getWptKratkeInfoPrefix() {
		if (wptKratkeInfoPrefix == null) {
			wptKratkeInfoPrefix = new MyRadioButton(CPMessages.getString("GPX_ShortInfoPrefix"), true, "GPX_ShortInfoPos", 1);
		}
		return wptKratkeInfoPrefix;
	}
	
	private JRadioButton getWptKratkeInfoPostfix() {
		if (wptKratkeInfoPostfix == null) {
			wptKratkeInfoPostfix = new MyRadioButton(CPMessages.getString("GPX_ShortInfoPostfix"), false, "GPX_ShortInfoPos", 2);
		}
		return wptKratkeInfoPostfix;
	}
	
	private JCheckBox getWptKratkeInfoOddelovac() {
		if (wptKratkeInfoOddelovac == null) {
			wptKratkeInfoOddelovac = new MyCheckBox(CPMessages.getString("GPX_ShortInfoSeparator"), false, "GPX_ShortInfoSeparator");
		}
		return wptKratkeInfoOddelovac;
	}
	
	/**
	 * Checkbox then spinner on one row; the spinner cell has weightx 1, so any extra width in this
	 * subpanel goes to its cell rather than to the checkbox.
	 */
	private JPanel getPanelMaxPocetZnakov() {
		if (panelMaxPocetZnakov == null) {
			GridBagConstraints maxLengthFieldConstraints = new GridBagConstraints();
			maxLengthFieldConstraints.fill = GridBagConstraints.VERTICAL;
			maxLengthFieldConstraints.weightx = 1.0D;
			panelMaxPocetZnakov = new JPanel();
			panelMaxPocetZnakov.setLayout(new GridBagLayout());
			panelMaxPocetZnakov.add(getWptCheckMaxLength(), new GridBagConstraints());
			panelMaxPocetZnakov.add(getWptMaxLength(), maxLengthFieldConstraints);
		}
		return panelMaxPocetZnakov;
	}
	
	private JCheckBox getWptCheckMaxLength() {
		if (wptCheckMaxLength == null) {
			wptCheckMaxLength = new MyCheckBox(CPMessages.getString("GPX_MaxChars") + ":", false, "GPX_MaxChars");
		}
		return wptCheckMaxLength;
	}
	
	/**
	 * Created once; getValueWptMaxLength reads the value from this cached instance.
	 */
	private MySpinner getWptMaxLength() {
		if (wptMaxLength == null) {
			wptMaxLength = new MySpinner(6, 0, 512, 1, "GPX_WptMaxLength");
		}
		return wptMaxLength;
	}
	
	/**
	 * Same two-cell pattern as the max-length row: checkbox first, then the text field in a cell
	 * with weightx 1.
	 */
	private JPanel getPanelAddPrefix() {
		if (panelAddPrefix == null) {
			GridBagConstraints prefixFieldConstraints = new GridBagConstraints();
			prefixFieldConstraints.fill = GridBagConstraints.VERTICAL;
			prefixFieldConstraints.weightx = 1.0D;
			panelAddPrefix = new JPanel();
			panelAddPrefix.setLayout(new GridBagLayout());
			panelAddPrefix.add(getWptCheckPrefix(), new GridBagConstraints());
			panelAddPrefix.add(getWptPrefix(), prefixFieldConstraints);
		}
		return panelAddPrefix;
	}
	
	private JCheckBox getWptCheckPrefix() {
		if (wptCheckPrefix == null) {
			wptCheckPrefix = new MyCheckBox(CPMessages.getString("GPX_Prefix") + ":", false, "GPX_Prefix");
		}
		return wptCheckPrefix;
	}
	
	private JTextField getWptPrefix() {
		if (wptPrefix == null) {
			// getValueWptNamePrefix returns whatever text this field holds when it is called.
			wptPrefix = new MyTextField("GC", 4, "GPX_WptPrefix");
		}
		return wptPrefix;
	}
	
	private JCheckBox getWptPrecDiakritiku() {
		if (wptPrecDiakritiku == null) {
			wptPrecDiakritiku = new MyCheckBox(CPMessages.getString("GPX_DeleteDiacritics"), true, "GPX_DeleteDiacritics");
		}
		return wptPrecDiakritiku;
	}
	
	private JCheckBox getWptZmazMedzery() {
		if (wptZmazMedzery == null) {
			wptZmazMedzery = new MyCheckBox(CPMessages.getString("GPX_DeleteWhitespace"), false, "GPX_DeleteWhitespace");
		}
		return wptZmazMedzery;
	}
	
	private JCheckBox getWptIbaAZ09() {
		if (wptIbaAZ09 == null) {
			wptIbaAZ09 = new MyCheckBox(CPMessages.getString("GPX_DeleteNotAlnums"), false, "GPX_DeleteNotAlnums");
		}
		return wptIbaAZ09;
	}
	
	private JCheckBox getWptZmazThe() {
		if (wptZmazThe == null) {
			wptZmazThe = new MyCheckBox(CPMessages.getString("GPX_DeleteThe"), true, "GPX_DeleteThe");
		}
		return wptZmazThe;
	}
	
	private JCheckBox getWptGCNameToComment() {
		if (wptGCNameToComment == null) {
			wptGCNameToComment = new MyCheckBox(CPMessages.getString("GPX_GCNameToComment"), true, "GPX_GCNameToComment");
		}
		return wptGCNameToComment;
	}
	
	private JCheckBox getWptPridajAdditionalWaypoints() {
		if (wptPridajAdditionalWaypoints == null) {
			wptPridajAdditionalWaypoints = new MyCheckBox(CPMessages.getString("GPX_AddAdditionlWaypoinst"), true, "GPX_AddAdditionlWaypoinst");
		}
		return wptPridajAdditionalWaypoints;
	}
	
	/**
	 * Created here on first call from initialize, which adds it last but places it in row 9.
	 */
	private JCheckBox getWptZmazZaLomitkom() {
		if (wptZmazZaLomitkom == null) {
			wptZmazZaLomitkom = new MyCheckBox(CPMessages.getString("GPX_DeleteAfterLgSep"), false, "GPX_DeleteAfterLgSep");
		}
		return wptZmazZaLomitkom;
	}
}
