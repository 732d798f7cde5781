/*
 * Builds a Swing panel of print-output options in which every control takes its starting state
 * from the shared settingsPrefs node and writes back to it through a listener, so choices carry
 * over between runs without a separate save step. The nested widget classes each tie one control
 * type to one preference key. The fields create these widgets with a key and a default, and the
 * constructor arranges them in a two-column GridBagLayout. The getters read the live control
 * state, so callers see the current on-screen value.
 */
package sk.selvanor.cacheprinter.output;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import sk.selvanor.cacheprinter.CachePrinterGUI;
import sk.selvanor.cacheprinter.messages.CPMessages;

/**
 * JPanel nastaveniami tlaceneho vystupu
 * 
 */
public class OutputSettings extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Background shared by the panel, its sub-panels and any widget created with the bc flag, so
     * all of them blend into one surface.
     */
    private static final Color SETT_BC = new Color(230, 235, 220);

    /**
     * Single preferences node that every nested widget class reads when it is built and writes
     * from its listener; because it is static, it exists before any widget field below is
     * initialised, and those field initialisers rely on that.
     */
    public static Preferences settingsPrefs = CachePrinterGUI.userPrefs.node("settings");

    /**
     * Check box tied to a boolean preference; the stored value sets its starting state, or
     * defaultSel does when the key is absent.
     */
    public static class MyCheckBox extends JCheckBox {
        private static final long serialVersionUID = 1L;
        public MyCheckBox(String label, boolean defaultSel, final String prefName) {
            // Delegates with bc false, so the look-and-feel background is kept.
            this(label, defaultSel, prefName, false);
        }

        public MyCheckBox(String label, boolean defaultSel, final String prefName, boolean bc) {
            super(label);
            setSelected(settingsPrefs.getBoolean(prefName, defaultSel));
            // An ActionListener fires on user clicks but not on setSelected, so the starting
            // setSelected above writes nothing back and only real toggles are saved.
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    settingsPrefs.putBoolean(prefName, isSelected());
                }
            });
            if (bc) {
                setBackground(SETT_BC);
            }
        }
    }

    /**
     * Radio button for one value of an int preference that a group of buttons shares; each button
     * owns the value it stores, and the button whose value equals the stored one starts selected.
     */
    public static class  MyRadioButton extends JRadioButton {
        private static final long  serialVersionUID = 1L;
        private int prefValue;
        public MyRadioButton(String label, boolean defaultSel, final String prefName, final int prefValue ) {
            super(label);
            this.prefValue = prefValue;
            // An absent key falls back to defaultSel, because there is no stored value to compare;
            // with gcIcons unset only the button built with true (Text) starts selected, and with
            // gcIcons stored as 1 only the button whose prefValue is 1 (Img) does.
            if (settingsPrefs.get(prefName, null) == null) {
                setSelected(defaultSel);
            } else {
                setSelected((settingsPrefs.getInt(prefName, prefValue) == prefValue));
            }
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Selecting the button overwrites the shared key with this button's own value,
                    // and that is how the group's choice is remembered.
                    settingsPrefs.putInt(prefName, prefValue);
                }
            });
        }

        public int getPrefValue() {
            return prefValue;
        }
    }

    /**
     * Masked text field tied to a string preference; the MaskFormatter limits what can be typed.
     */
    public static class MyFormattedField extends JFormattedTextField {
        private static final long serialVersionUID = 1L;
        public MyFormattedField(final MaskFormatter mf, String defaultStr, final String prefName) {
            super(mf);
            // The stored text is loaded before the listener is attached, so loading it does not
            // echo back into the preference.
            setText(settingsPrefs.get(prefName, defaultStr));
            getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent de) {}

                public void insertUpdate(DocumentEvent de) {
                    // The whole current text is written on each insertion, not only the inserted
                    // part; removals write nothing here.
                    settingsPrefs.put(prefName, getText());
                }

                public void removeUpdate(DocumentEvent de) {}
            });
        }
    }

    /**
     * Plain text field bound to a string preference, saved on insertions and deletions.
     */
    public static class MyTextField extends JTextField {
        private static final long serialVersionUID = 1L;
        public MyTextField(String defaultStr, int length, final String prefName) {
            super(defaultStr, length);
            // Loaded before the listener is attached, so the starting value is not written back.
            setText(settingsPrefs.get(prefName, defaultStr));
            getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent de) {}

                public void insertUpdate(DocumentEvent de) {
                    settingsPrefs.put(prefName, getText());
                }

                public void removeUpdate(DocumentEvent de) {
                    settingsPrefs.put(prefName, getText());
                }
            });
        }
    }

    /**
     * Spinner tied to an int preference; its SpinnerNumberModel keeps the value within min..max
     * and moves it in steps of step.
     */
    public static class MySpinner extends JSpinner {
        private static final long serialVersionUID = 1L;
        /**
         * Field initialisers run after the super(...) call, so getModel() here already returns the
         * preference-backed model built in the constructor argument.
         */
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        public MySpinner(final int defaultVal, int min, int max, int step, final String prefName) {
            // SpinnerNumberModel throws IllegalArgumentException when the starting value lies
            // outside min..max, so a stored value must stay within the range given here.
            super(new  SpinnerNumberModel(settingsPrefs.getInt(prefName, defaultVal), min, max, step) );
            model.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    // Each value change of the model stores the spinner's current value under
                    // prefName.
                    settingsPrefs.putInt(prefName, getInt(defaultVal));
                }

            });
        }

        /**
         * defaultVal is not used; the result is always the spinner's current value.
         */
        public int getInt(int defaultVal) {
            return (Integer) getValue();
        }
    }

    /**
     * Font size from 1 to 99 in steps of 1, with 10 used when no value is stored.
     */
    private MySpinner velkostPisma = new MySpinner(10, 1, 99, 1 , "fontSize");

    /**
     * Created in the constructor, because building its MaskFormatter can throw a checked
     * ParseException.
     */
    private MyFormattedField jazyk = null;
    private MyCheckBox tlacZoznamSkrys = new MyCheckBox(CPMessages.getString("OPS_PrintCachelist"), true, "printCachelist", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox tlacDetailSkrys = new MyCheckBox(CPMessages.getString("OPS_PrintCacheDetail"), true, "printCacheDetail", true); //$NON-NLS-1$ //$NON-NLS-2$

    private MyCheckBox zoznamSkrysPomocka = new MyCheckBox(CPMessages.getString("OUT_Hint_SHORT"), false, "cachelistHint", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox zoznamSkrysPoznamka = new MyCheckBox(CPMessages.getString("OUT_Note"), false, "cachelistNote", true); //$NON-NLS-1$ //$NON-NLS-2$

    private MyCheckBox cacheNaNovejStrane = new MyCheckBox(CPMessages.getString("OPS_PageBreakeBeforeCache"), false, "pageBreakBeforeCache", true); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The three buttons share the gcIcons key with values 0, 1 and 2; the constructor puts them
     * into one ButtonGroup.
     */
    private JRadioButton atributySkryseNie  = new MyRadioButton(CPMessages.getString("OPS_Attribs_No"), false, "gcIcons", 0); //$NON-NLS-1$ //$NON-NLS-2$
    private JRadioButton atributySkryseImg = new MyRadioButton(CPMessages.getString("OPS_Attribs_Image"), false, "gcIcons", 1); //$NON-NLS-1$ //$NON-NLS-2$
    private JRadioButton atributySkryseText  = new MyRadioButton(CPMessages.getString("OPS_Attribs_Text"), true, "gcIcons", 2); //$NON-NLS-1$ //$NON-NLS-2$

    private MyCheckBox zhustitPopisy = new MyCheckBox(CPMessages.getString("OPS_DelEmptyLines"), true, "delEmptyLines", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox blokujFonty = new MyCheckBox(CPMessages.getString("OPS_BlockFonts"), true, "blockFonts", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox blokujTabulky = new MyCheckBox(CPMessages.getString("OPS_BlockTables"), true, "blockTables", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox blokujCiary = new MyCheckBox(CPMessages.getString("OPS_BlockLines"), false, "blockLines", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox blokujENPopisy = new MyCheckBox(CPMessages.getString("OPS_BlockEnDesc"), true, "blockEnDesc", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox zobrazitImgVPopise = new MyCheckBox(CPMessages.getString("OPS_ShowImagesDesc"), false, "showImagesDesc", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox zobrazitObrazkyKuSkrysi = new MyCheckBox(CPMessages.getString("OPS_ShowOwnerImages"), false, "showOwnerImages", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox zobrazAdditionalWaypoints = new MyCheckBox(CPMessages.getString("OPS_ShowAdditionalWaypoints")+"", true, "showAdditWpts", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private MyCheckBox zobrazIkonyPoslednychLogov = new MyCheckBox(CPMessages.getString("OPS_ShowLastLogsIcons") +"", true, "showLogIcons", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private MyCheckBox zobrazLogy = new MyCheckBox(CPMessages.getString("OPS_ShowLogs") +": ", true, "showLogs", true);
    /**
     * Number of logs from 0 to 999, with 3 used when no value is stored.
     */
    private MySpinner pocetLogov = new MySpinner(3, 0, 999, 1, "NumberOfLogs");
    private MyCheckBox zhustitLogy = new MyCheckBox(CPMessages.getString("OPS_DelEmptyLinesLogs"), true, "delEmptyLinesLogs", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox blokujENLogy = new MyCheckBox(CPMessages.getString("OPS_BlockEnLogs"), true, "blockEnLogs", true); //$NON-NLS-1$ //$NON-NLS-2$
    private MyCheckBox nahradSmiliesLogy = new MyCheckBox(CPMessages.getString("OPS_ReplaceSmilies"), false, "replaceSmiliesLogs", true); //$NON-NLS-1$ //$NON-NLS-2$

    public int getVelkostPisma() {
        // The result stays within the spinner's 1..99 range.
        return velkostPisma.getInt(12);
    }

    public String getJazyk() {
        String jazykStr = jazyk.getText().trim();
        // The trimmed text is padded with 'X' to two characters and the padded text is shown in
        // the field as well; for example, empty text becomes "XX" and "E" becomes "EX".
        while (jazykStr.length()  < 2)  {
            jazykStr += 'X';
            jazyk.setText(jazykStr);
        }
        return jazykStr;
    }

    public boolean isTlacZoznamSkrys() {
        return tlacZoznamSkrys.isSelected();
    }

    public boolean isTlacDetailSkrys() {
        return tlacDetailSkrys.isSelected();
    }

    public boolean isZoznamSkrysPomocka() {
        return zoznamSkrysPomocka.isSelected();
    }

    public boolean isZoznamSkrysPoznamka() {
        return zoznamSkrysPoznamka.isSelected();
    }

    public boolean isKazdaCacheNaNovejStrane() {
        return cacheNaNovejStrane.isSelected();
    }

    /**
     * At most one of the three attribute getters returns true, because the buttons share one
     * ButtonGroup.
     */
    public boolean isAttributyNie() {
        return atributySkryseNie.isSelected();
    }

    public boolean isAttributyText() {
        return atributySkryseText.isSelected();
    }

    public boolean isAttributyImg() {
        return atributySkryseImg.isSelected();
    }

    public boolean isZhustitPopisy() {
        return zhustitPopisy.isSelected();
    }

    public boolean isBlokujFonty() {
        return blokujFonty.isSelected();
    }

    public boolean isBlokujTabulky() {
        return blokujTabulky.isSelected();
    }
    public boolean isBlokujCiary() {
        return blokujCiary.isSelected();
    }

    public boolean isBlokujENPopisy() {
        return blokujENPopisy.isSelected();
    }

    public boolean isZobrazitImgVPopise() {
        return zobrazitImgVPopise.isSelected();
    }

    public boolean isZobrazitObrazkyKuSkrysi() {
        return zobrazitObrazkyKuSkrysi.isSelected();
    }

    public boolean isZobrazAdditionalWaypoints() {
        return zobrazAdditionalWaypoints.isSelected();
    }

    public boolean isZobrazIkonyPoslednychLogov() {
        return zobrazIkonyPoslednychLogov.isSelected();
    }

    public boolean isZobrazLogy() {
        return zobrazLogy.isSelected();
    }

    public int getPocetLogov() {
        // The result stays within the spinner's 0..999 range.
        return pocetLogov.getInt(5);
    }

    public boolean isZhustitLogy() {
        return zhustitLogy.isSelected();
    }

    public boolean isNahraditSmiliesLogy() {
        return nahradSmiliesLogy.isSelected();
    }

    public boolean isDlokujENLogy() {
        return blokujENLogy.isSelected();
    }

    public OutputSettings() {
        super(new GridBagLayout());
        MaskFormatter mask = null;
        try  {
            // U accepts one letter and upper-cases it, so the mask takes exactly two letters;
            // typing "sk" gives "SK".
            mask = new MaskFormatter("UU"); //$NON-NLS-1$
        } catch (ParseException pe) {}
        // The localised default language is used only when prefLang is not stored.
        jazyk = new MyFormattedField(mask, CPMessages.getString("DEFAULT_PREF_LANGUAGE"), "prefLang");
        jazyk.setColumns(3);

        // Grouping comes after each button has set its own starting state; ButtonGroup.add
        // deselects a selected button when the group already has a selection, so at most one stays
        // selected.
        ButtonGroup bgIkony = new ButtonGroup();
        bgIkony.add(atributySkryseNie);
        bgIkony.add(atributySkryseImg);
        bgIkony.add(atributySkryseText);

        this.setBackground(SETT_BC);
        // The three constraint objects share one row counter. leftLabelC puts a label in column 0
        // aligned right, leftFieldC puts its control in column 1 aligned left and gives it the
        // extra width, and fullC spans both columns.
        GridBagConstraints leftLabelC = new GridBagConstraints();
        leftLabelC.gridx = 0;
        leftLabelC.gridy =  0;
        leftLabelC.fill = GridBagConstraints.NONE;
        leftLabelC.anchor = GridBagConstraints.EAST;
        leftLabelC.weightx =  0;
        leftLabelC.insets = new Insets(2, 2, 2, 2);

        GridBagConstraints leftFieldC = new GridBagConstraints();
        leftFieldC.gridx = 1;
        leftFieldC.gridy =  0;
        leftFieldC.fill = GridBagConstraints.NONE;
        leftFieldC.anchor = GridBagConstraints.WEST;
        leftFieldC.weightx =  1;
        leftFieldC.insets = leftLabelC.insets;

        GridBagConstraints fullC = new GridBagConstraints();
        fullC.gridx = 0;
        fullC.gridy =  0;
        fullC.gridwidth = 2;
        fullC.fill = GridBagConstraints.NONE;
        fullC.anchor = GridBagConstraints.WEST;
        fullC.weightx =  1;
        fullC.insets = leftLabelC.insets;

        // Each row first moves fullC.gridy forward and copies it into the other two constraints,
        // so whichever constraint is used next lands on the new row; without the copy a label or
        // field would pile onto an earlier row. Rows therefore start at 1.
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
                add(new JLabel(CPMessages.getString("OPS_OutputSettings") + ":"), fullC); //$NON-NLS-1$ //$NON-NLS-2$
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
                add(new JLabel(CPMessages.getString("OPS_FontSize") + ":"), leftLabelC); //$NON-NLS-1$ //$NON-NLS-2$
        add(velkostPisma, leftFieldC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
                add(new JLabel(CPMessages.getString("OPS_PrefLanguage") + ":"), leftLabelC); //$NON-NLS-1$ //$NON-NLS-2$
        add(jazyk, leftFieldC);

        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        // Flow sub-panels keep several related controls on one full-width row; here the two
        // cache-list extras appear in parentheses after the cache-list check box.
        JPanel pZoznamSkrys = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        pZoznamSkrys.setBackground(SETT_BC);
        pZoznamSkrys.add(tlacZoznamSkrys);
        pZoznamSkrys.add(new JLabel("("));
        pZoznamSkrys.add(zoznamSkrysPomocka);
        pZoznamSkrys.add(zoznamSkrysPoznamka);
        pZoznamSkrys.add(new JLabel(")"));
        add(pZoznamSkrys, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
        
        JPanel pDetailSkrys = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        pDetailSkrys.setBackground(SETT_BC);
        pDetailSkrys.add(tlacDetailSkrys);
        pDetailSkrys.add(cacheNaNovejStrane);
        add(pDetailSkrys, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        JPanel pIkony = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        pIkony.setBackground(SETT_BC);
        atributySkryseNie.setBackground(SETT_BC);
        atributySkryseImg.setBackground(SETT_BC);
        atributySkryseText.setBackground(SETT_BC);
        pIkony.add(new JLabel(CPMessages.getString("OPS_Attribs") + ":"));
        pIkony.add(atributySkryseNie);
        pIkony.add(atributySkryseImg);
        pIkony.add(atributySkryseText);
        add(pIkony, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(zobrazAdditionalWaypoints, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
        
        add(zhustitPopisy, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(blokujFonty, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(blokujTabulky, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(blokujCiary, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(blokujENPopisy, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(zobrazitImgVPopise, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(zobrazitObrazkyKuSkrysi, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(zobrazIkonyPoslednychLogov, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

                // The logs check box and the log-count spinner share one row as label and field.
                add(zobrazLogy, leftLabelC);
                add(pocetLogov, leftFieldC);

                fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(zhustitLogy, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;

        add(nahradSmiliesLogy, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
                
        add(blokujENLogy, fullC);
        fullC.gridy++;
        leftFieldC.gridy = leftLabelC.gridy = fullC.gridy;
        // An empty label with weight and fill in both directions takes all leftover space, which
        // keeps the rows packed at the top left.
        fullC.fill = GridBagConstraints.BOTH;
        fullC.weightx = 1;
        fullC.weighty = 1;
        add(new JLabel(), fullC);
    }

}
