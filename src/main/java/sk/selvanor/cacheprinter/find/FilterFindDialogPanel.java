/*
 * Builds the Swing panel of filter controls for the cache search dialog and reports the current
 * filter settings. Check boxes, min/max combo boxes for difficulty and terrain, a hidden-date
 * comparison and three FilterList value lists all call filter() when changed. filter() corrects
 * inverted ranges and then asks the owning FindCacheDialog to filter again. The is... methods and
 * the FilterList getters expose the settings for testing a cache. Each control is created lazily
 * by its getter, but the constructor runs initialize(), which builds them all; the query methods
 * read the fields directly and depend on that.
 */
package sk.selvanor.cacheprinter.find;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class FilterFindDialogPanel extends JPanel
implements FilterList.FilterListener
{
    /**
     * Control fields start null and are filled by their lazy getters; after construction all of
     * them are set, because initialize() reaches every getter through the panels it adds.
     */
    private JCheckBox jcbHideMine = null;
    private JCheckBox jcbHideNotActive = null;
    private DifficComboBox cmbDifficMin = null;
    private DifficComboBox cmbDifficMax = null;
    private DifficComboBox cmbTerrainMin = null;
    private DifficComboBox cmbTerrainMax = null;
    /**
     * The hidden-date filter uses three controls: a check box that turns it on, a combo whose
     * index 0 means "from" and index 1 means "to", and a masked date text field.
     */
    private JCheckBox jcbHidden = null;
    private JComboBox cmdHiddenComp = null;
    private JFormattedTextField jtfHidden = null;

    /**
     * Created on first call to their public getters; each lists the values one cache property
     * takes across the caches handed to setGeocaches.
     */
    private FilterList typeFilter, sizeFilter, countryFilter;

    /**
     * Embedded HTML OPTION elements, each a numeric value and a display name, parsed by
     * patCountryList in getCountries; some names carry trailing spaces that getCountries trims.
     */
    private static final String CONTRY_LIST_HTML =
        "<OPTION VALUE=12>Afghanistan</OPTION><OPTION VALUE=272>Aland Isles</OPTION><OPTION VALUE=244>Albania</OPTION><OPTION VALUE=16>Andorra</OPTION><OPTION VALUE=273>Anguilla</OPTION><OPTION VALUE=18>Antarctica</OPTION><OPTION VALUE=13>Antigua and Barbuda</OPTION><OPTION VALUE=19>Argentina</OPTION><OPTION VALUE=20>Aruba</OPTION><OPTION VALUE=3>Australia</OPTION><OPTION VALUE=227>Austria</OPTION><OPTION VALUE=21>Azerbaijan</OPTION><OPTION VALUE=23>Bahamas</OPTION><OPTION VALUE=29>Bahrain</OPTION><OPTION VALUE=25>Barbados</OPTION><OPTION VALUE=4>Belgium</OPTION><OPTION VALUE=31>Belize</OPTION><OPTION VALUE=27>Bermuda</OPTION><OPTION VALUE=30>Bhutan</OPTION><OPTION VALUE=32>Bolivia</OPTION><OPTION VALUE=234>Bosnia and Herzegovina</OPTION><OPTION VALUE=33>Botswana</OPTION><OPTION VALUE=34>Brazil</OPTION><OPTION VALUE=248>British Indian Ocean Territories</OPTION><OPTION VALUE=39>British Virgin Islands</OPTION><OPTION VALUE=37>Bulgaria</OPTION><OPTION VALUE=216>Burkina Faso </OPTION><OPTION VALUE=38>Burma</OPTION><OPTION VALUE=42>Cambodia</OPTION><OPTION VALUE=43>Cameroon</OPTION><OPTION VALUE=5>Canada</OPTION><OPTION VALUE=239>Cape Verde </OPTION><OPTION VALUE=44>Cayman Islands</OPTION><OPTION VALUE=249>Chad</OPTION><OPTION VALUE=6>Chile</OPTION><OPTION VALUE=47>China</OPTION><OPTION VALUE=49>Colombia</OPTION><OPTION VALUE=48>Cook Islands</OPTION><OPTION VALUE=52>Costa Rica</OPTION><OPTION VALUE=53>Croatia</OPTION><OPTION VALUE=238>Cuba</OPTION><OPTION VALUE=55>Cyprus</OPTION><OPTION VALUE=56>Czech Republic</OPTION><OPTION VALUE=57>Denmark</OPTION><OPTION VALUE=59>Dominica</OPTION><OPTION VALUE=60>Dominican Republic</OPTION><OPTION VALUE=61>Ecuador</OPTION><OPTION VALUE=63>Egypt</OPTION><OPTION VALUE=64>El Salvador</OPTION><OPTION VALUE=66>Estonia</OPTION><OPTION VALUE=68>Faroe Islands </OPTION><OPTION VALUE=71>Fiji</OPTION><OPTION VALUE=72>Finland</OPTION><OPTION VALUE=73>France</OPTION><OPTION VALUE=70>French Guiana</OPTION><OPTION VALUE=74>French Polynesia</OPTION><OPTION VALUE=76>Gambia</OPTION><OPTION VALUE=79>Germany</OPTION><OPTION VALUE=254>Ghana                                             </OPTION><OPTION VALUE=80>Gibraltar</OPTION><OPTION VALUE=82>Greece</OPTION><OPTION VALUE=83>Greenland</OPTION><OPTION VALUE=81>Grenada</OPTION><OPTION VALUE=229>Guam</OPTION><OPTION VALUE=84>Guatemala</OPTION><OPTION VALUE=86>Guernsey</OPTION><OPTION VALUE=87>Guyana </OPTION><OPTION VALUE=89>Haiti</OPTION><OPTION VALUE=90>Honduras</OPTION><OPTION VALUE=91>Hong Kong</OPTION><OPTION VALUE=92>Hungary</OPTION><OPTION VALUE=93>Iceland</OPTION><OPTION VALUE=94>India</OPTION><OPTION VALUE=95>Indonesia</OPTION><OPTION VALUE=96>Iran</OPTION><OPTION VALUE=97>Iraq</OPTION><OPTION VALUE=7>Ireland</OPTION><OPTION VALUE=243>Isle of Man</OPTION><OPTION VALUE=98>Israel</OPTION><OPTION VALUE=99>Italy</OPTION><OPTION VALUE=101>Jamaica</OPTION><OPTION VALUE=104>Japan</OPTION><OPTION VALUE=102>Jersey</OPTION><OPTION VALUE=103>Jordan</OPTION><OPTION VALUE=106>Kazakhstan</OPTION><OPTION VALUE=107>Kenya</OPTION><OPTION VALUE=109>Kiribati</OPTION><OPTION VALUE=241>Kuwait</OPTION><OPTION VALUE=108>Kyrgyzstan</OPTION><OPTION VALUE=110>Laos</OPTION><OPTION VALUE=111>Latvia</OPTION><OPTION VALUE=113>Lebanon</OPTION><OPTION VALUE=114>Lesotho</OPTION><OPTION VALUE=115>Liberia</OPTION><OPTION VALUE=112>Libya</OPTION><OPTION VALUE=116>Liechtenstein</OPTION><OPTION VALUE=117>Lithuania</OPTION><OPTION VALUE=8>Luxembourg</OPTION><OPTION VALUE=258>Macau                                             </OPTION><OPTION VALUE=125>Macedonia</OPTION><OPTION VALUE=129>Malawi</OPTION><OPTION VALUE=121>Malaysia</OPTION><OPTION VALUE=124>Maldives</OPTION><OPTION VALUE=127>Mali</OPTION><OPTION VALUE=128>Malta</OPTION><OPTION VALUE=240>Marshall Islands </OPTION><OPTION VALUE=122>Martinique</OPTION><OPTION VALUE=123>Mauritania</OPTION><OPTION VALUE=134>Mauritius</OPTION><OPTION VALUE=228>Mexico</OPTION><OPTION VALUE=242>Micronesia</OPTION><OPTION VALUE=130>Monaco</OPTION><OPTION VALUE=131>Mongolia</OPTION><OPTION VALUE=132>Morocco</OPTION><OPTION VALUE=133>Mozambique</OPTION><OPTION VALUE=137>Namibia</OPTION><OPTION VALUE=140>Nepal</OPTION><OPTION VALUE=141>Netherlands</OPTION><OPTION VALUE=148>Netherlands Antilles</OPTION><OPTION VALUE=142>Nevis and St Kitts</OPTION><OPTION VALUE=9>New Zealand</OPTION><OPTION VALUE=144>Nicaragua</OPTION><OPTION VALUE=145>Nigeria</OPTION><OPTION VALUE=260>Norfolk Island                                    </OPTION><OPTION VALUE=236>Northern Mariana Islands </OPTION><OPTION VALUE=147>Norway</OPTION><OPTION VALUE=150>Oman</OPTION><OPTION VALUE=151>Pakistan</OPTION><OPTION VALUE=152>Panama</OPTION><OPTION VALUE=262>Paraguay                                          </OPTION><OPTION VALUE=153>Peru</OPTION><OPTION VALUE=154>Philippines</OPTION><OPTION VALUE=158>Poland</OPTION><OPTION VALUE=159>Portugal</OPTION><OPTION VALUE=226>Puerto Rico</OPTION><OPTION VALUE=160>Qatar</OPTION><OPTION VALUE=161>Reunion</OPTION><OPTION VALUE=162>Romania</OPTION><OPTION VALUE=163>Russia</OPTION><OPTION VALUE=171>Saint Helena </OPTION><OPTION VALUE=173>Saint Lucia  </OPTION><OPTION VALUE=166>Saudi Arabia</OPTION><OPTION VALUE=167>Senegal</OPTION><OPTION VALUE=222>Serbia and Montenegro</OPTION><OPTION VALUE=168>Seychelles</OPTION><OPTION VALUE=178>Sierra Leone </OPTION><OPTION VALUE=179>Singapore</OPTION><OPTION VALUE=182>Slovakia</OPTION><OPTION VALUE=181>Slovenia</OPTION><OPTION VALUE=165>South Africa</OPTION><OPTION VALUE=180>South Korea</OPTION><OPTION VALUE=186>Spain</OPTION><OPTION VALUE=187>Sri Lanka</OPTION><OPTION VALUE=169>St Barthelemy</OPTION><OPTION VALUE=174>St Marten</OPTION><OPTION VALUE=177>St Vince Grenadines</OPTION><OPTION VALUE=188>Sudan</OPTION><OPTION VALUE=189>Suriname</OPTION><OPTION VALUE=268>Svalbard and Jan Mayen                            </OPTION><OPTION VALUE=190>Swaziland</OPTION><OPTION VALUE=10>Sweden</OPTION><OPTION VALUE=192>Switzerland</OPTION><OPTION VALUE=193>Syria</OPTION><OPTION VALUE=194>Taiwan</OPTION><OPTION VALUE=196>Tanzania</OPTION><OPTION VALUE=198>Thailand</OPTION><OPTION VALUE=201>Tonga</OPTION><OPTION VALUE=202>Trinidad and Tobago </OPTION><OPTION VALUE=203>Tunisia</OPTION><OPTION VALUE=204>Turkey</OPTION><OPTION VALUE=197>Turks and Caicos Islands  </OPTION><OPTION VALUE=208>Uganda</OPTION><OPTION VALUE=207>Ukraine</OPTION><OPTION VALUE=206>United Arab Emirates</OPTION><OPTION VALUE=11>United Kingdom</OPTION><OPTION VALUE=210>Uruguay</OPTION><OPTION VALUE=235>US Virgin Islands</OPTION><OPTION VALUE=211>Uzbekistan</OPTION><OPTION VALUE=213>Vatican City State</OPTION><OPTION VALUE=214>Venezuela</OPTION><OPTION VALUE=215>Vietnam</OPTION><OPTION VALUE=218>Wallis And Futuna Islands </OPTION><OPTION VALUE=219>Western Somoa ISL</OPTION><OPTION VALUE=224>Zambia</OPTION><OPTION VALUE=225>Zimbabwe</OPTION>";
    /**
     * Group 1 captures the numeric VALUE and group 2 the text up to the first closing tag; the
     * lazy quantifiers keep each match inside a single OPTION element.
     */
    public static final Pattern patCountryList = Pattern.compile("<OPTION VALUE=(\\d+?)>(.+?)</OPTION>");


    /**
     * Returns a map from each option's VALUE string to its trimmed name, in the order the options
     * appear in CONTRY_LIST_HTML, because LinkedHashMap keeps insertion order. A maxLen of 0 or
     * less leaves names whole; otherwise any longer name is cut to maxLen characters, ending in
     * "...".
     */
    public static LinkedHashMap getCountries(int maxLen) {
        LinkedHashMap csMap = new LinkedHashMap();
        Matcher m = patCountryList.matcher(CONTRY_LIST_HTML);
        while (m.find()) {
            String name = m.group(2).trim();
            // Example with maxLen 10: "Bosnia and Herzegovina" has 22 characters, so it becomes
            // the first 7 characters "Bosnia " plus "...", giving "Bosnia ..." of exactly 10
            // characters.
            if (maxLen > 0 && name.length() > maxLen) {
                name = name.substring(0, maxLen - 3) + "...";
            }
            // The key is the VALUE digits as a String, not an Integer, so callers must look
            // entries up by string.
            csMap.put(m.group(1), name);
        }
        return csMap;
    }

    /**
     * dateMask turns the localized date pattern into a digit-only input mask; dateFormat parses
     * and formats text in that same pattern, so the field's content and the parser agree.
     */
    MaskFormatter dateMask = null;
    SimpleDateFormat dateFormat = null;
    private JPanel jpDiffic = null;
    private JPanel jpTerrain = null;
    private JLabel jlP1 = null;
    private JLabel jpP2 = null;
    private JLabel jlDiffic = null;
    private JLabel jlTerrain = null;
    /**
     * Owning dialog; filter() forwards every change to it.
     */
    FindCacheDialog fcd = null;
    private JCheckBox jcbHideFound = null;

    /**
     * Comma-separated size labels, kept as one public string.
     */
    public static final String CACHE_SIZES = "Micro,Small,Regular,Large,Other,Not chosen";

    public FilterFindDialogPanel(FindCacheDialog fcd) {
        super();
        this.fcd = fcd;
        try {
            // Each pattern letter d, D, m, M, y or Y becomes the mask digit placeholder #, so a
            // format such as "dd.MM.yyyy" would give the mask "##.##.####", while separators stay
            // literal.
            dateMask = new MaskFormatter(CPMessages.getString("DATE_FORMAT").replaceAll("[dDmMyY]", "#"));
            dateFormat = new SimpleDateFormat(CPMessages.getString("DATE_FORMAT"));
        } catch (Exception ex) {
            // A failure here is only printed to standard error, and construction goes on into
            // initialize().
            System.err.println(ex);
        }
        // initialize() must run after the mask and format are set, because getJtfHidden() uses
        // both while building the date field.
        initialize();
    }

    /**
     * Every control's listener calls this method. It first makes each range valid and then has the
     * dialog filter again.
     */
    public void filter() {
        // Both combo boxes hold the same values in the same order, so copying the min index into
        // max copies its value: min 3.5 (index 5) with max 2.0 (index 2) sets max to index 5, i.e.
        // 3.5.
        if (cmbDifficMin.getDiffic() > cmbDifficMax.getDiffic()) {
            // Changing the max box's selection fires its own action listener, which calls filter()
            // again; that inner call finds a valid range and goes on to fcd.filter().
            cmbDifficMax.setSelectedIndex(cmbDifficMin.getSelectedIndex());
        }
        if (cmbTerrainMin.getDiffic() > cmbTerrainMax.getDiffic()) {
            cmbTerrainMax.setSelectedIndex(cmbTerrainMin.getSelectedIndex());
        }
        fcd.filter();
    }

    public boolean isHideMine() {
        return getJcbHideMine().isSelected();
    }

    public boolean isHideFound() {
        return getJcbHideFound().isSelected();
    }

    public boolean isHideNotActive() {
        return getJcbHideNotActive().isSelected();
    }

    /**
     * Inclusive on both ends, so with min 2.0 and max 3.0 the values 2.0, 2.5 and 3.0 pass.
     */
    public boolean isDifficInterval(float d) {
        return (d >= cmbDifficMin.getDiffic() && d <= cmbDifficMax.getDiffic());
    }

    public boolean isTerrainInterval(float d) {
        return (d >= cmbTerrainMin.getDiffic() && d <= cmbTerrainMax.getDiffic());
    }

    /**
     * Returns true, meaning the cache is kept, when the date filter is off or when the typed text
     * cannot be parsed, so a half-typed date never hides caches.
     */
    public boolean isHiddenOk(Date cacheHidden) {
        if (!jcbHidden.isSelected()) {
            return true;  // filter disabled
        }
        Date hiddenDate = null;
        try {
            hiddenDate = dateFormat.parse(jtfHidden.getText());
        } catch (Exception ex) {
            return true;
        }
        // Index 0 is the "from" choice added first in getCmdHiddenComp(); any other index is
        // treated as "to". Both comparisons are inclusive, so a cache hidden exactly on the
        // entered date passes either way.
        if (cmdHiddenComp.getSelectedIndex() == 0) {
            // Rod.Date >= input.Date
            return !cacheHidden.before(hiddenDate);
        } else {
            // Rod.Date <= input.Date
            return !cacheHidden.after(hiddenDate);
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Grid rows from top: 0 hide mine, 1 hide found, 2 hide not active, 3 difficulty label and
        // range, 4 terrain label and range, 5 hidden-date row, then type, size and country each as
        // a check box row followed by a list row (6 to 11).
        GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.fill = GridBagConstraints.BOTH;
        // Each list row (7, 9 and 11) gets weighty 1.0 and fill BOTH, so the three lists share the
        // extra height equally while the check box rows keep their preferred height.
        gridBagConstraints52.gridy = 11;
        gridBagConstraints52.weightx = 1.0;
        gridBagConstraints52.weighty = 1.0;
        gridBagConstraints52.gridwidth = 2;
        gridBagConstraints52.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints52.gridx = 0;
        final GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
        gridBagConstraints53.gridx = 0;
        gridBagConstraints53.gridwidth = 2;
        gridBagConstraints53.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints53.anchor = GridBagConstraints.WEST;
        gridBagConstraints53.gridy = 10;
        GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
        gridBagConstraints61.gridx = 0;
        gridBagConstraints61.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints61.anchor = GridBagConstraints.WEST;
        // The hidden-date row has zero insets because its own FlowLayout panel supplies the
        // spacing.
        gridBagConstraints61.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints61.gridwidth = 2;
        gridBagConstraints61.gridy = 5;
        final GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
        gridBagConstraints51.fill = GridBagConstraints.BOTH;
        gridBagConstraints51.gridy = 9;
        gridBagConstraints51.weightx = 1.0;
        gridBagConstraints51.weighty = 1.0;
        gridBagConstraints51.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints51.gridwidth = 2;
        gridBagConstraints51.anchor = GridBagConstraints.WEST;
        gridBagConstraints51.gridx = 0;
        final GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
        gridBagConstraints41.gridx = 0;
        gridBagConstraints41.gridwidth = 2;
        gridBagConstraints41.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints41.anchor = GridBagConstraints.WEST;
        gridBagConstraints41.gridy = 8;
        final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.gridy = 7;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints3.gridx = 0;
        final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints2.gridy = 6;
        final GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridwidth = 2;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints13.gridy = 1;
        final GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.insets = new Insets(1, 2, 1, 2);
        // Labels in column 0 anchor EAST so they sit right-aligned against the range panels in
        // column 1.
        gridBagConstraints17.anchor = GridBagConstraints.EAST;
        gridBagConstraints17.gridy = 4;
        jlTerrain = new JLabel();
        jlTerrain.setText(CPMessages.getString("Terrain") + ": ");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints16.anchor = GridBagConstraints.EAST;
        gridBagConstraints16.gridy = 3;
        jlDiffic = new JLabel();
        jlDiffic.setText(CPMessages.getString("Difficulty") + ": ");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.gridwidth = 1;
        gridBagConstraints12.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints12.gridy = 4;
        GridBagConstraints gridBagConstraints111 = new GridBagConstraints();
        gridBagConstraints111.gridx = 1;
        gridBagConstraints111.anchor = GridBagConstraints.WEST;
        gridBagConstraints111.gridwidth = 1;
        gridBagConstraints111.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints111.gridy = 3;
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.NONE;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.gridx = 4;
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.NONE;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.gridx = 3;
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.fill = GridBagConstraints.NONE;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints21.anchor = GridBagConstraints.WEST;
        gridBagConstraints21.gridx = 4;
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.fill = GridBagConstraints.NONE;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints11.anchor = GridBagConstraints.EAST;
        gridBagConstraints11.gridx = 3;
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        // The not-active check box spans three columns, unlike the other check box rows, which
        // span two.
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.gridy = 2;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(1, 2, 1, 2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridy = 0;
        // Adding these components calls the lazy getters, and this creates every control field,
        // including the combo boxes that filter() and the interval checks read directly.
        this.setLayout(new GridBagLayout());
        this.add(getJcbHideMine(), gridBagConstraints);
        this.add(getJcbHideNotActive(), gridBagConstraints1);
        this.add(getJpDiffic(), gridBagConstraints111);
        this.add(getJpTerrain(), gridBagConstraints12);
        this.add(jlDiffic, gridBagConstraints16);
        this.add(jlTerrain, gridBagConstraints17);
        this.add(getJcbHideFound(), gridBagConstraints13);
        this.add(getTypeFilter().getCheckBox(), gridBagConstraints2);
        this.add(getTypeFilter().getList(), gridBagConstraints3);
        this.add(getSizeFilter().getJCheckBox(), gridBagConstraints41);
        this.add(getSizeFilter().getList(), gridBagConstraints51);
        this.add(getJpHidden(), gridBagConstraints61);
        this.add(getCountryFilter().getCheckBox(), gridBagConstraints53);
        this.add(getCountryFilter().getList(), gridBagConstraints52);
        // This must come after getJpHidden() has been added, since that call creates cmdHiddenComp
        // and jtfHidden; it makes their enabled state match the check box's starting selection.
        cmdHiddenComp.setEnabled(jcbHidden.isSelected());
        jtfHidden.setEnabled(jcbHidden.isSelected());
    }

    /**
     * Combo box of half-step ratings from 1.0 to 5.0, nine Float items, whose selection is read as
     * a float.
     */
    public static class DifficComboBox extends JComboBox {
        public DifficComboBox(float selValue) {
            // Steps of 0.5 are exact in binary floating point, so d reaches exactly 5.0 and the
            // equality test against selValue is reliable for values on the half-step grid.
            for (float d = 1f; d <= 5f; d += 0.5) {
                Float value = new Float(d);
                addItem(value);
                // If selValue is not one of the nine values, nothing is selected here, and the box
                // keeps the first item added, 1.0, as its selection.
                if (d == selValue) {
                    setSelectedItem(value);
                }
            }
        }

        public float getDiffic() {
            // Unboxes the selected Float; the box only ever holds Floats, so the cast holds.
            return ((Float)getSelectedItem()).floatValue();
        }
    }

    private JCheckBox getJcbHideMine() {
        if (jcbHideMine == null) {
            // Built through OutputSettings.MyCheckBox with a localized label, true and the key
            // "FD_HideOwn"; any change re-runs the filter.
            jcbHideMine = new OutputSettings.MyCheckBox(CPMessages.getString("Filter_HideMine"), true, "FD_HideOwn");
            jcbHideMine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });

        }
        return jcbHideMine;
    }

    private JCheckBox getJcbHideNotActive() {
        if (jcbHideNotActive == null) {
            // Same pattern as the hide-mine box, with the key "FD_HideNotActive".
            jcbHideNotActive = new OutputSettings.MyCheckBox(CPMessages.getString("Filter_ActiveCachesOnly"), true, "FD_HideNotActive");
            jcbHideNotActive.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });

        }
        return jcbHideNotActive;
    }


    private DifficComboBox getCmbDifficMin() {
        if (cmbDifficMin == null) {
            // Starts at the lowest rating so the default difficulty range is the full 1.0 to 5.0.
            cmbDifficMin = new DifficComboBox(1f);
            cmbDifficMin.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });
        }
        return cmbDifficMin;
    }


    private DifficComboBox getCmbDifficMax() {
        if (cmbDifficMax == null) {
            // Starts at the highest rating, the top of the default full range.
            cmbDifficMax = new DifficComboBox(5f);
            cmbDifficMax.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });
        }
        return cmbDifficMax;
    }


    private DifficComboBox getCmbTerrainMin() {
        if (cmbTerrainMin == null) {
            // Terrain uses the same full default range as difficulty, starting at 1.0.
            cmbTerrainMin = new DifficComboBox(1f);
            cmbTerrainMin.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });
        }
        return cmbTerrainMin;
    }


    private DifficComboBox getCmdTerrainMax() {
        if (cmbTerrainMax == null) {
            // Starts at 5.0, the top of the default terrain range.
            cmbTerrainMax = new DifficComboBox(5f);
            cmbTerrainMax.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });
        }
        return cmbTerrainMax;
    }


    private JCheckBox getJcbHidden() {
        if (jcbHidden == null) {
            jcbHidden = new JCheckBox();
            jcbHidden.setText(CPMessages.getString("Filter_Hidden") + ": ");
            // The comparison combo and date field are enabled only while the filter is on.
            // filter() runs in both directions so that turning the filter off shows again the
            // caches it had hidden.
            jcbHidden.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // These fields are read directly, which works because getJpHidden() creates
                    // all three controls together before the user can click.
                    cmdHiddenComp.setEnabled(jcbHidden.isSelected());
                    jtfHidden.setEnabled(jcbHidden.isSelected());
                    filter();
                }
            });
        }
        return jcbHidden;
    }


    private JComboBox getCmdHiddenComp() {
        if (cmdHiddenComp == null) {
            cmdHiddenComp = new JComboBox();
            // Item order matters: isHiddenOk treats index 0 as "on or after" and the other index
            // as "on or before".
            cmdHiddenComp.addItem(CPMessages.getString("Filter_From"));
            cmdHiddenComp.addItem(CPMessages.getString("Filter_To"));
            cmdHiddenComp.setSelectedIndex(0);
            cmdHiddenComp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });
        }
        return cmdHiddenComp;
    }


    private JFormattedTextField getJtfHidden() {
        if (jtfHidden == null) {
            // Using the mask means the field accepts input only in the shape of the localized date
            // pattern.
            jtfHidden = new JFormattedTextField(dateMask);
            // Starts with today's date so the field holds parseable text from the start.
            jtfHidden.setText(dateFormat.format(new Date()));
            jtfHidden.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // Insertions are handled the same way as attribute changes, so typed
                    // characters can trigger a new filter.
                    changedUpdate(e);
                }

                // Deletions do nothing, so the filter does not run while a date is being erased
                // and retyped.
                public void removeUpdate(DocumentEvent e) {
                }

                public void changedUpdate(DocumentEvent e) {
                    try {
                        // The parse result is thrown away; the parse only decides whether the text
                        // is a complete date before filtering. Unparseable text is ignored quietly
                        // here, and isHiddenOk treats it as no restriction.
                        dateFormat.parse(jtfHidden.getText());
                        filter();
                    } catch (Exception ex) {
                        // parse error
                    }
                }
            });
        }
        return jtfHidden;
    }


    private JPanel getJpDiffic() {
        if (jpDiffic == null) {
            // A tight FlowLayout (2 px across, 1 px down) keeps "min - max" compact in its grid
            // cell.
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setHgap(2);
            flowLayout.setVgap(1);
            jlP1 = new JLabel();
            jlP1.setText("-");
            jpDiffic = new JPanel();
            jpDiffic.setLayout(flowLayout);
            jpDiffic.add(getCmbDifficMin(), null);
            jpDiffic.add(jlP1, null);
            jpDiffic.add(getCmbDifficMax(), null);
        }
        return jpDiffic;
    }


    private JPanel getJpTerrain() {
        if (jpTerrain == null) {
            // Same compact layout as the difficulty range, for the terrain min and max boxes.
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setVgap(1);
            flowLayout1.setHgap(2);
            jpP2 = new JLabel();
            jpP2.setText("-");
            jpTerrain = new JPanel();
            jpTerrain.setLayout(flowLayout1);
            jpTerrain.add(getCmbTerrainMin(), null);
            jpTerrain.add(jpP2, null);
            jpTerrain.add(getCmdTerrainMax(), null);
        }
        return jpTerrain;
    }

    private JCheckBox getJcbHideFound() {
        if (jcbHideFound == null) {
            // Same MyCheckBox pattern as the other hide options, with the key "FD_HideFound".
            jcbHideFound = new OutputSettings.MyCheckBox(CPMessages.getString("Filter_HideFound"), true, "FD_HideFound");
            jcbHideFound.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    filter();
                }
            });

        }
        return jcbHideFound;
    }

    private JPanel jpHidden = null;

    /**
     * Groups the date filter's enable box, comparison combo and date field in one left-aligned
     * row; its getter calls are what create those three fields.
     */
    private JPanel getJpHidden() {
        if (jpHidden == null) {
            FlowLayout flowLayout2 = new FlowLayout();
            flowLayout2.setHgap(2);
            flowLayout2.setAlignment(FlowLayout.LEFT);
            jpHidden = new JPanel();
            jpHidden.setLayout(flowLayout2);
            jpHidden.add(getJcbHidden());
            jpHidden.add(getCmdHiddenComp());
            jpHidden.add(getJtfHidden());
        }
        return jpHidden;
    }

    public FilterList getTypeFilter() {
        if (typeFilter == null) {
            // The selector returns each cache's type text as the value to match and gives the
            // localized list title; this panel is passed as the list's FilterListener.
            typeFilter = new FilterList(new FilterList.ValueSelector() {
                public String getValue(CacheItemCached geocache) {
                    return geocache.getTypTxt();
                }

                public String getTitle() {
                    return CPMessages.getString("Type");
                }
            }, this);
        }
        return typeFilter;
    }

    public FilterList getSizeFilter() {
        if (sizeFilter == null) {
            // Same as the type filter, but the value is the cache's size text.
            sizeFilter = new FilterList(new FilterList.ValueSelector() {
                public String getValue(CacheItemCached geocache) {
                    return geocache.getVelkostTxt();
                }

                public String getTitle() {
                    return CPMessages.getString("Size");
                }
            }, this);
        }
        return sizeFilter;
    }

    public FilterList getCountryFilter() {
        if (countryFilter == null) {
            // Same as the type filter, but the value is the cache's country text.
            countryFilter = new FilterList(new FilterList.ValueSelector() {
                public String getValue(CacheItemCached geocache) {
                    return geocache.getKrajinaAStatTxt();
                }

                public String getTitle() {
                    return CPMessages.getString("Country");
                }
            }, this);
        }
        return countryFilter;
    }

    /**
     * Gives the same list to all three FilterLists, creating any that do not yet exist.
     */
    public void setGeocaches(LinkedList<CacheItemCached> geoCaches) {
        getTypeFilter().setGeocaches(geoCaches);
        getSizeFilter().setGeocaches(geoCaches);
        getCountryFilter().setGeocaches(geoCaches);
    }
}
