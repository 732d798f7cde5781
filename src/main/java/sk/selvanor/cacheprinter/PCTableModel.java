/*
 * Holds a list of cached items as the rows of a read-only Swing table and renders each item as
 * twelve text columns. setValues and addValues load rows, deleteRows removes them, and moveUp and
 * moveDown shift a selection. After loads and deletes the list is re-sorted by the column and
 * direction last chosen through sortByColumn. A static helper wires header clicks to sortByColumn,
 * so one click sorts by a column and a second click reverses the order. Methods that change the
 * list length also update the parent model's row count to match.
 */
package sk.selvanor.cacheprinter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.output.OutputMaker;
import sk.selvanor.cacheprinter.util.CharacterHelper;

public class PCTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Guards against a row index past the end of the list and returns null for such a cell
		// instead of throwing.
		if (row >= values.size()) {
			return null;
		}

		CacheItemCached ci = values.get(row);

		return getColumnStringFor(ci, column);
	}

	/**
	 * Each test post-decrements col, so the n-th branch matches column n. For col 2, the first two
	 * tests see 2 and 1, and the third sees 0 and returns the list text prefixed with <html>.
	 * Columns outside 0 to 11 fall through, and any null result becomes an empty string.
	 */
	public String getColumnStringFor(CacheItemCached ci, int col) {
		String o = null;
		if (col-- == 0) {
			o = ci.getStatus() + "";
		} else if (col-- == 0) {
			o = ci.getWptTxt();
		} else if (col-- == 0) {
			if (ci.getMenoListTxt() == null) {
				o = "";
			} else {
				o = "<html>";
				o = o + ci.getMenoListTxt();
			}
		} else if (col-- == 0) {
			o = ci.getTypTxt();
			if (o != null) {
				// Removes every occurrence of " Cache", so "Traditional Cache" shows as
				// "Traditional".
				o = o.replaceAll(" Cache", "");
			}
		} else if (col-- == 0) {
			o = ci.getVelkostTxt();
		} else if (col-- == 0) {
			o = ci.getNarocnostHladanie() + "";
		} else if (col-- == 0) {
			o = ci.getNarocnostTeren() + "";
		} else if (col-- == 0) {
			o = CharacterHelper.convertHTMLEntities(ci.getAutorTxt());
		} else if (col-- == 0) {
			o = ci.getZalozenaTxt();
		} else if (col-- == 0) {
			o = ci.getNaposledyZLogov() != null ? OutputMaker.formatDate(
					ci.getNaposledyZLogov()) : "";
		} else if (col-- == 0) {
			o = ci.getKrajinaAStatTxt();
		} else if (col-- == 0) {
			o = ci.getSuradniceTxtNice();
		}

		return (o != null) ? o : "";
	}

	/**
	 * Columns 8 and 9 yield the raw objects behind their text, so the comparator can order them by
	 * value rather than by formatted string. Every other column sorts by its display text.
	 */
	public Object getColumnValueFor(CacheItemCached ci, int col) {
		if (col == 8) {
			return ci.getZalozena();
		} else if (col == 9) {
			return ci.getNaposledyZLogov();
		} else {
			return getColumnStringFor(ci, col);
		}
	}

	/**
	 * Returns null for a negative or too-large row instead of throwing.
	 */
	public CacheItemCached getCacheAtRow(int row) {
		if (row < 0 || row > values.size() - 1) {
			return null;
		}
		return values.get(row);
	}

	/**
	 * Backing list in display order: table row i is element i.
	 */
	protected LinkedList<CacheItemCached> values = new LinkedList<CacheItemCached>();

	/**
	 * Returns a new list, so the caller can change it without touching the table's rows.
	 */
	public LinkedList<CacheItemCached> copyValues() {
		return new LinkedList<CacheItemCached>(values);
	}

	public void setValues(LinkedList<CacheItemCached> _values) {
		values.clear();
		values.addAll(_values);
		sort();
		setRowCount(values.size());
	}

	public void addValues(LinkedList<CacheItemCached> addValues) {

		// remove duplicate WPTS
		Iterator<CacheItemCached> i = addValues.iterator();
		while (i.hasNext()) {
			CacheItemCached added = i.next();
			boolean contains = false;

			Iterator<CacheItemCached> j = values.iterator();
			while (j.hasNext()) {
				CacheItemCached existing = j.next();
				if (added.getWptTxt() != null
						&& added.getWptTxt().equalsIgnoreCase(existing.getWptTxt())) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				values.add(added);
			}
		}

		sort();
		setRowCount(values.size());
	}

	public void clear() {
		values.clear();
		setRowCount(values.size());
	}

	public void deleteRows(int[] rows) {
		if (rows == null || rows.length < 1) {
			return;
		}

		// All items are collected before any is removed, because removing by index one at a time
		// would shift the later indices.
		List<CacheItemCached> del = new ArrayList<CacheItemCached>();

		for (int i = 0; i < rows.length; i++) {
			del.add(values.get(rows[i]));
		}

		values.removeAll(del);
		setRowCount(values.size());
		sort();
	}

	public void moveUp(int[] rows) {
		if (rows == null || rows.length < 1) {
			return;
		}

		LinkedList<CacheItemCached> first = new LinkedList<CacheItemCached>();
		// Keeps everything before the row just above the first selected one. For rows {3,4}, items
		// 0 and 1 stay first, the selection follows, then the old row 2 and the rest, giving
		// 0,1,3,4,2,5.
		for (int i = 0; i < rows[0] - 1; i++) {
			first.add(values.get(i));
		}

		List<CacheItemCached> selected = new LinkedList<CacheItemCached>();
		for (int i = 0; i < rows.length; i++) {
			selected.add(values.get(rows[i]));
		}

		values.removeAll(first);
		values.removeAll(selected);

		LinkedList<CacheItemCached> last = new LinkedList<CacheItemCached>();
		last.addAll(values);

		values.clear();
		values.addAll(first);
		values.addAll(selected);
		values.addAll(last);

		fireTableRowsUpdated(0, values.size());
	}

	public void moveDown(int[] rows) {
		if (rows == null || rows.length < 1) {
			return;
		}

		LinkedList<CacheItemCached> last = new LinkedList<CacheItemCached>();
		// Keeps everything from two past the last selected row at the end. For rows {1,2} in six
		// items, this gives 0,3,1,2,4,5.
		for (int i = rows[rows.length - 1] + 2; i < values.size(); i++) {
			last.add(values.get(i));
		}

		List<CacheItemCached> selected = new LinkedList<CacheItemCached>();
		for (int i = 0; i < rows.length; i++) {
			selected.add(values.get(rows[i]));
		}

		values.removeAll(last);
		values.removeAll(selected);

		LinkedList<CacheItemCached> first = new LinkedList<CacheItemCached>();
		first.addAll(values);

		values.clear();
		values.addAll(first);
		values.addAll(selected);
		values.addAll(last);

		fireTableRowsUpdated(0, values.size());
	}

	/**
	 * A value of -1 means unsorted: the comparator then treats all rows as equal, and the stable
	 * sort keeps the existing order.
	 */
	private int sortBy = -1;
	private boolean sortAcs = true;

	/**
	 * Choosing the current column flips the direction, and any other column starts ascending. For
	 * example, 3 sorts ascending, 3 again sorts descending, then 5 sorts ascending.
	 */
	public void sortByColumn(int idx) {
		if (idx == sortBy) {
			sortAcs = !sortAcs;
		} else {
			sortAcs = true;
		}

		sortBy = idx;

		if (sortBy >= 0) {
			sort();
			fireTableDataChanged();
		}
	}

	private void sort() {
		Collections.sort(values, new CacheItemComparator(sortBy, sortAcs));
	}

	class CacheItemComparator implements Comparator {

		int by = 0;
		boolean asc = true;

		public CacheItemComparator(int by, boolean asc) {
			this.by = by;
			this.asc = asc;
		}

		public int compare(Object first, Object second) {
			if (by < 0) {
				return 0;
			}

			CacheItemCached firstCache = (CacheItemCached) first;
			CacheItemCached secondCache = (CacheItemCached) second;

			Object firstValue = getCompareValue(firstCache);
			Object secondValue = getCompareValue(secondCache);
			int retVal = 0;

			// Values of matching types compare naturally, with strings compared ignoring case. In
			// ascending order a Date sorts ahead of a non-Date, such as the empty string used for
			// a missing value. Any other type mismatch counts as equal.
			if (firstValue instanceof String && secondValue instanceof String) {
				retVal = ((String) firstValue).compareToIgnoreCase((String) secondValue);
			} else if (firstValue instanceof Integer && secondValue instanceof Integer) {
				retVal = ((Integer) firstValue).compareTo((Integer) secondValue);
			} else if (firstValue instanceof Float && secondValue instanceof Float) {
				retVal = ((Float) firstValue).compareTo((Float) secondValue);
			} else if (firstValue instanceof Date && secondValue instanceof Date) {
				retVal = ((Date) firstValue).compareTo((Date) secondValue);
			} else if (firstValue instanceof Date && !(secondValue instanceof Date)) {
				retVal = -1;
			} else if (!(firstValue instanceof Date) && secondValue instanceof Date) {
				retVal = 1;
			}

			if (asc) {
				return retVal;
			} else {
				return -retVal;
			}
		}

		private Object getCompareValue(CacheItemCached ci) {
			if (by < 0) {
				return "";
			}

			Object o = getColumnValueFor(ci, by);
			// Null values become empty strings, so a missing date compares as a non-Date and lands
			// after every dated row in ascending order.
			if (o == null) {
				o = "";
			}

			return o;
		}

	}

	/**
	 * The given table's model must be a PCTableModel, because the click handler casts to it.
	 */
	public static void addMouseListenerToHeaderInTable(JTable table) {
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView.getColumnModel();
				// The click's x position gives the view column, which is mapped back to the model
				// index so sorting still works after columns are reordered. Clicks outside any
				// column give -1 and are ignored.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					((PCTableModel) (table.getModel()))
							.sortByColumn(column);
				}
			}
		};
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener);
	}
}
