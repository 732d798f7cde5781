/*
 * Swing panel that keeps the ordered list of cached geocache items for one Output and offers the
 * actions that edit that list. The rows live in a PCTableModel behind cachesTable. Most actions
 * first stop Output's background loading, then change the model, then call output.resetOutput
 * and/or output.loadCaches so the output is rebuilt from the new list. updateSlectionMoveEnabled
 * is called after row-count changes, so the row-dependent actions are enabled only while rows
 * exist. One DetailDialog is created lazily and reused for the map and preview views of the
 * selected cache, which must already be parsed.
 */
package sk.selvanor.cacheprinter.output.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableColumnModel;

import sk.selvanor.cacheprinter.CPAction;
import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.Icons;
import sk.selvanor.cacheprinter.PCTableCellRenderer;
import sk.selvanor.cacheprinter.PCTableModel;
import sk.selvanor.cacheprinter.dialog.DetailDialog;
import sk.selvanor.cacheprinter.find.FindCacheDialog;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.Output;
import sk.selvanor.cacheprinter.output.OutputMakerHtml;
import sk.selvanor.cacheprinter.util.CharacterHelper;
import sk.selvanor.cacheprinter.util.FrameHelper;

public class OutputCachesPanel extends JPanel {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Owner of the listed caches; this panel drives its stopLoadingCaches, resetOutput and
	 * loadCaches, and passes its outputSettings to the detail dialog.
	 */
	Output						output;

	private JSplitPane			splitPane			= new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
	private JPanel				listPanel			= new JPanel(new BorderLayout());
	private JPanel				previewPanel		= new JPanel(new BorderLayout());

	public OutputCachesPanel(Output _output) {
		super(new BorderLayout());
		// listPanel is replaced by the panel itself, so createListComponents adds the label and
		// the table straight into this BorderLayout panel.
		listPanel = this;
		output = _output;
		// cachesTable is created in createListComponents, so that call must come before
		// updateSlectionMoveEnabled and grabFocus, which both dereference it.
		createListComponents();
		createPreviewComponents();
		updateSlectionMoveEnabled();
		cachesTable.grabFocus();
	}

	/**
	 * Appends the items to the model and then asks output to load them. It runs even when the list
	 * is empty, as it is after a cancelled input dialog, so loading restarts anyway.
	 */
	public void addCaches(LinkedList<CacheItemCached> caches) {
		cachesTableModel().addValues(caches);
		output.loadCaches();
		updateSlectionMoveEnabled();
		cachesTable.grabFocus();
	}

	/**
	 * Empties the model and updates the enabled actions; output's loading and reset state are left
	 * untouched here.
	 */
	public void removeCaches() {
		cachesTableModel().clear();
		updateSlectionMoveEnabled();
		cachesTable.grabFocus();
	}

	public LinkedList<CacheItemCached> getCaches() {
		return cachesTableModel().copyValues();
	}

	public int getCachesCount() {
		return cachesTableModel().getRowCount();
	}

	public void repaintCachesTable() {
		// Only redraws and revalidates the table; no model event is fired, so the row count and
		// ordering stay as they are.
		cachesTable.repaint();
		cachesTable.validate();
	}

	/**
	 * Stops loading, then shows FindCacheDialog and appends its selected caches. getSelectedCaches
	 * is read right after setVisible returns, so this relies on the dialog blocking until it is
	 * closed.
	 */
	public final CPAction actionSeekNearest = new CPAction("FindCache", Icons.getInstance().FIND_NEAREST) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			output.stopLoadingCaches();
			Frame pf = FrameHelper.findParentFrame(OutputCachesPanel.this);
			Frame fex = null;
			if (CachePrinter.getGUI().getFrame() == null) { // iba ak sme v externom ramceku
				// A temporary visible JFrame becomes the dialog's owner. It is hidden and disposed
				// once the dialog returns.
				fex = new JFrame(CPMessages.getString("FindCacheWT") + "...");
				fex.setLocationRelativeTo(pf);
				fex.setVisible(true);
				pf = fex;
			}
			FindCacheDialog d = new FindCacheDialog(pf);
			d.setVisible(true);
			if (fex != null) {
				fex.setVisible(false);
				fex.dispose();
			}
			OutputCachesPanel.this.addCaches(d.getSelectedCaches());
		}
	};

	/**
	 * Same flow as actionSeekNearest, but the search is seeded with the selected row's
	 * coordinates. It needs exactly this: a selected row (getSelectedRow returns -1 when there is
	 * none) whose item was parsed. Otherwise an internal message explains why the search cannot
	 * run.
	 */
	public final CPAction actionSeekNearestFromWpt = new CPAction("FindNearbyCaches", Icons.getInstance().FIND_NEAREST_CACHES) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			CacheItemCached ci = null;
			int sr = cachesTable.getSelectedRow();
			if (sr > -1) {
				ci = cachesTableModel().getCacheAtRow(sr);
				if ((ci != null) && (ci.wasParsed())) {
					output.stopLoadingCaches();
					Frame pf = FrameHelper.findParentFrame(OutputCachesPanel.this);
					Frame fex = null;
					if (CachePrinter.getGUI().getFrame() == null) { // iba ak sme v externom ramceku
						fex = new JFrame(CPMessages.getString("FindCacheWT") + "...");
						fex.setLocationRelativeTo(pf);
						fex.setVisible(true);
						pf = fex;
					}
					FindCacheDialog d = new FindCacheDialog(pf);
					// The packed latitude and longitude strings of the item are handed over as the
					// starting point of the search.
					d.setCoordinatesToFind(ci.getSuradniceLatPacked(), ci.getSuradniceLongtPacked(), false);
					d.setVisible(true);
					if (fex != null) {
						fex.setVisible(false);
						fex.dispose();
					}
					OutputCachesPanel.this.addCaches(d.getSelectedCaches());
				} else {
					JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(), CPMessages.getString("CacheNotLoaded"), CPMessages.getString("CannotSearchCaches"), JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(), CPMessages.getString("NoCacheSelected"), CPMessages.getString("CannotSearchCaches"), JOptionPane.WARNING_MESSAGE);
			}
		}
	};

	/**
	 * Splits the entered text on commas, trims each piece, drops empty pieces and upper-cases the
	 * rest. For example, " ab1, ,cd2 " gives "AB1" and "CD2". Each piece becomes a bare Geocache
	 * holding only its waypoint, wrapped in a CacheItemCached. Cancelling yields null and adds an
	 * empty list.
	 */
	public final CPAction	actionAddWpt		= new CPAction("AddByWPT", Icons.getInstance().ADD_WPT_NAME) {
													private static final long	serialVersionUID	= 1L;

													@Override
													public void actionPerformed(ActionEvent ae) {
														output.stopLoadingCaches();
														String str = JOptionPane.showInternalInputDialog(CachePrinter.getGUI().getContentPane(),
																CPMessages.getString("EnterWPTs"),
																CPMessages.getString("AddCache"),
																JOptionPane.PLAIN_MESSAGE);
														LinkedList<CacheItemCached> l = new LinkedList<CacheItemCached>();
														if ((str != null) && (str.length() > 0)) {
															String[] wpts = str.split(",");
															for (int i = 0; i < wpts.length; i++) {
																wpts[i] = wpts[i].trim();
																if (wpts[i].length() >= 1) {
																	Geocache c = new Geocache();
																	c.setWpt(wpts[i].toUpperCase());
																	l.add(new CacheItemCached(c));
																}
															}
														}
														addCaches(l);
													}
												};

	/**
	 * Same parsing as actionAddWpt, but each piece is stored as a GUID with its case kept.
	 */
	public final CPAction	actionAddGUID		= new CPAction("AddByGUID", Icons.getInstance().ADD_WPT_NAME) {
													private static final long	serialVersionUID	= 1L;

													@Override
													public void actionPerformed(ActionEvent ae) {
														output.stopLoadingCaches();
														String str = JOptionPane.showInternalInputDialog(CachePrinter.getGUI().getContentPane(),
																CPMessages.getString("EnterGUIDs"),
																CPMessages.getString("AddCache"),
																JOptionPane.PLAIN_MESSAGE);
														LinkedList<CacheItemCached> l = new LinkedList<CacheItemCached>();
														if ((str != null) && (str.length() > 0)) {
															String[] wpts = str.split(",");
															for (int i = 0; i < wpts.length; i++) {
																wpts[i] = wpts[i].trim();
																if (wpts[i].length() >= 1) {
																	Geocache c = new Geocache();
																	c.setGuid(wpts[i]);
																	l.add(new CacheItemCached(c));
																}
															}
														}
														addCaches(l);
													}
												};

	/**
	 * getSelectedRow gives the first selected index, which is remembered before the rows are
	 * deleted. If that index is now past the end, it is clamped to the last row. For example, with
	 * 5 rows and rows 3 and 4 deleted, 3 rows remain and selection moves to row 2. Afterwards the
	 * output is only reset, not reloaded.
	 */
	public final CPAction	actionDeleteSelected	= new CPAction("caches.delete", Icons.getInstance().CUT) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															int[] selRows = cachesTable.getSelectedRows();
															int sr = cachesTable.getSelectedRow();
															cachesTableModel().deleteRows(selRows);
															if (sr > (cachesTableModel().getRowCount() - 1)) {
																sr = cachesTableModel().getRowCount() - 1;
															}
															cachesTable.getSelectionModel().setSelectionInterval(sr, sr);
															updateSlectionMoveEnabled();
															output.resetOutput();
														}
													};

	/**
	 * Opens a modal editor for the selected item's WGS84 coordinates. The Ok handler writes the
	 * parsed values back into the stored item. Nothing happens when no row is selected.
	 */
	public final CPAction	actionChangeCoords		= new CPAction("caches.changeCoords", null) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															int sr = cachesTable.getSelectedRow();
															if (sr < 0) {
																return;
															}
															final CacheItemCached cic = cachesTableModel().getCacheAtRow(sr);
															if (sr > (cachesTableModel().getRowCount() - 1)) {
																sr = cachesTableModel().getRowCount() - 1;
															}
															// The dialog is modal and has no owner frame, so
															// setVisible further down blocks until Ok succeeds
															// or Cancel is pressed.
															final JDialog d = new JDialog((JFrame) null, CPMessages.getButtonString("caches.changeCoords"), true);
															d.getContentPane().setLayout(new BorderLayout());

															JPanel p = new JPanel();
															p.add(new JLabel("WGS84"));
															final JFormattedTextField lat = new JFormattedTextField(FindCacheDialog.latMask);
															final JFormattedTextField longt = new JFormattedTextField(FindCacheDialog.longtMask);
															// lat gets a monospaced font at its own style and
															// size, and longt copies that font.
															lat.setFont(new Font(Font.MONOSPACED, lat.getFont().getStyle(), lat.getFont().getSize()));
															lat.setText(cic.getSuradniceLatPacked());
															lat.setCaretPosition(0);
															// The column count equals the length of the
															// prefilled packed text, and the minimum size is
															// pinned to the resulting preferred size.
															lat.setColumns(lat.getText().length());
															lat.setMinimumSize(lat.getPreferredSize());
															p.add(lat);
															longt.setFont(lat.getFont());
															longt.setText(cic.getSuradniceLongtPacked());
															longt.setCaretPosition(0);
															longt.setColumns(longt.getText().length());
															longt.setMinimumSize(longt.getPreferredSize());
															p.add(longt);
															d.getContentPane().add(p, BorderLayout.CENTER);

															p = new JPanel();
															JButton ok = new JButton("Ok");
															JButton cancel = new JButton("Cancel");
															p.add(ok);
															p.add(cancel);
															d.getContentPane().add(p, BorderLayout.SOUTH);
															ok.addActionListener(new ActionListener() {
																@Override
																public void actionPerformed(ActionEvent arg0) {
																	// Ok parses both fields and then loads, edits, saves
																	// and unloads the item, in that order. A parse failure
																	// or any exception is shown and the dialog stays open.
																	FindCacheDialog.CoordsParser parser = new FindCacheDialog.CoordsParser(lat.getText(),
																			longt.getText());
																	try {
																		if (!parser.parseCoords()) throw new IllegalArgumentException(CPMessages.getString("WrongCoords"));
																		cic.load();
																		Geocache ci = cic.getItem();
																		// The parser's values are narrowed to float before
																		// they are stored on the item.
																		ci.setLatitFloat((float) parser.getLat());
																		ci.setLongtitFloat((float) parser.getLon());
																		cic.setItem(ci);
																		cic.save();
																		cic.unload();
																		System.out.println(parser.getLat());
																		System.out.println(parser.getLon());
																	} catch (Exception e) {
																		JOptionPane.showMessageDialog(d, e.getMessage(), CPMessages.getString("Error"), JOptionPane.ERROR_MESSAGE);
																		return;
																	}
																	d.setVisible(false);
																	d.dispose();
																}
															});
															cancel.addActionListener(new ActionListener() {
																@Override
																public void actionPerformed(ActionEvent arg0) {
																	// Cancel closes the dialog without loading or saving
																	// the item.
																	d.setVisible(false);
																	d.dispose();
																}
															});
															d.pack();
															d.setVisible(true);
															// Runs after the modal dialog has closed and
															// restores the selection to the edited row.
															cachesTable.getSelectionModel().setSelectionInterval(sr,
																	sr);
															updateSlectionMoveEnabled();
														}
													};

	/**
	 * For each selected row whose item was parsed, unloads the item and clears its parsed state;
	 * unparsed rows are skipped. The output is then reset and loading restarted, so the cleared
	 * items are loaded again.
	 */
	public final CPAction	actionMarkAsClear		= new CPAction("caches.markAsClear", Icons.getInstance().CACHE_RELOAD) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															output.stopLoadingCaches();
															int[] selRows = cachesTable.getSelectedRows();
															for (int rowI : selRows) {
																CacheItemCached cachedCi = cachesTableModel().getCacheAtRow(
																		rowI);
																if ((cachedCi != null) && (cachedCi.wasParsed())) {
																	cachedCi.unload();
																	cachedCi.cleanParsed();
																}
															}
															output.resetOutput();
															output.loadCaches();
														}
													};

	/**
	 * Stops and resets, waits 64 ms, then starts loading again. An exception from the sleep is
	 * printed and the restart still proceeds.
	 */
	public final CPAction	actionRestartLoading	= new CPAction("caches.restartLoading", Icons.getInstance().CACHES_RESTART) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															output.stopLoadingCaches();
															output.resetOutput();
															try {
																Thread.sleep(64);
															} catch (Exception e) {
																e.printStackTrace();
															}
															output.loadCaches();
														}
													};

	/**
	 * Stops loading and resets the output without reloading. Use actionRestartLoading or
	 * actionMarkAsClear to load again.
	 */
	public final CPAction	actionStopLoading		= new CPAction("caches.stopLoading", Icons.getInstance().CACHES_STOP) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															output.stopLoadingCaches();
															output.resetOutput();
														}
													};

	/**
	 * The cast holds because createListComponents builds cachesTable on a PCTableModel. Calling
	 * this before that point fails on the null table.
	 */
	private PCTableModel cachesTableModel() {
		return (PCTableModel) cachesTable.getModel();
	}

	private JTable	cachesTable;

	/**
	 * Multiple-interval selection lets the delete, mark and move actions work on several rows at
	 * once.
	 */
	private void createListComponents() {
		listPanel.add(new JLabel(CPMessages.getString("OutputList")), BorderLayout.NORTH);

		cachesTable = new JTable(new PCTableModel());
		cachesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		createCacheTableColumns();
		PCTableModel.addMouseListenerToHeaderInTable(cachesTable);
		cachesTable.setGridColor(Color.LIGHT_GRAY);
		JScrollPane jsp = new JScrollPane(cachesTable);
		jsp.setPreferredSize(new Dimension(540, 355));
		listPanel.add(jsp, BorderLayout.CENTER);
	}

	/**
	 * Twelve columns are added to the model. Because JTable creates view columns from the model,
	 * cm.getColumn(0..11) then exists, and the widths below follow the addColumn order by index.
	 * Both lists must change together. With auto-resize off, these widths are kept and the scroll
	 * pane scrolls horizontally.
	 */
	private void createCacheTableColumns() {
		cachesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		PCTableModel tm = (PCTableModel) cachesTable.getModel();
		DefaultTableColumnModel cm = (DefaultTableColumnModel) cachesTable.getColumnModel();
		tm.addColumn(CPMessages.getString("StatusC"));
		tm.addColumn(CPMessages.getString("WPT"));
		tm.addColumn(CPMessages.getString("Name"));
		tm.addColumn(CPMessages.getString("Type"));
		tm.addColumn(CPMessages.getString("Size"));
		tm.addColumn(CPMessages.getString("Difficulty"));
		tm.addColumn(CPMessages.getString("Terrain"));
		tm.addColumn(CPMessages.getString("Owner"));
		tm.addColumn(CPMessages.getString("Hidden"));
		tm.addColumn(CPMessages.getString("LastFound"));
		tm.addColumn(CPMessages.getString("Country"));
		tm.addColumn(CPMessages.getString("Coords"));

		cm.getColumn(0).setPreferredWidth(10);
		cm.getColumn(1).setPreferredWidth(70);
		cm.getColumn(2).setPreferredWidth(180);
		cm.getColumn(3).setPreferredWidth(70);
		cm.getColumn(4).setPreferredWidth(55);
		cm.getColumn(5).setPreferredWidth(30);
		cm.getColumn(6).setPreferredWidth(30);
		cm.getColumn(7).setPreferredWidth(120);
		cm.getColumn(8).setPreferredWidth(80);
		cm.getColumn(9).setPreferredWidth(80);
		cm.getColumn(10).setPreferredWidth(180);
		cm.getColumn(11).setPreferredWidth(180);

		// One renderer instance is shared by every column.
		PCTableCellRenderer pcCellRenderer = new PCTableCellRenderer();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			cm.getColumn(i).setCellRenderer(pcCellRenderer);
		}
	}

	/**
	 * sortByColumn(-1) runs before the selection is read, so the move acts on the row order the
	 * model holds after that call. The selection is then re-set as one contiguous block of the
	 * same size, starting one row above the first selected row and clamped at 0. For example, rows
	 * 3 and 4 give a selection of 2–3, and rows 0 and 1 stay 0–1.
	 */
	public final CPAction	actionSelectionMoveUp	= new CPAction("MoveUp", Icons.getInstance().UP) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															cachesTableModel().sortByColumn(-1);
															int[] selRows = cachesTable.getSelectedRows();
															if ((selRows != null) && (selRows.length > 0)) {
																cachesTableModel().moveUp(selRows);
																int bi = selRows[0] - 1;
																if (bi < 0) {
																	bi = 0;
																}
																cachesTable.getSelectionModel().setSelectionInterval(bi,
																		bi + selRows.length - 1);
															}
														}

													};
	/**
	 * Mirror of move up. The block ends one row below the last selected row, clamped to the last
	 * row. For example, with 10 rows and rows 8 and 9 selected, the end index is 10, clamped to 9,
	 * so the selection is 8–9.
	 */
	public final CPAction	actionSelectionMoveDown	= new CPAction("MoveDown", Icons.getInstance().DOWN) {
														private static final long	serialVersionUID	= 1L;

														@Override
														public void actionPerformed(ActionEvent ae) {
															cachesTableModel().sortByColumn(-1);
															int[] selRows = cachesTable.getSelectedRows();
															if ((selRows != null) && (selRows.length > 0)) {
																cachesTableModel().moveDown(selRows);
																int ei = selRows[selRows.length - 1] + 1;
																if (ei > (cachesTableModel().getRowCount() - 1)) {
																	ei = cachesTableModel().getRowCount() - 1;
																}
																cachesTable.getSelectionModel().setSelectionInterval(
																		ei - (selRows.length - 1), ei);
															}
														}
													};

	/**
	 * Enables the six row-dependent actions exactly when the model has at least one row; the add,
	 * find, restart and stop actions are not touched. Selection is not checked, so those actions
	 * handle an empty selection themselves.
	 */
	public void updateSlectionMoveEnabled() {
		boolean hasRows = cachesTableModel().getRowCount() > 0;
		actionSelectionMoveUp.setEnabled(hasRows);
		actionSelectionMoveDown.setEnabled(hasRows);
		actionSeekNearestFromWpt.setEnabled(hasRows);
		actionDeleteSelected.setEnabled(hasRows);
		actionMarkAsClear.setEnabled(hasRows);
		actionChangeCoords.setEnabled(hasRows);
	}

	/* Geocache detail picture */
	private CacheItemCached getSelectedGeocache() {
		// Returns the selected item only when it was parsed. Otherwise it shows an information or
		// warning message titled with the Show.Map text, for the preview action too, and returns
		// null.
		CacheItemCached ci = null;
		int sr = cachesTable.getSelectedRow();
		if (sr > -1) {
			ci = cachesTableModel().getCacheAtRow(sr);
			if ((ci != null) && (ci.wasParsed())) {
				return ci;
			} else {
				JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
						CPMessages.getString("CacheNotLoaded"), CPMessages.getButtonString("Show.Map"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
					CPMessages.getString("NoCacheSelected"), CPMessages.getButtonString("Show.Map"),
					JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}

	/**
	 * Created on first use by getDetailDialog and kept for later calls.
	 */
	private DetailDialog detailDialog = null;

	/**
	 * A single dialog is created on first use and reused afterwards; its title and content follow
	 * ci.
	 */
	private DetailDialog getDetailDialog(CacheItemCached ci) {
		if (detailDialog == null) {
			Frame pf = FrameHelper.findParentFrame(this);
			detailDialog = new DetailDialog(pf);
			detailDialog.pack();
			detailDialog.setLocationRelativeTo(pf);
			// Closing through the window frame does nothing here; destroyDetailDialog is what
			// hides and disposes it.
			detailDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		detailDialog.setTitle(CharacterHelper.convertHTMLEntities(ci.getMenoCacheTxt()));
		detailDialog.getDetailPreviewPanel().setCacheItem(ci);
		// The output's current settings are handed over on every call, not only when the dialog is
		// created.
		detailDialog.getDetailPreviewPanel().setOutputSettings(output.outputSettings);
		detailDialog.getMapPanel().setCacheItem(ci);
		detailDialog.setVisible(true);
		cachesTable.grabFocus();
		return detailDialog;
	}

	/**
	 * Hides and disposes the dialog; does nothing if it was never opened.
	 */
	public void destroyDetailDialog() {
		if (detailDialog != null) {
			detailDialog.setVisible(false);
			detailDialog.dispose();
		}
	}

	/**
	 * Opens the shared detail dialog for the selected parsed cache, switches to the map tab and
	 * asks the map panel to show its image.
	 */
	public final CPAction	actionShowMap				= new CPAction("Show.Map", Icons.getInstance().MAP) {
															private static final long	serialVersionUID	= 1L;

															@Override
															public void actionPerformed(ActionEvent ae) {
																CacheItemCached activeCI = getSelectedGeocache();
																if (activeCI != null) {
																	DetailDialog dd = getDetailDialog(activeCI);
																	dd.setActiveTab(DetailDialog.Tabs.MAP);
																	dd.getMapPanel().showMapImage();
																}
															}
														};
	/**
	 * Like actionShowMap, but switches to the preview tab and asks the preview panel to render.
	 */
	public final CPAction	actionShowDetailPreview		= new CPAction("Show.Preview", Icons.getInstance().PREVIEW) {
															private static final long	serialVersionUID	= 1L;

															@Override
															public void actionPerformed(ActionEvent ae) {
																CacheItemCached activeCI = getSelectedGeocache();
																if (activeCI != null) {
																	DetailDialog dd = getDetailDialog(activeCI);
																	dd.setActiveTab(DetailDialog.Tabs.PREVIEW);
																	dd.getDetailPreviewPanel().showPreview();
																}
															}
														};

	/* Preview */
	String	outputText	= "";

	/**
	 * The JEditorPane constructor already passes the empty outputText through this override. Each
	 * text first has its first match of OutputMakerHtml.META_CONTENT_TYPE removed, and every "
	 * align=top >" rewritten to " align=center >".
	 */
	private JEditorPane	preview	= new JEditorPane("text/html", outputText) {
									private static final long	serialVersionUID	= 1L;

									@Override
									public void setText(String text) {
										// replaceFirst treats META_CONTENT_TYPE as a regular
										// expression, not a literal.
										text = text.replaceFirst(
												OutputMakerHtml.META_CONTENT_TYPE,
												"");
										text = text.replaceAll(" align=top >", " align=center >");
										try {
											// Any Throwable raised while the pane parses the text
											// is caught and ignored here.
											super.setText(text);
										} catch (Throwable t) {
										}
									}
								};

	/**
	 * The preview is read-only and sits in a scroll pane with an 800×600 preferred size.
	 */
	private JComponent createPreviewTab() {
		preview.setEditable(false);
		JScrollPane jsp = new JScrollPane(preview);
		jsp.setPreferredSize(new Dimension(800, 600));
		return jsp;
	}

	private void createPreviewComponents() {
		previewPanel.add(createPreviewTab(), BorderLayout.CENTER);
	}

	public void previewCache(CacheItemCached ci) {
	}
}
