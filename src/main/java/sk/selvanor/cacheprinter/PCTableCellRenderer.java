/*
 * Shows each value's text and colours the cell by the state of the cache at that row. States are
 * checked in a fixed order: parse error, found by me, own cache, then default. Unselected cells
 * use the table's text colour on the status background. Selected cells reverse this and draw
 * status-coloured text on black.
 */
package sk.selvanor.cacheprinter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;

public class PCTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public static final Color neparsovaneBackground = new Color(255, 255, 255);
    public static final Color chybaBackground = new Color(255, 220, 220);
    public static final Color defaultBackground = new Color(255, 255, 220);
    public static final Color najdeneMnouBackground = new Color(220, 255, 220);
    public static final Color mojaCacheBackground = new Color(220, 240, 255);

    public static final Color selectionBackground = Color.BLACK;
    public static final Color selectionForeground = Color.WHITE;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A null value is shown as empty text rather than "null".
        setText(value != null ? (value.toString()) : "");

        // The cast requires the table's model to be a PCTableModel; any other model causes a
        // ClassCastException.
        PCTableModel tm = (PCTableModel) table.getModel();
        CacheItemCached ci = tm.getCacheAtRow(row);

        if (isSelected) {
            setForeground(selectionForeground);
            setBackground(selectionBackground);

            // The pale status colours are reused as text colours, so the state stays visible
            // against the black selection background.
            if (ci.wasParseError())
                setForeground(chybaBackground);
            else if (ci.isNajdeneMnou())
                setForeground(najdeneMnouBackground);
            else if (ci.isMojaCache())
                setForeground(mojaCacheBackground);
            else
                setForeground(defaultBackground);
        } else {
            setForeground(table.getForeground());

            // The first match wins, so a cache with a parse error shows red even if it was also
            // found or is owned.
            if (ci.wasParseError())
                setBackground(chybaBackground);
            else if (ci.isNajdeneMnou())
                setBackground(najdeneMnouBackground);
            else if (ci.isMojaCache())
                setBackground(mojaCacheBackground);
            else
                setBackground(defaultBackground);
        }

        return this;
    }
}
