/*
 * Implements a modal Swing dialog for searching caches and returning a picked subset to its
 * caller. Each search tab (coordinates, keyword, country, user) builds a new CacheList, and
 * findCaches pulls one page from it at a time. Each page is wrapped into CacheItemCached objects
 * and appended to allCaches. Every change to that list, or to the filter, runs filter(), which
 * rebuilds the table from allCaches and restores the rows the user had selected. When the dialog
 * closes, selectedCaches holds either the rows chosen with the add button or nothing, and the
 * caller reads it through getSelectedCaches.
 */
package sk.selvanor.cacheprinter.find;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.text.MaskFormatter;

import sk.selvanor.cacheprinter.CPAction;
import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.CachePrinterGUI;
import sk.selvanor.cacheprinter.Icons;
import sk.selvanor.cacheprinter.PCTableCellRenderer;
import sk.selvanor.cacheprinter.PCTableModel;
import sk.selvanor.cacheprinter.items.CacheList;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;

/**
 * Dialog to find caches by various criterias.
 *
 */
public class FindCacheDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTable cachesTable;
	/**
	 * Filled from the table selection by fillSelection, and cleared on cancel or window close, so
	 * after the modal dialog returns it holds only an accepted choice. filter() also uses it as
	 * scratch storage to carry the selection across a table rebuild.
	 */
	private LinkedList<CacheItemCached> selectedCaches = new LinkedList<CacheItemCached>(); // Selected caches to be added as a result
	/**
	 * Returns the live list, not a copy; read it after setVisible(true) returns, because the
	 * dialog is modal.
	 */
	public LinkedList<CacheItemCached> getSelectedCaches() { return selectedCaches; }
	/**
	 * Holds the next-page button; it sits in the bottom row, left of the add/cancel buttons.
	 */
	private JPanel nav = new JPanel();
	/**
	 * The current search source. Every search tab replaces it, and findCaches and the next-page
	 * button page through whichever list was set last.
	 */
	private CacheList cacheList;

	
	/**
	 * Utility class to parse coordinates in string to the numbers.
	 * 
	 * String format: N 49o 26.413 = lat_ns lat_h and lat_mmss fields
	 */
	public static class CoordsParser {
		/**
		 * Sign multiplier applied in getLat: 1 for 'N', -1 for 'S'. Whole degrees go in lat_h and
		 * decimal minutes in lat_mmss.
		 */
		public int lat_ns = 1; // -1=S 1=N
		public int lat_h = 0;
		public double lat_mmss = 0;
		
		/**
		 * Same scheme for longitude: the sign comes from 'E' or 'W', and long_h allows three
		 * digits of degrees.
		 */
		public int long_ew = 1; // -1=W 1=E  
		public int long_h = 0;
		public double long_mmss = 0;
		
		/**
		 * Degrees plus minutes divided by 60, then signed; for example N, 49 and 26.413 give 49 +
		 * 0.44022 = 49.44022.
		 */
		public double getLat() { return lat_ns*(lat_h+(lat_mmss/60)); }
		public double getLon() { return long_ew*(long_h+(long_mmss/60)); }
		
		/**
		 * Raw field texts as passed to the constructor; only parseCoords reads them.
		 */
		String latS;
		String longtS;
		
		/**
		 * 
		 * @param lat String representation of latitude
		 * @param longt String representation of longtitude
		 */
		public CoordsParser(String lat, String longt) {
			this.latS = lat;
			this.longtS = longt;
		}
		
		/**
		 * Parses coordinates in strings and fills computed values.
		 * 
		 * @return True if LatS and LongtS was parsed successfully. False if the format of the strings is invalid.
		 */
		public boolean parseCoords() {
			// An empty latitude or longitude text fails at once, before charAt(0) is reached.
			if(latS.length() < 1 || longtS.length() < 1) return false;
			char c = 0;
			// The first character must be an upper-case hemisphere letter; anything else,
			// including lower case, returns false and leaves the earlier sign values unchanged.
			c = latS.charAt(0);
			if(c == 'N') { lat_ns = 1; } 
			else if(c == 'S') { lat_ns = -1; }
			else { return false; }
			
			c = longtS.charAt(0);
			if(c == 'E') { long_ew = 1; }
			else if(c == 'W') { long_ew = -1; }
			else { return false; }			
			
			// Offsets follow the mask layout "U ##° ##.###'". For "N 49° 26.413'", substring(2,4)
			// is "49" and substring(5,12) is " 26.413". Longitude has one more degree digit, so
			// every offset moves right by one.
			try { // W E 104ยบ 59.800'
				lat_h = Integer.parseInt(latS.substring(2,4));
				// The slice starts at the space before the minutes; Double.parseDouble ignores
				// leading whitespace, so " 26.413" parses to 26.413.
				lat_mmss = Double.parseDouble(latS.substring(5,12));
				
				long_h = Integer.parseInt(longtS.substring(2,5));
				long_mmss = Double.parseDouble(longtS.substring(6,13));
			} catch (NumberFormatException nfe) {
				return false; 
			}
			
			return true;
		}
	}
	
	/**
	 * Shared by the coordinates-tab button and by setVisible's automatic click, so both go through
	 * the same parsing and paging code.
	 */
	public final CPAction actionFindByCoords = new FindByCoords("Find", Icons.getInstance().SEARCH);
	/** Action to Find caches by given coordinates */
	public class FindByCoords extends CPAction {
		private static final long serialVersionUID = 1L;

		public FindByCoords(String key, Icon icon) {
			super(key, icon);
		}
		
		public void actionPerformed(ActionEvent ae) {
			// Reads the two masked fields at click time, so coordinates filled in by
			// setCoordinatesToFind are picked up here.
			CoordsParser parser = new CoordsParser(lat.getText(), longt.getText());
			
			if(!parser.parseCoords()) {
				JOptionPane.showMessageDialog(FindCacheDialog.this, CPMessages.getString("WrongCoords"), CPMessages.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Stays null when the distance checkbox is off, in which case createByCoords receives
			// no distance value.
			String dist = null;
			if(jcbSearchToDistance.isSelected()) {
				// The spinner is in kilometres and is divided by 1.609344 (kilometres per mile);
				// for example 50 becomes 31.0686, which rounds half-up to "31.07".
				BigDecimal bd = new BigDecimal(spSearchToDistance.getInt(0)/1.609344);
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				dist = bd.toString();
			}
			// Replaces any earlier search. findCaches(true) then starts a fresh allCaches from the
			// first page.
			cacheList = CacheList.createByCoords(parser.lat_ns, parser.lat_h, parser.lat_mmss, parser.long_ew, parser.long_h, parser.long_mmss, dist);
			findCaches(true);
			
			// Auto-paging runs only when a distance is set, the first page returned caches, and
			// the list reports more pages.
			if(jcbSearchToDistance.isSelected() && !allCaches.isEmpty() && cacheList.hasNext()) {
				int  count = allCaches.size();
				String lastWPT = allCaches.getLast().getWptTxt();
				// Compares the distance of the last loaded cache against the spinner limit, so
				// paging continues until a page ends at or beyond that many kilometres.
				while (allCaches.getLast().getVzdialenostKM() < spSearchToDistance.getInt(0)) {
					try {
						// Pauses between page requests for the mean of CachePrinter.WAIT_MIN and
						// WAIT_MIN + WAIT_RAND. An interruption is ignored and the loop goes on.
						Thread.sleep((CachePrinter.WAIT_MIN+CachePrinter.WAIT_RAND)/2);	} catch (Exception e) {	}
					boolean next = findCaches(false);			
					// The loop stops and informs the user when there is no further page, when the
					// last page added nothing, or when the last waypoint is unchanged (compared
					// case-insensitively). Without these checks, a source that repeats itself
					// would loop forever.
					if(!next || allCaches.size() == count || lastWPT.equalsIgnoreCase(allCaches.getLast().getWptTxt())) {
						JOptionPane.showMessageDialog(FindCacheDialog.this, CPMessages.getString("EndOfListOfCaches"), CPMessages.getString("FindCacheWT"), JOptionPane.INFORMATION_MESSAGE);
						break;
					}
					count = allCaches.size();
					lastWPT = allCaches.getLast().getWptTxt();
				}
			}
		}
	}

	private final JButton nextPage = new JButton(CPMessages.getButtonString("NextPage"), Icons.getInstance().RIGHT);
	/**
	 * Built from actionFindByCoords, so clicking it or pressing Enter while it is the default
	 * button runs FindByCoords.
	 */
	private final JButton findByWpt = new JButton(actionFindByCoords);
	private final JButton addSelected = new JButton(CPMessages.getButtonString("AddSelected"), Icons.getInstance().ADD); 
	private final JCheckBox jcbSearchToDistance = new JCheckBox(CPMessages.getString("SearchToDistance")+":", false);
	private final OutputSettings.MySpinner spSearchToDistance = new OutputSettings.MySpinner(50, 0, CachePrinter.MAX_SEARCH_KM, 10, "FD_SearchToDistanceN");
	private FilterFindDialogPanel filterPanel;
	private TitledBorder filterPanelBorder;

	public FindCacheDialog(Frame parentFrame) { 
		// The third argument makes the dialog modal: setVisible(true) blocks the caller until the
		// dialog is hidden.
		super(parentFrame, CPMessages.getString("FindCacheWT"), true);
		
		// When the arrow icon is missing, a text arrow is prefixed to the label so the button
		// still reads as "next".
		if(Icons.getInstance().RIGHT == null) nextPage.setText("> "+nextPage.getText());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing with the window control counts as cancel: the pending selection is discarded
		// before the dialog is hidden.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				selectedCaches.clear();
				FindCacheDialog.this.setVisible(false);
			}
		});
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();		
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.weightx = 1; c.weighty = 0;
		c.gridwidth = 3;
		// Row 0: the search tabs span all three grid columns and stretch only horizontally.
		cp.add(createSearchTabs(), c);

		cachesTable = new JTable(new PCTableModelFindDialog());
		cachesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		createCacheTableColumns();
		cachesTable.setGridColor(java.awt.Color.LIGHT_GRAY);
		// The add button is enabled only while at least one table row is selected.
		cachesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {			
				addSelected.setEnabled(cachesTable.getSelectedRowCount() > 0);
			}			
		});
		// The filter panel receives this dialog. Its border is kept in a field so filter() can
		// rewrite the title with result counts.
		filterPanel = new FilterFindDialogPanel(this);
		filterPanelBorder = new TitledBorder(new EtchedBorder(), CPMessages.getString("Filter"));
		filterPanel.setBorder(filterPanelBorder);
		
		JScrollPane jsp = new JScrollPane(cachesTable);
		jsp.setPreferredSize(new java.awt.Dimension(540, 370));		
		c.gridx = 0; c.gridy = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1; c.weighty = 1;
		
		JPanel splitPane = new JPanel(new BorderLayout());
		splitPane.add(jsp, BorderLayout.CENTER);
		// The scroll pane takes the centre and the filter panel the east side; the whole row gets
		// weighty 1, so it absorbs extra height.
		splitPane.add(filterPanel, BorderLayout.EAST);
		cp.add(splitPane, c);
		
		JPanel p = new JPanel(new FlowLayout());
		// Row 2, column 2: the add and cancel buttons keep their natural size, anchored top-right.
		c.gridx = 2; c.gridy++;;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;	c.weighty = 0;
		cp.add(p, c);			
		p.add(addSelected);
		addSelected.setEnabled(false);
		addSelected.setMnemonic(CPMessages.getButtonMnemonic("AddSelected"));
		// Captures the current table selection into selectedCaches before hiding, so the caller
		// sees exactly those caches.
		addSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				fillSelection();
				FindCacheDialog.this.setVisible(false); FindCacheDialog.this.dispose();
			}			
		});

		JButton cancel = new JButton(CPMessages.getButtonString("Cancel"), Icons.getInstance().CANCEL);
		p.add(cancel);
		cancel.setMnemonic(CPMessages.getLastMnemonic());
		// Cancel clears selectedCaches so the caller receives an empty result.
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedCaches.clear();
				FindCacheDialog.this.setVisible(false); FindCacheDialog.this.dispose();
			}			
		});
		
		// The nav panel reuses row 2 but sits in column 0, opposite the add/cancel panel.
		c.gridx = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		cp.add(nav, c);
		nav.add(nextPage);
		nextPage.setMnemonic(CPMessages.getButtonMnemonic("NextPage"));
		nextPage.setEnabled(false);
		// Loads one more page from the current cacheList and appends it, because firstPage is
		// false.
		nextPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				findCaches(false);
			}			
		});
		lat.grabFocus();
		// Enter triggers the coordinates search initially; the tab listener switches the default
		// button as the tab changes.
		getRootPane().setDefaultButton(findByWpt);
		
		// Every resize or move writes the new bounds to user preferences, which the code below
		// reads back the next time the dialog is built.
		this.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				Dimension d=FindCacheDialog.this.getSize();			
				CachePrinterGUI.userPrefs.putInt("FindCacheDialog.width", (int)d.getWidth());
				CachePrinterGUI.userPrefs.putInt("FindCacheDialog.height", (int)d.getHeight());
			}				
			public void componentMoved(ComponentEvent e)
			{
				Point p=FindCacheDialog.this.getLocation();			
				CachePrinterGUI.userPrefs.putInt("FindCacheDialog.x", (int)p.getX());
				CachePrinterGUI.userPrefs.putInt("FindCacheDialog.y", (int)p.getY());
			}				
		});
		
		// Packs first, so the saved size, when present, overrides the packed size.
		pack();
		
		int width = CachePrinterGUI.userPrefs.getInt("FindCacheDialog.width",0);
		int height = CachePrinterGUI.userPrefs.getInt("FindCacheDialog.height",0);
		// A saved size is used only when both dimensions exceed 10 pixels; otherwise the packed
		// size stays, including on first use when both read 0.
		if(width > 10 && height > 10) {		
			setPreferredSize(new Dimension(width,height));
			setSize(width,height);			
		}			
		
		// Integer.MIN_VALUE marks "no saved position". Any stored value, even a negative one, is
		// restored as is.
		int x=CachePrinterGUI.userPrefs.getInt("FindCacheDialog.x",Integer.MIN_VALUE);
		int y=CachePrinterGUI.userPrefs.getInt("FindCacheDialog.y",Integer.MIN_VALUE);
		if(x > Integer.MIN_VALUE && y > Integer.MIN_VALUE) {
			setLocation(new Point(x,y)); 
		} else {
			setLocationRelativeTo(parentFrame);
			Point newLoc = getLocation();
			// The dialog is first centred on the parent, then moved 30 px left and 60 px up,
			// clamped at 0; for example (200,100) becomes (170,40), and (20,50) becomes (0,0).
			int POSUNX = 30, POSUNY = 60;
			if(newLoc.x > POSUNX) newLoc.x -= POSUNX; else newLoc.x = 0;
			if(newLoc.y > POSUNY) newLoc.y -= POSUNY; else newLoc.y = 0;
			setLocation(newLoc);
		}
  }	
		/**
		 * Maps each selected table row to its cache through the table model. The list is always
		 * cleared first, so an empty table yields an empty selection.
		 */
		private void fillSelection() {
			selectedCaches.clear();
			if(cachesTable.getRowCount() < 1) { return; }
			int[] sr = cachesTable.getSelectedRows();			
			PCTableModelFindDialog tm = (PCTableModelFindDialog)cachesTable.getModel();
			for(int i=0; i<sr.length; i++) {
				CacheItemCached ci = tm.getCacheAtRow(sr[i]);
				selectedCaches.add(ci);
			}
		}
		
		/**
		 * Each showing starts with the distance limit unticked. An automatic coordinates search
		 * requested through setCoordinatesToFind is then queued.
		 */
		public void setVisible(boolean visible) {
			if(visible) {
				jcbSearchToDistance.setSelected(false);
				// The queued task runs once the event queue processes it, which happens while the
				// modal dialog is already showing. The flag is cleared first, so the automatic
				// search fires once per request.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(clickFindByWpt) {
							clickFindByWpt = false;
							FindCacheDialog.this.actionFindByCoords.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "mpa"));
						}
					}
				});
			}
			super.setVisible(visible);			
		}
		
		/**
		 * Set by setCoordinatesToFind and consumed by the task that setVisible queues.
		 */
		private boolean clickFindByWpt = false;
		/** Set coordinates on tab by coords in string format
		 * @param markClickFindByWPT Set true to click automatically on FindByWpt button after the dialog is displayed
		 */
		public void setCoordinatesToFind(String latstr, String longstr, boolean markClickFindByWPT) {
			lat.setText(latstr); longt.setText(longstr);
			clickFindByWpt = markClickFindByWPT;
		}
		/**
		 *  Set coordinates on tab by coords in floating point format
		 */
		public void setCoordinatesToFind(double dlat, double dlongt) {
			String latstr=dlat>0 ? "N" : "S ";
			dlat=Math.abs(dlat);
			if(dlat<10) {
				latstr+="0";
			}
			
			latstr+=(int)dlat+" ";
			// The fraction is turned into minutes and rounded to three decimals; for example
			// 49.44022 gives round(26413.2)/1000 = 26.413, so the text becomes "N49 26.413000".
			double mins=Math.round((dlat-(int)dlat)*60*1000)/1000.0;
			if(mins<10) {
				latstr+="0";
			}
			// Appending "000" leaves at least three digits after the decimal point, even when the
			// minutes have fewer decimals; for example 5.5 minutes becomes "05.5000".
			latstr+=mins+"000";
			
			String longstr=dlongt>0 ?"E" : "W ";
			dlongt=Math.abs(dlongt);
			if(dlongt<10) {
				longstr+="0";
			}
			// Longitude degrees are padded to three digits: 8 gets two zeros ("008"), and 42 gets
			// one ("042").
			if(dlongt<100) {
				longstr+="0";
			}
			longstr+=(int)dlongt+" ";
			mins=Math.round((dlongt-(int)dlongt)*60*1000)/1000.0;
			if(mins<10) {
				longstr+="0";
			}
			
			longstr+=mins+"000";
			
			lat.setText(latstr);
			longt.setText(longstr);
		}
		
		
		private FindByUserPanel findByUserPanel;
		
		/**
		 * Created lazily and then reused, because both createSearchTabs and the tab-change
		 * listener ask for the same panel.
		 */
		private FindByUserPanel getFindByUserPanel() {
			if(findByUserPanel == null) {
				findByUserPanel = new FindByUserPanel();
				findByUserPanel.getFindByUser().addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The second argument is the state of the panel's getJrbNajdene radio
						// button, read at click time.
						cacheList = CacheList.createByUser(
								findByUserPanel.getJftMeno().getText(),
								findByUserPanel.getJrbNajdene().isSelected()
						);
						findCaches(true);
						
						// When the panel's getJcbCelyZoznam box is ticked, pages are fetched until
						// the list ends, a page adds nothing, or the last waypoint repeats. Unlike
						// the coordinates search, this loop ends without a message.
						if(findByUserPanel.getJcbCelyZoznam().isSelected() && !allCaches.isEmpty() && cacheList.hasNext()) {
							int  count = allCaches.size();
							String lastWPT = allCaches.getLast().getWptTxt();
							while (true) {
								try {
									Thread.sleep((CachePrinter.WAIT_MIN+CachePrinter.WAIT_RAND)/2);	} catch (Exception e) {	}
								boolean next = findCaches(false);			
								if(!next || allCaches.size() == count || lastWPT.equalsIgnoreCase(allCaches.getLast().getWptTxt())) {
									break;
								}
								count = allCaches.size();
								lastWPT = allCaches.getLast().getWptTxt();
							}
						}
					}			
				});
			}
			return findByUserPanel;
		}
		
		private JComponent createSearchTabs() {
			// Tab indexes follow the add order below (coordinates 0, keyword 1, country 2, user
			// 3); the switch in the change listener depends on that order.
			final JTabbedPane jtp = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
			jtp.add(createTabByCoords(), CPMessages.getString("ByCoords"));
			jtp.add(createTabByKeyword(), CPMessages.getString("ByKeyword"));
			jtp.add(createTabByCountry(), CPMessages.getString("ByCountry"));
			jtp.add(getFindByUserPanel(),CPMessages.getString("ByUser"));
			
			// The minimum size is pinned to the preferred size, so the grid layout does not shrink
			// the tabs when the dialog is made smaller.
			jtp.setMinimumSize(jtp.getPreferredSize());			
			// On each tab switch, the tab's own find button becomes the Enter target and its first
			// input field gets the focus.
			jtp.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					JRootPane jrp = jtp.getRootPane();				
					switch(jtp.getSelectedIndex()) {
					case 0: jrp.setDefaultButton(findByWpt); lat.grabFocus(); break;
					case 1: jrp.setDefaultButton(findByKeyword); keyWord.grabFocus(); break;
					case 2: jrp.setDefaultButton(findByCountry); country.grabFocus(); break;
					case 3: jrp.setDefaultButton(getFindByUserPanel().getFindByUser()); getFindByUserPanel().getJftMeno().grabFocus(); break;
					}
				}				
			});
			
			return jtp;
		}
		
		/**
		 * Package-visible fields, created in createTabByCoords and read by FindByCoords. They are
		 * null until the tabs are built.
		 */
		JFormattedTextField lat = null, longt = null;
		private JPanel createTabByCoords() {
			JPanel p = new JPanel(new GridBagLayout());
			
			GridBagConstraints l = new GridBagConstraints();
			l.gridx = 0; l.gridy = 0;
			l.fill = GridBagConstraints.NONE;
			l.anchor = GridBagConstraints.EAST;
			l.weightx = 0;
			l.insets = new Insets(1, 1, 1, 1);
			
			GridBagConstraints r = new GridBagConstraints();
			r.gridx = 1; r.gridy = 0;
			r.fill = GridBagConstraints.NONE;
			r.anchor = GridBagConstraints.WEST;
			r.weightx = 0;
			r.insets = l.insets;						
		
			p.add(new JLabel("WGS84"), r);

			// The masks come from the static block below. A monospaced font keeps each mask
			// position the same width.
			lat = new JFormattedTextField(latMask);
			longt = new JFormattedTextField(longtMask);
			
			lat.setFont(new Font("Monospaced", lat.getFont().getStyle(), lat.getFont().getSize()));
			// The placeholder text sets the field width: setColumns uses its length, 8 for
			// latitude and 9 for longitude, and the minimum size is then fixed at that preferred
			// size.
			lat.setText("N0000000");
			lat.setCaretPosition(0);
			lat.setColumns(lat.getText().length());
			lat.setMinimumSize(lat.getPreferredSize());
			r.gridy = ++l.gridy;
			p.add(new JLabel(CPMessages.getString("Latitude")+":"), l);
			p.add(lat, r);
			
			longt.setFont(lat.getFont());
			longt.setText("E00000000");
			longt.setCaretPosition(0);
			longt.setColumns(longt.getText().length());
			longt.setMinimumSize(longt.getPreferredSize());
			r.gridy = ++l.gridy;
			p.add(new JLabel(CPMessages.getString("Longtitude")+":"), l);
			p.add(longt, r);
			// The mnemonic is the first letter of the action's label, whatever language CPMessages
			// supplies.
			findByWpt.setMnemonic(findByWpt.getText().charAt(0));
			findByWpt.setMinimumSize(findByWpt.getPreferredSize());
			r.gridy = ++l.gridy;
			p.add(findByWpt, r);
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 2; c.gridy = 0;
			c.gridwidth = 1; c.gridheight = 4;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 0.7; c.weighty = 1;
			// The city panel spans four grid rows and takes 0.7 of the spare width. The filler
			// label added after the distance controls takes the other 0.3.
			p.add(new FindCityPanel(FindCacheDialog.this), c);
			
			c = new GridBagConstraints();
			c.gridx = 3; c.gridy = 0;
			c.gridwidth = 1; c.gridheight = 4;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 0; c.weighty = 1;
			JPanel ep = new JPanel(new FlowLayout());
			ep.add(jcbSearchToDistance);
			ep.add(spSearchToDistance);
			p.add(ep, c);
			
			c.gridx++; c.weightx = 0.3;
			p.add(new JLabel(""), c);
			return p;
		}
		
		JButton findByKeyword = new JButton(CPMessages.getButtonString("Find"), Icons.getInstance().SEARCH);
		JTextField keyWord;
		private JPanel createTabByKeyword() {
			JPanel p = new JPanel(new GridBagLayout());
			
			GridBagConstraints l = new GridBagConstraints();
			l.gridx = 0; l.gridy = 0;
			l.fill = GridBagConstraints.NONE;
			l.anchor = GridBagConstraints.EAST;
			l.weightx = 0;
			l.insets = new Insets(1, 1, 1, 1);
			
			GridBagConstraints r = new GridBagConstraints();
			r.gridx = 1; r.gridy = 0;
			r.fill = GridBagConstraints.NONE;
			r.anchor = GridBagConstraints.WEST;
			r.weightx = 1;
			r.insets = l.insets;						
			
			keyWord = new JTextField();
			keyWord.setCaretPosition(0);
			keyWord.setColumns(15);
			r.gridy = ++l.gridy;
			p.add(new JLabel(CPMessages.getString("Keyword")+":"), l);
			p.add(keyWord, r);
			findByKeyword.setMnemonic(CPMessages.getButtonMnemonic("Find"));
			findByKeyword.setMinimumSize(findByKeyword.getPreferredSize());
			r.gridy = ++l.gridy;
			p.add(findByKeyword, r);
			findByKeyword.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					String keyWordStr = keyWord.getText();
					// An empty keyword shows an error and skips the search, so cacheList and the
					// table keep their previous contents.
					if(keyWordStr.length() <= 0) { 
						JOptionPane.showMessageDialog(FindCacheDialog.this, CPMessages.getString("EnterKeyword"), CPMessages.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					cacheList = CacheList.createByKeyWord(keyWordStr);
					findCaches(true);
				}				
			});
			
			return p;
		}
		
		JButton findByCountry = new JButton(CPMessages.getButtonString("Find"), Icons.getInstance().SEARCH);
		JComboBox country;
		/**
		 * Builds the country tab by splitting an embedded list of OPTION tags into id/name pairs,
		 * and preselects the country last saved in preferences.
		 */
		@SuppressWarnings("unchecked")
		private JPanel createTabByCountry() {
			JPanel p = new JPanel(new GridBagLayout());
			
			// Pairs an id with its display name; toString returns the name, so the combo box shows
			// names while the search uses the id.
			class CountryID {
				public String id;
				public String name;
				public CountryID(String _id, String _name) { id = _id; name = _name;} 
				public String toString() { return name; }
			}
			LinkedList<CountryID> ctrs = new LinkedList<CountryID>();
			Object selObj = null;
			// Falls back to the localized DEFAULT_COUNTRY_B value when nothing has been saved; the
			// value is trimmed before prefix matching.
			String selCountry = CachePrinterGUI.userPrefs.get("country",CPMessages.getString("DEFAULT_COUNTRY_B")).trim();			
			String clstr = "<OPTION VALUE=12>Afghanistan</OPTION><OPTION VALUE=272>Aland Isles</OPTION><OPTION VALUE=244>Albania                                           </OPTION><OPTION VALUE=16>Andorra</OPTION><OPTION VALUE=273>Anguilla</OPTION><OPTION VALUE=18>Antarctica</OPTION><OPTION VALUE=13>Antigua and Barbuda</OPTION><OPTION VALUE=19>Argentina</OPTION><OPTION VALUE=20>Aruba</OPTION><OPTION VALUE=3>Australia</OPTION><OPTION VALUE=227>Austria</OPTION><OPTION VALUE=21>Azerbaijan</OPTION><OPTION VALUE=23>Bahamas</OPTION><OPTION VALUE=29>Bahrain</OPTION><OPTION VALUE=25>Barbados</OPTION><OPTION VALUE=4>Belgium</OPTION><OPTION VALUE=31>Belize</OPTION><OPTION VALUE=27>Bermuda</OPTION><OPTION VALUE=30>Bhutan</OPTION><OPTION VALUE=32>Bolivia</OPTION><OPTION VALUE=234>Bosnia and Herzegovina</OPTION><OPTION VALUE=33>Botswana</OPTION><OPTION VALUE=34>Brazil</OPTION><OPTION VALUE=248>British Indian Ocean Territories                  </OPTION><OPTION VALUE=39>British Virgin Islands</OPTION><OPTION VALUE=37>Bulgaria</OPTION><OPTION VALUE=216>Burkina Faso </OPTION><OPTION VALUE=38>Burma</OPTION><OPTION VALUE=42>Cambodia</OPTION><OPTION VALUE=43>Cameroon</OPTION><OPTION VALUE=5>Canada</OPTION><OPTION VALUE=239>Cape Verde </OPTION><OPTION VALUE=44>Cayman Islands</OPTION><OPTION VALUE=249>Chad                                              </OPTION><OPTION VALUE=6>Chile</OPTION><OPTION VALUE=47>China</OPTION><OPTION VALUE=49>Colombia</OPTION><OPTION VALUE=48>Cook Islands</OPTION><OPTION VALUE=52>Costa Rica</OPTION><OPTION VALUE=53>Croatia</OPTION><OPTION VALUE=238>Cuba</OPTION><OPTION VALUE=55>Cyprus</OPTION><OPTION VALUE=56>Czech Republic</OPTION><OPTION VALUE=57>Denmark</OPTION><OPTION VALUE=59>Dominica</OPTION><OPTION VALUE=60>Dominican Republic</OPTION><OPTION VALUE=61>Ecuador</OPTION><OPTION VALUE=63>Egypt</OPTION><OPTION VALUE=64>El Salvador</OPTION><OPTION VALUE=66>Estonia</OPTION><OPTION VALUE=68>Faroe Islands </OPTION><OPTION VALUE=71>Fiji</OPTION><OPTION VALUE=72>Finland</OPTION><OPTION VALUE=73>France</OPTION><OPTION VALUE=70>French Guiana</OPTION><OPTION VALUE=74>French Polynesia</OPTION><OPTION VALUE=76>Gambia</OPTION><OPTION VALUE=79>Germany</OPTION><OPTION VALUE=254>Ghana                                             </OPTION><OPTION VALUE=80>Gibraltar</OPTION><OPTION VALUE=82>Greece</OPTION><OPTION VALUE=83>Greenland</OPTION><OPTION VALUE=81>Grenada</OPTION><OPTION VALUE=229>Guam</OPTION><OPTION VALUE=84>Guatemala</OPTION><OPTION VALUE=86>Guernsey</OPTION><OPTION VALUE=87>Guyana </OPTION><OPTION VALUE=89>Haiti</OPTION><OPTION VALUE=90>Honduras</OPTION><OPTION VALUE=91>Hong Kong</OPTION><OPTION VALUE=92>Hungary</OPTION><OPTION VALUE=93>Iceland</OPTION><OPTION VALUE=94>India</OPTION><OPTION VALUE=95>Indonesia</OPTION><OPTION VALUE=96>Iran</OPTION><OPTION VALUE=97>Iraq</OPTION><OPTION VALUE=7>Ireland</OPTION><OPTION VALUE=243>Isle of Man</OPTION><OPTION VALUE=98>Israel</OPTION><OPTION VALUE=99>Italy</OPTION><OPTION VALUE=101>Jamaica</OPTION><OPTION VALUE=104>Japan</OPTION><OPTION VALUE=102>Jersey</OPTION><OPTION VALUE=103>Jordan</OPTION><OPTION VALUE=106>Kazakhstan</OPTION><OPTION VALUE=107>Kenya</OPTION><OPTION VALUE=109>Kiribati</OPTION><OPTION VALUE=241>Kuwait</OPTION><OPTION VALUE=108>Kyrgyzstan</OPTION><OPTION VALUE=110>Laos</OPTION><OPTION VALUE=111>Latvia</OPTION><OPTION VALUE=113>Lebanon</OPTION><OPTION VALUE=114>Lesotho</OPTION><OPTION VALUE=115>Liberia</OPTION><OPTION VALUE=112>Libya</OPTION><OPTION VALUE=116>Liechtenstein</OPTION><OPTION VALUE=117>Lithuania</OPTION><OPTION VALUE=8>Luxembourg</OPTION><OPTION VALUE=258>Macau                                             </OPTION><OPTION VALUE=125>Macedonia</OPTION><OPTION VALUE=129>Malawi</OPTION><OPTION VALUE=121>Malaysia</OPTION><OPTION VALUE=124>Maldives</OPTION><OPTION VALUE=127>Mali</OPTION><OPTION VALUE=128>Malta</OPTION><OPTION VALUE=240>Marshall Islands </OPTION><OPTION VALUE=122>Martinique</OPTION><OPTION VALUE=123>Mauritania</OPTION><OPTION VALUE=134>Mauritius</OPTION><OPTION VALUE=228>Mexico</OPTION><OPTION VALUE=242>Micronesia</OPTION><OPTION VALUE=130>Monaco</OPTION><OPTION VALUE=131>Mongolia</OPTION><OPTION VALUE=132>Morocco</OPTION><OPTION VALUE=133>Mozambique</OPTION><OPTION VALUE=137>Namibia</OPTION><OPTION VALUE=140>Nepal</OPTION><OPTION VALUE=141>Netherlands</OPTION><OPTION VALUE=148>Netherlands Antilles</OPTION><OPTION VALUE=142>Nevis and St Kitts</OPTION><OPTION VALUE=9>New Zealand - North Island</OPTION><OPTION VALUE=9>New Zealand - South Island</OPTION><OPTION VALUE=144>Nicaragua</OPTION><OPTION VALUE=145>Nigeria</OPTION><OPTION VALUE=260>Norfolk Island                                    </OPTION><OPTION VALUE=236>Northern Mariana Islands </OPTION><OPTION VALUE=147>Norway</OPTION><OPTION VALUE=150>Oman</OPTION><OPTION VALUE=151>Pakistan</OPTION><OPTION VALUE=152>Panama</OPTION><OPTION VALUE=262>Paraguay                                          </OPTION><OPTION VALUE=153>Peru</OPTION><OPTION VALUE=154>Philippines</OPTION><OPTION VALUE=158>Poland</OPTION><OPTION VALUE=159>Portugal</OPTION><OPTION VALUE=226>Puerto Rico</OPTION><OPTION VALUE=160>Qatar</OPTION><OPTION VALUE=161>Reunion</OPTION><OPTION VALUE=162>Romania</OPTION><OPTION VALUE=163>Russia</OPTION><OPTION VALUE=171>Saint Helena </OPTION><OPTION VALUE=173>Saint Lucia  </OPTION><OPTION VALUE=166>Saudi Arabia</OPTION><OPTION VALUE=167>Senegal</OPTION><OPTION VALUE=222>Serbia and Montenegro</OPTION><OPTION VALUE=168>Seychelles</OPTION><OPTION VALUE=178>Sierra Leone </OPTION><OPTION VALUE=179>Singapore</OPTION><OPTION VALUE=182>Slovakia</OPTION><OPTION VALUE=181>Slovenia</OPTION><OPTION VALUE=165>South Africa</OPTION><OPTION VALUE=180>South Korea</OPTION><OPTION VALUE=186>Spain</OPTION><OPTION VALUE=187>Sri Lanka</OPTION><OPTION VALUE=169>St Barthelemy</OPTION><OPTION VALUE=174>St Marten</OPTION><OPTION VALUE=177>St Vince Grenadines</OPTION><OPTION VALUE=188>Sudan</OPTION><OPTION VALUE=189>Suriname</OPTION><OPTION VALUE=268>Svalbard and Jan Mayen</OPTION><OPTION VALUE=190>Swaziland</OPTION><OPTION VALUE=10>Sweden</OPTION><OPTION VALUE=192>Switzerland</OPTION><OPTION VALUE=193>Syria</OPTION><OPTION VALUE=194>Taiwan</OPTION><OPTION VALUE=196>Tanzania</OPTION><OPTION VALUE=198>Thailand</OPTION><OPTION VALUE=201>Tonga</OPTION><OPTION VALUE=202>Trinidad and Tobago </OPTION><OPTION VALUE=203>Tunisia</OPTION><OPTION VALUE=204>Turkey</OPTION><OPTION VALUE=197>Turks and Caicos Islands  </OPTION><OPTION VALUE=208>Uganda</OPTION><OPTION VALUE=207>Ukraine</OPTION><OPTION VALUE=206>United Arab Emirates</OPTION><OPTION VALUE=11>United Kingdom</OPTION><OPTION VALUE=210>Uruguay</OPTION><OPTION VALUE=235>US Virgin Islands</OPTION><OPTION VALUE=211>Uzbekistan</OPTION><OPTION VALUE=213>Vatican City State</OPTION><OPTION VALUE=214>Venezuela</OPTION><OPTION VALUE=215>Vietnam</OPTION><OPTION VALUE=218>Wallis And Futuna Islands </OPTION><OPTION VALUE=219>Western Somoa ISL</OPTION><OPTION VALUE=224>Zambia</OPTION><OPTION VALUE=225>Zimbabwe</OPTION>";
			int eqIdx = -1, endIdx = 0;
			// Each '=' starts an entry. The id runs from that '=' to the next '>', and the name
			// runs from there to the next '<'; for example "VALUE=12>Afghanistan</OPTION>" yields
			// id "12" and name "Afghanistan".
			while(true) {
				eqIdx = clstr.indexOf("=", eqIdx+1);
				if(eqIdx < 0) { break; }

				endIdx = clstr.indexOf(">", eqIdx);				
				String id="", name="";
				if(eqIdx >=0 && endIdx > eqIdx) {
					id = clstr.substring(eqIdx+1, endIdx).trim();
					eqIdx = endIdx+1;
					endIdx = clstr.indexOf("<", eqIdx);
					if(eqIdx >=0 && endIdx > eqIdx) {
						// Trimming removes the padding spaces some names carry in the literal.
						name = clstr.substring(eqIdx,endIdx).trim();
					}

					CountryID cid = new CountryID(id, name);				
					ctrs.add(cid);
					// Matching is by prefix and checks every entry, so the last name that starts
					// with the saved text wins. If none matches, selObj stays null and the combo
					// box starts with nothing selected.
					if(name.startsWith(selCountry)) {
						selObj = cid;
					}
				}
			}
			
			GridBagConstraints l = new GridBagConstraints();
			l.gridx = 0; l.gridy = 0;
			l.fill = GridBagConstraints.NONE;
			l.anchor = GridBagConstraints.EAST;
			l.weightx = 0;
			l.insets = new Insets(1, 1, 1, 1);
			
			GridBagConstraints r = new GridBagConstraints();
			r.gridx = 1; r.gridy = 0;
			r.fill = GridBagConstraints.NONE;
			r.anchor = GridBagConstraints.WEST;
			r.weightx = 1;
			r.insets = l.insets;						
			
			country = new JComboBox(ctrs.toArray());
			country.setSelectedItem(selObj);
			r.gridy = ++l.gridy;
			p.add(new JLabel(CPMessages.getString("Country")+":"), l);
			p.add(country, r);

			findByCountry.setMnemonic(CPMessages.getButtonMnemonic("Find"));
			findByCountry.setMinimumSize(findByCountry.getPreferredSize());
			r.gridy = ++l.gridy;
			p.add(findByCountry, r);
			findByCountry.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					CountryID cid = (CountryID)country.getSelectedItem();
					String cc = cid.id;
										
					// The chosen name is saved as the preferred country before the id check, so it
					// becomes the preselection the next time the tab is built.
					CachePrinterGUI.userPrefs.put("country", cid.name);
					if(cc.length() <= 0) { 
						JOptionPane.showMessageDialog(FindCacheDialog.this, CPMessages.getString("EnterKeyword"), CPMessages.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					cacheList = CacheList.createByCountry(cc);
					findCaches(true);
				}				
			});
			
			return p;
		}
		
		/**
		 * Fetches one page from cacheList, showing the glass pane and a wait cursor until it is
		 * done. With firstPage true, allCaches is replaced; otherwise the page is appended.
		 * Returns whether cacheList reports more pages, and enables the next-page button to match.
		 */
		private boolean findCaches(boolean firstPage) {			
			getRootPane().getGlassPane().setVisible(true);
			Cursor cursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
			((PCTableModel)cachesTable.getModel()).sortByColumn(-1);
			LinkedList<Geocache> l = cacheList.getNextCaches();			
			addAll(l, firstPage);
			
			setCursor(cursor);
			getRootPane().getGlassPane().setVisible(false);
			cachesTable.grabFocus();
			// If no valid row is selected after loading, row 0 is selected.
			if(cachesTable.getSelectedRow() < 0 || cachesTable.getSelectedRow() > cachesTable.getRowCount()-1) {
				cachesTable.getSelectionModel().setSelectionInterval(0, 0);
			}
			nextPage.setEnabled(cacheList.hasNext());			
			return cacheList.hasNext();
		}
		
		/**
		 * Defines twelve columns whose order must match the branch order in getColumnStringFor.
		 * Widths are set for the first eleven, and the WPT column keeps the default width.
		 */
		private void createCacheTableColumns() {
			cachesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			PCTableModelFindDialog tm = (PCTableModelFindDialog)cachesTable.getModel(); DefaultTableColumnModel cm = (DefaultTableColumnModel)cachesTable.getColumnModel();
			
			tm.addColumn(CPMessages.getString("Km"));	//1
			tm.addColumn(CPMessages.getString("Direction")); //2
			tm.addColumn(CPMessages.getString("Name")); 	//3
			tm.addColumn(CPMessages.getString("Type"));		//4
			tm.addColumn(CPMessages.getString("Size"));		//5
			tm.addColumn(CPMessages.getString("Difficulty"));
			tm.addColumn(CPMessages.getString("Terrain"));
			tm.addColumn(CPMessages.getString("Owner"));	//8
			tm.addColumn(CPMessages.getString("Hidden"));	//9
			tm.addColumn(CPMessages.getString("LastFound"));	//10
			tm.addColumn(CPMessages.getString("Country"));		//11
			tm.addColumn(CPMessages.getString("WPT"));
			
			cm.getColumn(0).setPreferredWidth(40);
			cm.getColumn(1).setPreferredWidth(35);
			cm.getColumn(2).setPreferredWidth(180);
			cm.getColumn(3).setPreferredWidth(70);
			cm.getColumn(4).setPreferredWidth(55);
			cm.getColumn(5).setPreferredWidth(30);
			cm.getColumn(6).setPreferredWidth(30);
			cm.getColumn(7).setPreferredWidth(120);
			cm.getColumn(8).setPreferredWidth(80);
			cm.getColumn(9).setPreferredWidth(80);
			cm.getColumn(10).setPreferredWidth(70);
			
			// A single renderer instance is shared by every column.
			PCTableCellRenderer pcCellRenderer = new PCTableCellRenderer();
			for (int i=0; i < cm.getColumnCount(); i++) {
				cm.getColumn(i).setCellRenderer(pcCellRenderer);
			}
		}		
		
		/**
		 * All caches loaded for the current search, before filtering; it stays null until the
		 * first search, and filter() returns early in that case.
		 */
		LinkedList<CacheItemCached> allCaches = null;
		/**
		 * With clear true, the table model's rows are replaced; with clear false, the caches are
		 * appended. filter() always replaces.
		 */
		private void fillTable(LinkedList<CacheItemCached> caches, boolean clear) {
			PCTableModelFindDialog tm = (PCTableModelFindDialog)cachesTable.getModel();
			
			if(clear) {
				tm.setValues(caches);
			} else {
				tm.addValues(caches);
			}
		}
		/**
		 * Each Geocache is wrapped in a CacheItemCached, appended, and the full list is handed to
		 * the filter panel before the table is refiltered.
		 */
		private void addAll(LinkedList<Geocache> caches, boolean clear) {
			if(clear) {
				allCaches = new LinkedList<CacheItemCached>();
			}
			for(Geocache ci : caches) { allCaches.add(new CacheItemCached(ci)); }
			filterPanel.setGeocaches(allCaches);
			filter();			
		}
		
		/**
		 * Rebuilds the table from allCaches using the filter panel's current settings, then
		 * reselects rows whose caches were selected before. The border title shows the kept and
		 * total counts, for example "Filter (12/40)".
		 */
		public void filter() {
			if(allCaches == null) { return; }
			
			// Saves the current selection first, because fillTable replaces the rows and the old
			// row indexes would no longer apply.
			fillSelection(); 
			LinkedList<CacheItemCached> filtredCaches = new LinkedList<CacheItemCached>();			
			Iterator<CacheItemCached> i = allCaches.iterator();
			while (i.hasNext()) {
				CacheItemCached ci = i.next();
				// Each "hide" option removes a cache only when that option is on. The difficulty,
				// terrain, hidden-date, type, size and country tests must all pass.
				if ((!filterPanel.isHideMine()||(!ci.isMojaCache()))
					&&(!filterPanel.isHideFound()||(!ci.isNajdeneMnou()))
					&&(!filterPanel.isHideNotActive()||(ci.isOkVZozname()))
					&&(filterPanel.isDifficInterval(ci.getObtiaznost()))
					&&(filterPanel.isTerrainInterval(ci.getTeren()))
					&&(filterPanel.isHiddenOk(ci.getZalozena()))
					&&(filterPanel.getTypeFilter().matchesFilter(ci))
					&&(filterPanel.getSizeFilter().matchesFilter(ci))
					&&(filterPanel.getCountryFilter().matchesFilter(ci))
				) {
					filtredCaches.add(ci);
				}					
			}
			fillTable(filtredCaches, true);
			DefaultListSelectionModel selModel = (DefaultListSelectionModel)cachesTable.getSelectionModel();
			selModel.clearSelection();
			PCTableModelFindDialog tm = (PCTableModelFindDialog)cachesTable.getModel(); 
			for(int row=0; row<tm.getRowCount(); row++) {
				// contains uses CacheItemCached equality. The same objects from allCaches are
				// reused on every filter run, so previously chosen caches are found again.
				if(selectedCaches.contains(tm.getCacheAtRow(row))) { 
					selModel.addSelectionInterval(row, row);
				}
			}
			// When none of the earlier choices survives the filter, row 0 is selected.
			if(cachesTable.getRowCount() > 0 && cachesTable.getSelectedRow() < 0) {
				cachesTable.getSelectionModel().setSelectionInterval(0, 0);
			}
			filterPanelBorder.setTitle(CPMessages.getString("Filter")+ " ("+filtredCaches.size()+"/"+allCaches.size()+")");
			filterPanel.invalidate(); filterPanel.repaint();							
		}
		

	/**
	 * Read-only table model that turns each cache into the column values defined in
	 * createCacheTableColumns.
	 */
	static class PCTableModelFindDialog extends PCTableModel {
		private static final long serialVersionUID = 1L;
		
		public boolean isCellEditable(int i, int j) {
			return false;
		}
		
		/**
		 * Each branch compares col with 0 and then decrements it, so the n-th branch handles
		 * original column n; for example col 2 fails twice and matches the name branch. The name
		 * is prefixed with "<html>", and " Cache" is removed from the type text.
		 */
		public String getColumnStringFor(CacheItemCached ci, int col) {
			String o = null;
			
			if(col-- == 0)			{ o = ""+new Float(ci.getVzdialenostKM()); }
			else if(col-- == 0) 	{ o = ci.getSmerTxt(); }
			else if(col-- == 0)		{	if(ci.getMenoListTxt()==null) { o=""; } else { o="<html>"; o += ci.getMenoListTxt(); }}			
			else if(col-- == 0) 	{ o = (""+ci.getTypTxt()).replaceAll(" Cache", ""); } 
			else if(col-- == 0) 	{ o = ""+ci.getVelkostTxt(); } 
			else if(col-- == 0) 	{ o = ""+ci.getObtiaznost(); }
			else if(col-- == 0) 	{ o = ""+ci.getTeren(); }
			else if(col-- == 0) 	{ o = ci.getAutorTxt(); }
			else if(col-- == 0) 	{ o = ci.getZalozenaTxt(); }
			else if(col-- == 0) 	{ o = ci.getNaposledyTxt(); }
			else if(col-- == 0) 	{ o = ci.getKrajinaAStatTxt(); }
			else if(col-- == 0)		{	o = ci.getWptTxt(); } 
			
			return o;
		}
		
		/**
		 * Column 0 (distance) returns a Float and column 8 returns the raw getZalozena value.
		 * Every other column returns the text from getColumnStringFor.
		 */
		public Object getColumnValueFor(CacheItemCached ci, int col) {		
			if(col == 0)			{ return new Float(ci.getVzdialenostKM()); }
			else if(col == 8)	{ return ci.getZalozena(); }
			else { return getColumnStringFor(ci, col); }
			 
		}
		
	}
	
	/**
	 * Shared by every dialog instance. In the masks, 'U' takes one upper-case letter, '#' takes a
	 * digit, and the doubled quote is a literal apostrophe.
	 */
	public static MaskFormatter latMask, longtMask;
	static {
		// A ParseException is ignored, which would leave the masks null.
		try {
			latMask = new MaskFormatter("U ##\u00B0 ##.###''");
			longtMask = new MaskFormatter("U ###\u00B0 ##.###''");
			
		} catch (ParseException pe) {
		}
	}
}
