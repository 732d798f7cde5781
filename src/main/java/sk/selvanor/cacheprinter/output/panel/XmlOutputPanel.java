/*
 * Builds the Swing panel of XML output options: an output group with two checkboxes, a
 * transformation group with a checkbox and an XSL file picker, and a file group with three
 * compression choices of which only one can be selected. initialize stacks the three groups in one
 * column and joins the radio buttons in a ButtonGroup; each component comes from a getter that
 * creates it on the first call and reuses it afterwards. The chosen XSL file is kept in xslFile,
 * read from OutputSettings.settingsPrefs when the text field is first built, and checked and shown
 * by updateXslFile after each browse. Callers read the choices through the is/get methods and
 * getSuggestedExtension.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sk.selvanor.cacheprinter.CachePrinterGUI;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.MyFileFilter;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class XmlOutputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel pVystup = null;

	private JPanel pTransformacia = null;

	private JPanel pSubor = null;

	private JCheckBox jcbPouzitNastaveniaVystupu = null;

	private JCheckBox jcbTransformovat = null;

	private JLabel jlXSL = null;

	private JTextField jftXslSubor = null;

	private JButton jbXslSubor = null;

	private JLabel jlKomprimacia = null;

	private JRadioButton jrbKomNie = null;

	private JRadioButton jrbKomZip = null;

	private JRadioButton jrbKomGzip = null;

	/**
	 * This is the default constructor
	 */
	public XmlOutputPanel() {
		super();
		// Field initializers run after super() and before this call, so later-declared ones such
		// as xslFile and jcbVzdyMojeLogy are already null when initialize fills them and cannot
		// undo its work.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.fill = GridBagConstraints.BOTH;
		gridBagConstraints16.weightx = 1.0D;
		gridBagConstraints16.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints16.gridy = 2;
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.ipady = 1;
		gridBagConstraints14.fill = GridBagConstraints.BOTH;
		gridBagConstraints14.weightx = 1.0D;
		gridBagConstraints14.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints14.gridy = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		gridBagConstraints.gridy = 0;
		this.setSize(383, 198);
		this.setLayout(new GridBagLayout());
		this.add(getPVystup(), gridBagConstraints);
		// Rows 0, 1 and 2 hold the output, transformation and file groups; each fills its cell and
		// takes the extra width, and the transformation row gets one extra pixel of internal
		// height (ipady 1).
		this.add(getPTransformacia(), gridBagConstraints14);
		this.add(getPSubor(), gridBagConstraints16);
		// The group is a local variable, but each added button keeps a reference to it through its
		// model, so choosing one compression option still deselects the other two.
		ButtonGroup bgKom = new ButtonGroup();
		bgKom.add(getJrbKomNie());
		bgKom.add(getJrbKomZip());
		bgKom.add(getJrbKomGzip());
	}

	/**
	 * This method initializes pVystup
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPVystup() {
		if (pVystup == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			pVystup = new JPanel();
			pVystup.setLayout(new GridBagLayout());
			pVystup.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("XML_Output"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pVystup.add(getJcbPouzitNastaveniaVystupu(), gridBagConstraints);
			// The output-settings box fills horizontally and takes the extra width, anchored left;
			// the always-my-logs box goes in row 1, also anchored left.
			pVystup.add(getJcbVzdyMojeLogy(), gridBagConstraints2);
		}
		return pVystup;
	}

	/**
	 * This method initializes pTransformacia	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPTransformacia() {
		if (pTransformacia == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 2;
			gridBagConstraints21.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints21.gridy = 1;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			gridBagConstraints20.gridy = 1;
			gridBagConstraints20.weightx = 1.0;
			gridBagConstraints20.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints20.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.weightx = 0.0D;
			gridBagConstraints15.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints15.gridy = 1;
			jlXSL = new JLabel();
			jlXSL.setText(CPMessages.getString("XML_XSLFile")+":");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridwidth = 3;
			gridBagConstraints3.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints3.gridy = 0;
			pTransformacia = new JPanel();
			pTransformacia.setLayout(new GridBagLayout());
			pTransformacia.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("XML_Transformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// The checkbox spans all three columns of row 0; row 1 holds the label at its natural
			// width, the path field that absorbs the extra width, and the browse button.
			pTransformacia.add(getJcbTransformovat(), gridBagConstraints3);
			pTransformacia.add(jlXSL, gridBagConstraints15);
			pTransformacia.add(getJftXslSubor(), gridBagConstraints20);
			pTransformacia.add(getJbXslSubor(), gridBagConstraints21);
		}
		return pTransformacia;
	}

	/**
	 * This method initializes pSubor	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPSubor() {
		if (pSubor == null) {
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.gridx = 3;
			gridBagConstraints24.weightx = 1.0;
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints24.gridy = 0;
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 2;
			gridBagConstraints23.anchor = GridBagConstraints.WEST;
			gridBagConstraints23.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints23.gridy = 0;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints22.gridy = 0;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.insets = new Insets(1, 2, 2, 1);
			gridBagConstraints17.gridy = 0;
			jlKomprimacia = new JLabel();
			jlKomprimacia.setText(CPMessages.getString("XML_Compression")+":");
			pSubor = new JPanel();
			pSubor.setLayout(new GridBagLayout());
			pSubor.setBorder(BorderFactory.createTitledBorder(null, CPMessages.getString("XML_File"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// The label and the three radio buttons sit in one row in columns 0 to 3; only the
			// last has weightx 1, so the extra space collects in that column and, with west
			// anchoring, the row stays packed to the left.
			pSubor.add(jlKomprimacia, gridBagConstraints17);
			pSubor.add(getJrbKomNie(), gridBagConstraints22);
			pSubor.add(getJrbKomZip(), gridBagConstraints23);
			pSubor.add(getJrbKomGzip(), gridBagConstraints24);
		}
		return pSubor;
	}

	/**
	 * This method initializes jcbPouzitNastaveniaVystupu	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJcbPouzitNastaveniaVystupu() {
		if (jcbPouzitNastaveniaVystupu == null) {
			jcbPouzitNastaveniaVystupu = new OutputSettings.MyCheckBox(CPMessages.getString("XML_UseOutputSettings"),true, "XML_UseOutputSetting");
		}
		return jcbPouzitNastaveniaVystupu;
	}

	/**
	 * This method initializes jcbTransformovat	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJcbTransformovat() {
		if (jcbTransformovat == null) {
			// Built with false, while every other checkbox in this panel passes true.
			jcbTransformovat = new OutputSettings.MyCheckBox(CPMessages.getString("XML_Transform"),false, "XML_Transform");
		}
		return jcbTransformovat;
	}

	/**
	 * This method initializes jftXslSubor	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJftXslSubor() {
		if (jftXslSubor == null) {
			jftXslSubor = new JTextField();
			jftXslSubor.setPreferredSize(new java.awt.Dimension(250,20));
			// The path cannot be typed; it changes only through the browse button or the saved
			// XML_XslFile value.
			jftXslSubor.setEditable(false);
			xslFile = null;
			String fileStr = OutputSettings.settingsPrefs.get("XML_XslFile",null);
			if (fileStr!=null) {
				xslFile = new File(fileStr);				
			}
			// The field is assigned above before this call, and updateXslFile calls getJftXslSubor
			// itself; assigning it later would make the two recurse without end. A saved path that
			// no longer names an existing regular file is dropped here, leaving the field blank.
			updateXslFile();
		}
		return jftXslSubor;
	}

	/**
	 * Keeps xslFile either null or an existing regular file, clearing anything else. Null shows
	 * empty text and tooltip; a valid file shows its absolute path in both and writes that path
	 * back under XML_XslFile, the key read when the field is created. Clearing leaves the stored
	 * key as it was.
	 */
	private void updateXslFile() {
		if (xslFile!=null && (!xslFile.exists() || !xslFile.isFile())) {
			xslFile = null;
		}
		if (xslFile==null) {
			getJftXslSubor().setText("");	
			getJftXslSubor().setToolTipText("");	
		} else {		
			getJftXslSubor().setText(xslFile.getAbsolutePath());	
			getJftXslSubor().setToolTipText(xslFile.getAbsolutePath());	
			OutputSettings.settingsPrefs.put("XML_XslFile",xslFile.getAbsolutePath());
		}
	}

	/**
	 * This method initializes jbXslSubor	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJbXslSubor() {
		if (jbXslSubor == null) {
			jbXslSubor = new JButton();
			jbXslSubor.setText(CPMessages.getButtonString("Browse"));
			jbXslSubor.setMnemonic(CPMessages.getLastMnemonic());
			jbXslSubor.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Starts in the directory saved under DirImportXsl in
					// CachePrinterGUI.userPrefs; with no saved value the path is null and
					// JFileChooser opens in its default directory. The chooser gets the xsl,xslt
					// filter list and a pre-filled *.xsl name.
					JFileChooser jfc = new JFileChooser(CachePrinterGUI.userPrefs.get("DirImportXsl",null));
					jfc.setFileFilter(new MyFileFilter("xsl,xslt"));
					jfc.setSelectedFile(new File("*.xsl"));
					int result = jfc.showOpenDialog(XmlOutputPanel.this);
					// The file and its start directory are taken only after an approved choice; a
					// cancel keeps the previous file. updateXslFile then checks it, so a non-existent
					// pick ends up as null.
					if (result==JFileChooser.APPROVE_OPTION && jfc!=null) {
						xslFile = jfc.getSelectedFile();
						// A selected bare name has no parent, and then the saved start directory
						// stays unchanged.
						File dir = xslFile.getParentFile();
						if (dir!=null) {
							CachePrinterGUI.userPrefs.put("DirImportXsl",dir.getAbsolutePath());
						}
					}
					updateXslFile();
				}
			});
		}
		return jbXslSubor;
	}

	/**
	 * This method initializes jrbKomNie	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJrbKomNie() {
		if (jrbKomNie == null) {
			// The three compression buttons share the key XML_Comp with the values 0, 1 and 2;
			// this one, for no compression, is built with true, the other two with false.
			jrbKomNie = new OutputSettings.MyRadioButton(CPMessages.getString("XML_CompNone"),true, "XML_Comp",0);
		}
		return jrbKomNie;
	}

	/**
	 * This method initializes jrbKomZip	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJrbKomZip() {
		if (jrbKomZip == null) {
			jrbKomZip = new OutputSettings.MyRadioButton(CPMessages.getString("XML_CompZip"),false, "XML_Comp",1);
		}
		return jrbKomZip;
	}

	/**
	 * This method initializes jrbKomGzip	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJrbKomGzip() {
		if (jrbKomGzip == null) {
			jrbKomGzip = new OutputSettings.MyRadioButton(CPMessages.getString("XML_CompGzip"),false, "XML_Comp",2);
		}
		return jrbKomGzip;
	}

	/**
	 * Holds the current XSL choice; after updateXslFile it is null or an existing regular file,
	 * and getXslFile returns it as it is.
	 */
	File xslFile = null;

	public boolean isPouzitNastaveniaVystupu() {
		return getJcbPouzitNastaveniaVystupu().isSelected();
	}

	public boolean isVzdyMojeLogy() {
		return getJcbVzdyMojeLogy().isSelected();
	}

	public boolean isTransformovat() {
		return getJcbTransformovat().isSelected();
	}

	public File getXslFile() {
		return xslFile;
	}

	public boolean isKomNie() {
		return getJrbKomNie().isSelected();
	}

	public boolean isKomZip() {
		return getJrbKomZip().isSelected();
	}

	public boolean isKomGzip() {
		return getJrbKomGzip().isSelected();
	}

	/**
	 * Captures the second-to-last dot-separated part of a name: the greedy leading .* backtracks
	 * until a dot, a lazy group and another dot still fit. For report.html.xsl the group is html;
	 * for a.b.c.xsl it is c; style.xsl, with one dot, does not match.
	 */
	public static final java.util.regex.Pattern PAT_EXT2 = java.util.regex.Pattern.compile(".*\\.(.+?)\\..*");
	private JCheckBox jcbVzdyMojeLogy = null;

	/**
	 * Compression decides first unless ignCompr is true: zip, then gzip as gz. Otherwise a
	 * transformation with an XSL file takes its extension from the file name through PAT_EXT2,
	 * falling back to xml; with no transformation or no file the result is xml. Example: gzip
	 * selected and transform on with report.html.xsl gives gz, or html when ignCompr is true.
	 */
	public String getSuggestedExtension(boolean ignCompr) {
		if (!ignCompr && isKomZip())
			return "zip";
		if (!ignCompr && isKomGzip())
			return "gz";
		if (isTransformovat() && xslFile!=null) {
			java.util.regex.Matcher m = PAT_EXT2.matcher(xslFile.getName()); 
			if (m.find()) {
				return m.group(1);
			} else {
				return "xml";
			}
		} else {
			return "xml";
		}
	}
	/**
	 * Passes false, so the selected compression is taken into account.
	 */
	public String getSuggestedExtension() {
		return getSuggestedExtension(false);
	}

	/**
	 * This method initializes jcbVzdyMojeLogy	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJcbVzdyMojeLogy() {
		if (jcbVzdyMojeLogy == null) {
			jcbVzdyMojeLogy = new OutputSettings.MyCheckBox(CPMessages.getString("XML_AlwaysMyLogs"),true, "XML_AlwaysMyLogs");
		}
		return jcbVzdyMojeLogy;
	}

}
