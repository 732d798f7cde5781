/*
 * Builds a checkbox-and-list filter over CacheItemCached objects, where a ValueSelector maps each
 * item to a string and supplies the checkbox title. setGeocaches counts the distinct values into a
 * sorted map and refills the list with one "value (count/total)" row per value. matchesFilter
 * accepts an item when the checkbox is off or the item's value is among the selected rows.
 * getSelectedValues turns selected row indices back into values, which works because the list rows
 * and the map keys share one order. Every checkbox click and selection change calls the
 * FilterListener so the caller can reapply the filter.
 */
package sk.selvanor.cacheprinter.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;

public class FilterList {
    public interface ValueSelector {
        String getTitle();

        String getValue(CacheItemCached geocache);
    }

    public interface FilterListener {
        void filter();
    }

    private JList jList;
    private JScrollPane jListScrollPane;
    private JCheckBox jCheckBox;
    private ValueSelector valueSelector;
    private FilterListener filterListener;
    /**
     * TreeMap keeps keys sorted, so row i of the list is the i-th key; e.g. {"A"=2, "B"=1} over 3
     * items gives rows "A (2/3)" and "B (1/3)".
     */
    private Map<String, Integer> values = new TreeMap<String, Integer>();

    public FilterList(ValueSelector valueSelector, FilterListener filterListener) {
        this.valueSelector = valueSelector;
        this.filterListener = filterListener;
    }

    private JList getJList() {
        if (jList == null) {
            jList = new JList(new DefaultListModel());
            jList.setVisibleRowCount(3);
            // Creates the checkbox if needed; the list is usable only while the checkbox is
            // ticked.
            jList.setEnabled(getJCheckBox().isSelected());
            jList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
					// getValueIsAdjusting is not checked, so a mouse drag can call filter several
					// times, and setSelectedIndices in setGeocaches can call it as well.
					filterListener.filter();
                }
            });
        }
        return jList;
    }

    public JCheckBox getJCheckBox() {
        if (jCheckBox == null) {
            jCheckBox = new JCheckBox();
            jCheckBox.setText(valueSelector.getTitle() + ":");
            jCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // matchesFilter depends on the checkbox state, so toggling it must also rerun
                    // the filter.
                    getJList().setEnabled(getJCheckBox().isSelected());
                    filterListener.filter();
                }
            });
        }
        return jCheckBox;
    }

    public JScrollPane getJListScrollPane() {
        if (jListScrollPane == null) {
            jListScrollPane = new JScrollPane(getJList());
        }
        return jListScrollPane;
    }

    public JComponent getList() {
        return getJListScrollPane();
    }

    public JComponent getCheckBox() {
        return getJCheckBox();
    }

    public boolean matchesFilter(CacheItemCached geocache) {
        // An unticked checkbox lets every item through, whatever rows are selected.
        if (!getJCheckBox().isSelected()) {
            return true;
        }
        Set<String> selectedValues = getSelectedValues();
        String value = valueSelector.getValue(geocache);
        if (selectedValues.contains(value)) {
            return true;
        }
        return false;
    }

    private Set<String> getSelectedValues() {
        Set<String> selectedValues = new HashSet<String>();
        int i = 0;
        for (String value : values.keySet()) {
            // getSelectedIndices is in increasing order, as binarySearch needs; i counts keys in
            // the same order as the list rows.
            if (Arrays.binarySearch(getJList().getSelectedIndices(), i) >= 0) {
                selectedValues.add(value);
            }
            i++;
        }
        return selectedValues;
    }

    public void setGeocaches(LinkedList<CacheItemCached> geoCaches) {
        // The selection is saved as values, not indices, so a value stays selected even if its row
        // moves; e.g. old rows [B, C] with B at row 0, new rows [A, B] reselect B at row 1.
        Set<String> selectedValues = getSelectedValues();
        values.clear();
        for (CacheItemCached geocache : geoCaches) {
            // The value must not be null, because a TreeMap with natural ordering rejects null
            // keys.
            String value = valueSelector.getValue(geocache);
            Integer count = values.get(value);
            if (count == null) {
                count = 0;
            }

            count = count + 1;
            values.put(value, count);
        }

        DefaultListModel model = (DefaultListModel) getJList().getModel();
        model.clear();

        Set<Integer> indexesToSelect = new TreeSet<Integer>();

        int i = 0;
        for (String value : values.keySet()) {
            Integer count = values.get(value);
            String text = value + " (" + count + "/" + geoCaches.size() + ")";
            model.addElement(text);
            if (selectedValues.contains(value)) {
                indexesToSelect.add(i);
            }
            i++;
        }

        // setSelectedIndices needs an int array; values missing from the new data are simply not
        // reselected.
        final int[] indexes = new int[indexesToSelect.size()];
        i = 0;
        for (int index : indexesToSelect) {
            indexes[i] = index;
            i++;
        }
        getJList().setSelectedIndices(indexes);
    }
}
