/*
 * Builds the output panel: a tabbed view of the chosen caches, the output settings, an HTML
 * preview and an editable HTML source, plus the actions that generate, save, preview and export
 * that cache list. The cache list held by outputCachesPanel is the input to every action.
 * loadCaches first fetches and parses each cache not yet marked as parsed, and when it finishes it
 * enables generation, which in turn enables the five export actions. The generated HTML lives in
 * outputText, which the source editor, the preview tab, saving and the browser view all share. The
 * file pickers and export dialogs are modal, and each kind of file remembers its last folder in
 * user preferences.
 */
package sk.selvanor.cacheprinter.output;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;

import sk.selvanor.cacheprinter.CPAction;
import sk.selvanor.cacheprinter.CachePrinter;
import sk.selvanor.cacheprinter.CachePrinterGUI;
import sk.selvanor.cacheprinter.Icons;
import sk.selvanor.cacheprinter.exception.PremiumMemberException;
import sk.selvanor.cacheprinter.input.GeocachesListener;
import sk.selvanor.cacheprinter.input.GpxCacheItemsProvider;
import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.panel.GpxOutputPanel;
import sk.selvanor.cacheprinter.output.panel.OutputCachesPanel;
import sk.selvanor.cacheprinter.output.panel.ReadManiacOutputPanel;
import sk.selvanor.cacheprinter.output.panel.XmlOutputPanel;
import sk.selvanor.cacheprinter.parser.html.GeocacheParser;
import sk.selvanor.cacheprinter.util.CharacterHelper;
import sk.selvanor.cacheprinter.util.FrameHelper;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;
import sk.selvanor.cacheprinter.util.SwingWorker;
import sk.selvanor.cacheprinter.util.XmlHelper;
import sk.selvanor.util.xml.XmlTransformer;

/**
 * As a BorderLayout panel it keeps the tabbed pane in the center, which leaves the north edge free
 * for the progress bar that loadCaches adds while loading.
 */
public class Output extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the HTML, KML, CSV, XML and ReadManiac makers created below, so changes made in
	 * the settings tab apply to the next output or export.
	 */
	public OutputSettings outputSettings = new OutputSettings();
        
        public OutputSettings getOutputSettings() {
            return outputSettings;
        }
	
	/**
	 * Built with this panel as its owner, before any field declared below it has been set. Every
	 * action reads its cache list from here.
	 */
	public OutputCachesPanel outputCachesPanel = new OutputCachesPanel(this);
	/**
	 * Holds the current HTML, or a bracketed note with the file path when output went straight to
	 * a file. It must be set before preview and source, because their initializers further down
	 * read it.
	 */
	private String outputText = "<html><body>"+CPMessages.getString("NoOutputHtml")+"</body></html>";

        /**
         * Puts the placeholder page back and turns off saving and browser view, since both need
         * generated HTML. The generate action is left as it is; loadCaches calls this before
         * loading.
         */
        public void resetOutput() {
            this.outputText = "<html><body>"+CPMessages.getString("NoOutputHtml")+"</body></html>";
            // Setting the source text fires the document listener, which writes the same text back
            // into outputText.
            source.setText(outputText);
            actionSaveOutputHTML.setEnabled(false);
            actionOpenOutputBrowser.setEnabled(false);
        }
        
    /**
     * Replaced on each run of the generate action. The save action reads its file extension, which
     * works because save is only enabled after a generate run has assigned it.
     */
    private OutputMaker outputMaker;
    
    /**
     * Creates a new instance of Output
     */
    public Output() {
        super(new BorderLayout());
        outputMaker = null;
        // Through the setEnabled override below, this also turns off the export actions until
        // loadCaches finishes with a non-empty list. Save and browser view stay off until HTML has
        // been generated into memory.
        actionGenerateOutput.setEnabled(false);
        actionSaveOutputHTML.setEnabled(false);
        actionOpenOutputBrowser.setEnabled(false);
        add(createMainPanel(),BorderLayout.CENTER);
    }
    
    private JPanel createMainPanel() {
        JPanel mp = new JPanel(new BorderLayout());
        JTabbedPane jtp = new JTabbedPane();
	    // Kept final so the tab listener can tell by identity whether the preview tab was
	    // selected.
	    final JComponent previewTab = createPreviewTab();
        jtp.add(outputCachesPanel,CPMessages.getString("TabCaches"));
        jtp.add(new JScrollPane(outputSettings),CPMessages.getString("TabSettings"));
        jtp.add(previewTab,CPMessages.getString("TabPreview"));
        jtp.add(createSourceTab(),CPMessages.getString("TabSource"));
        // The preview is refilled only when its tab is selected, using the current outputText, so
        // edits made in the source tab appear on the next visit. The work is queued on the event
        // thread and runs under a wait cursor.
        jtp.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent event) {
                    if (jtp.getSelectedComponent() == previewTab) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
	                            CachePrinter.getGUI().setWaitCursor();
                                    preview.setText(outputText);
                                    preview.setCaretPosition(0);
	                            CachePrinter.getGUI().setNormalCursor();
                            }
                        });
                    }
                }
            });
        mp.add(jtp,BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The button panel is shown only when the generate icon is missing; otherwise the buttons
        // are built but never added to the layout.
        if (Icons.getInstance().GENERATE == null) {
            mp.add(buttonPanel, BorderLayout.NORTH);
        }
        JButton generateButton = new JButton(actionGenerateOutput);
        JButton saveButton = new JButton(actionSaveOutputHTML);
        JButton openBrowserButton = new JButton(actionOpenOutputBrowser);
        JButton exportGPX = new JButton(actionExportGPX);
        
        // Each mnemonic is the first letter of the button text, so every action text must be
        // non-empty or charAt throws.
        generateButton.setMnemonic(generateButton.getText().charAt(0));
        saveButton.setMnemonic(saveButton.getText().charAt(0));
        openBrowserButton.setMnemonic(openBrowserButton.getText().charAt(0));
        exportGPX.setMnemonic(exportGPX.getText().charAt(0));
        buttonPanel.add(generateButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(openBrowserButton);
        buttonPanel.add(exportGPX);
        
        // Hidden when the GUI reports that it cannot open a browser; the browser action's
        // isEnabled applies the same check.
        openBrowserButton.setVisible(CachePrinterGUI.canOpenBrowser());
        
        return mp;
    }
    
    /**
     * Wraps the single extension in an array for the multi-extension picker.
     */
    public File vyberSuborNaUlozenie(String extension, String regKey) throws IOException {
        return vyberSuborNaUlozenie(new String[] { extension }, regKey);
    }
    
    /**
     * Shows a save dialog and returns the chosen file, created if it did not exist, or null if the
     * dialog was cancelled or an overwrite was declined. The last extension in the array is the
     * default: it is preselected, and it is appended to a name that has no dot. The array must not
     * be empty.
     */
    public File vyberSuborNaUlozenie(String[] extensions, String regKey) throws IOException {
        // Starts in the folder last stored under regKey; without one, the preferences lookup
        // yields null and the chooser opens in its default folder.
        JFileChooser jfc = new JFileChooser(CachePrinterGUI.userPrefs.get(regKey, null));
        // Each call adds the filter to the chooser and makes it the current one, so the filter for
        // the last extension ends up selected.
        for (String extension : extensions) {
            jfc.setFileFilter(new MyFileFilter(extension));
        }
        // A name approved unchanged stays "*.ext", which already contains a dot; the ReadManiac
        // export skips names that begin with "*".
        jfc.setSelectedFile(new File("*."+extensions[extensions.length-1]));
        int result = jfc.showSaveDialog(this);
        File f = jfc.getSelectedFile();
        if (result==JFileChooser.APPROVE_OPTION && jfc!=null) {
            // prilep k souboru priponu
            String fname = f.getName();
            // A trailing dot is dropped before the dot test. For example, "trip." becomes "trip"
            // and then "trip.gpx" when gpx is last, while "trip.v2" is kept as it is.
            if (fname.endsWith(".")) fname = fname.replaceAll("\\.$","");
            if (!fname.contains(".")) {
                fname += "."+extensions[extensions.length-1];
                f = new File(f.getParent(),fname);
            }
            // Declining the overwrite question returns null. A new file is created here, so
            // callers can treat a non-null file that exists as approved.
            if (f.exists()) {
                if (JOptionPane.showConfirmDialog(CachePrinter.getGUI().getContentPane(), CPMessages.getString("FileExistsOverwrite", f.getName()), CPMessages.getString("FileExistsWT")+"...", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
                    return null;
                }
            } else {
                // A failure to create the file surfaces as an IOException to the calling action.
                f.createNewFile();
            }
            File dir = f.getParentFile();
            // The folder is stored only after approval, so the next dialog for the same key opens
            // there.
            if (dir!=null) CachePrinterGUI.userPrefs.put(regKey, dir.getAbsolutePath());
        }
        // A dialog that was not approved returns null.
        return result==JFileChooser.APPROVE_OPTION ? f : null;
    }
    
    /**
     * Wraps the single extension in an array for the multi-extension open picker.
     */
    public File vyberSuborNaOtvorenie(String extension, String regKey) throws IOException {
        return vyberSuborNaOtvorenie(new String[] { extension }, regKey);
    }
    
    /**
     * Same setup as the save picker but with an open dialog. Nothing is created and there is no
     * overwrite check, so callers test exists() themselves.
     */
    public File vyberSuborNaOtvorenie(String[] extensions, String regKey) throws IOException {
        JFileChooser jfc = new JFileChooser(CachePrinterGUI.userPrefs.get(regKey, null));
        for (String extension : extensions) {
            jfc.setFileFilter(new MyFileFilter(extension));
        }
        jfc.setSelectedFile(new File("*."+extensions[extensions.length-1]));
        int result = jfc.showOpenDialog(this);
        File f = jfc.getSelectedFile();
        // The folder is remembered only on approval. A dialog that was not approved returns null.
        if (result==JFileChooser.APPROVE_OPTION && jfc!=null) {
            File dir = f.getParentFile();
            if (dir!=null) CachePrinterGUI.userPrefs.put(regKey, dir.getAbsolutePath());
        }
        return result==JFileChooser.APPROVE_OPTION ? f : null;
    }
    
    /**
     * Generates HTML for the current cache list, either into memory for the preview and source
     * tabs or, above the size limit, straight into a file chosen by the user.
     */
    public final CPAction actionGenerateOutput = 
        new CPAction("MakeOutput",Icons.getInstance().GENERATE) {
        
        private static final long serialVersionUID = 1L;
        
        // Enabling or disabling generation does the same to the five export actions. The save-as,
        // new and open actions are not tied to it.
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            actionExportGPX.setEnabled(enabled);
            actionExportKML.setEnabled(enabled);
            actionExportXML.setEnabled(enabled);
	        actionExportCSV.setEnabled(enabled);
            actionExportReadManiac.setEnabled(enabled);
        }
        
        public void actionPerformed(ActionEvent ae) {
            // A new maker per run picks up the current cache list and settings; it is stored so
            // that the save action can ask for its extension.
            outputMaker = new OutputMakerHtml(outputCachesPanel.getCaches(),outputSettings);
            File f = null;
            // Above the limit the user must confirm and pick a file; saying no or cancelling the
            // picker aborts the run.
            if (outputCachesPanel.getCachesCount() > CachePrinter.MAX_CACHES_TO_STRING) {
                String msg = CPMessages.getString("TooManyCaches", String.valueOf(CachePrinter.MAX_CACHES_TO_STRING));
                if (JOptionPane.showInternalConfirmDialog(CachePrinter.getGUI().getContentPane(), msg, CPMessages.getString("MakingOutput")+"...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION) return;
                try {
                    // If the picker throws, the error is shown and f stays null, so the output is
                    // still generated, but into memory.
                    f = vyberSuborNaUlozenie(outputMaker.getFileExtension(), "DirOutputHtml");
                    if (f==null) return;
                } catch (IOException ioe) {
                    JOptionPane.showInternalMessageDialog(Output.this,
                            CPMessages.getString("Error004")+":\n"+ioe.getMessage(),
                            CPMessages.getString("Error"),
                            JOptionPane.ERROR_MESSAGE
                            );
                }
            }
            CachePrinter.getGUI().setWaitCursor();
            Writer w = null;
            // A file gets a UTF-8 writer; otherwise a StringWriter collects the HTML for
            // outputText.
            try {
            	if (f!=null) 
            		w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF-8"));
            	else
            		w = new StringWriter();
                outputMaker.generate(w);
                // For a file, outputText gets only a bracketed note with the path, not the HTML
                // itself.
                if (f!=null) { w.close(); outputText = "["+CPMessages.getString("OutputSavedToFile")+" "+f.getAbsolutePath()+"]"; }
                else outputText = w.toString();
            } catch (Exception e) {
            	// The wait cursor is lifted while the error dialog is up and set again so that the
            	// common cleanup below can restore it.
            	CachePrinter.getGUI().setNormalCursor();
                JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                        e.getMessage(),
                        CPMessages.getString("Error002"),
                        JOptionPane.ERROR_MESSAGE
                );
                CachePrinter.getGUI().setWaitCursor();
            } finally {
	            // uzatvor subor
	            try {
	            	// This runs after a failure too; for a file the writer may already be closed,
	            	// and any error from closing is ignored.
	            	if (w!=null) w.close();
	            } catch (Exception e) {
	            }
            }
            // Save and browser view are turned on only when the HTML is in memory, because after a
            // file run outputText holds only the note.
            actionSaveOutputHTML.setEnabled(f==null);
            actionOpenOutputBrowser.setEnabled(f==null);
            // Shows the new output in the source tab; when generation failed, the previous
            // outputText is shown again.
            source.setText(outputText);
            source.setCaretPosition(0);
            CachePrinter.getGUI().setNormalCursor();
        }
        
    };
    
    /**
     * Saves the in-memory HTML, including any edits made in the source tab, to a file chosen by
     * the user.
     */
    public final CPAction actionSaveOutputHTML =
        new CPAction("SaveHTML",Icons.getInstance().SAVE) {
        
        private static final long serialVersionUID = 1L;
        
        public void actionPerformed(ActionEvent ae) {
            try {
                File f = vyberSuborNaUlozenie(outputMaker.getFileExtension(), "DirOutputHtml");
                // The picker returns null when the dialog was cancelled; an approved file is
                // created or already present.
                if (f!=null && f.exists()) {
                    // The first title element gets the file name without its last extension, for
                    // example "a.b.html" gives the title "a.b". The pattern does not cross line
                    // breaks, so a title split over lines is left as it is.
                    String outputTextToSave = outputText.replaceFirst("<title>.*?</title>", "<title>"+f.getName().replaceAll("\\.[^\\.]*?$","")+"</title>");
                    // Written as UTF-8 by writeOutput.
                    writeOutput(f,new StringReader(outputTextToSave));
                }
            } catch (IOException ioe) {
                JOptionPane.showInternalMessageDialog(Output.this,
                        CPMessages.getString("Error004")+":\n"+ioe.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                        );
            }
        }
        
    };
    
    /**
     * Writes outputText to a temporary HTML file and asks the GUI to open it in the window named
     * cp_preview.
     */
    public final CPAction actionOpenOutputBrowser =
        new CPAction("OpenInBrowser",Icons.getInstance().OPEN_BROWSER) {
        
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent ae) {
            try {
                // The temporary file is removed when the JVM exits, so the browser can still read
                // it while the program runs.
                File f = File.createTempFile("cchprt", ".html");
                f.deleteOnExit();
                writeOutput(f,new StringReader(outputText));
                CachePrinter.getGUI().openURL(f.toURL().toString(),"cp_preview",true);   
            } catch (Exception e) {
                JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                        CPMessages.getString("Error001") + ":\n" + e.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                        );
                e.printStackTrace();
            }
        }
		
	// Combines the browser check with the normal enabled flag, so the action never reports enabled
	// where no browser can be opened.
	public boolean isEnabled() {
            return CachePrinterGUI.canOpenBrowser() && super.isEnabled();
	}
        
    };
    
    public final CPAction actionExportGPX =
        new CPAction("ExportGPX",Icons.getInstance().GPSR) {

        private static final long serialVersionUID = 1L;
        
        // One panel is kept for the lifetime of the action and put into each new dialog, so its
        // choices carry over between exports.
        private GpxOutputPanel gpxOutputPanel = new GpxOutputPanel();
		
        // Builds the GPX document from the current cache list with the options in that panel.
        public Document getGPXDocument() {
			GpxMaker gpxMaker = new GpxMaker(outputCachesPanel.getCaches(),gpxOutputPanel);
            return gpxMaker.createXML();
        }
        
        public void saveGPX(File f) throws Exception {
            // Writes nothing when the file is null or missing, which matches the picker's null
            // result for a cancelled dialog.
            if (f!=null && f.exists()) XmlHelper.writeDOM(getGPXDocument(), f, "UTF-8", null, true, true);
        }
        
        // Modal dialog with the GPX options and the Save, Open and Cancel buttons.
        class GPXDialog extends JDialog {
            
            private static final long serialVersionUID = 1L;
            
            public GPXDialog(Frame frame){
                super(frame, CPMessages.getString("ExportGPXWT"), true);
                
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                
                // The buttons are instance fields, so their initializers have already run when
                // this constructor body reads their actions.
                saveGPX.setMnemonic(((CPAction)saveGPX.getAction()).getMnemonic());
                openGPX.setMnemonic(((CPAction)openGPX.getAction()).getMnemonic());
                btnCancel.setMnemonic(((CPAction)btnCancel.getAction()).getMnemonic());
                
                addComponents();
                pack();
                setLocationRelativeTo(frame);
            }
            
            private void addComponents() {
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(gpxOutputPanel,BorderLayout.CENTER);
                JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                south.add(saveGPX);
                // The Open button is added only when the GUI can open GPX files.
                if (CachePrinterGUI.canOpenGPX()) south.add(openGPX);
                south.add(btnCancel);
                getContentPane().add(south,BorderLayout.SOUTH);
                getRootPane().setDefaultButton(saveGPX);
            }
            
            public void close(){
                setVisible(false);
                dispose();
            }
            
            JButton saveGPX = new JButton(new CPAction("Save",Icons.getInstance().SAVE) {
                
                private static final long serialVersionUID = 1L;
                
                // The dialog is closed before the file picker appears; any error is reported in
                // the main content pane.
                public void actionPerformed(ActionEvent ae) {
                    close();
                    try {
                        File f = vyberSuborNaUlozenie("gpx", "DirExportGpx");
                        if (f!=null && f.exists()) {
                            saveGPX(f);
                        }
                    } catch (Exception e) {
                        JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                                CPMessages.getString("Error003")+":\n"+e.getMessage(),
                                CPMessages.getString("Error"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            });

            JButton openGPX = new JButton(new CPAction("Open",Icons.getInstance().GPSR) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    close();
                    try {
                        // Writes the GPX to one temporary file, copies it to a second one, deletes
                        // the first and opens the copy with the platform's handler. Both files are
                        // also marked for deletion on exit.
                        File tempGpx = File.createTempFile("cchprt", ".gpx");
                        tempGpx.deleteOnExit();
                        saveGPX(tempGpx);

                        File gpxCopy = File.createTempFile("cchprt", ".gpx");
                        gpxCopy.deleteOnExit();
                        OutputStream os = new FileOutputStream(gpxCopy);
                        InputStream is = new FileInputStream(tempGpx);
                        byte[] buf = new byte[1024];
                        // Copies while the input reports available bytes, writing only the count
                        // actually read.
                        while (is.available() > 0) {
                            int nr = is.read(buf);
                            os.write(buf,0,nr);
                        }
                        os.close(); is.close(); tempGpx.delete();
                        CachePrinter.getGUI().openDocument(gpxCopy.getAbsolutePath());
                    } catch (Exception e) {
                        JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                                CPMessages.getString("Error005")+":\n"+e.getMessage(),
                                CPMessages.getString("Error"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            });
            
            JButton btnCancel = new JButton(new CPAction("Cancel",Icons.getInstance().CANCEL) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    close();
                }
                
            });
            
        }
        

        // When the GUI has no frame, a temporary visible frame is made to own the modal dialog.
        public void actionPerformed(ActionEvent ae) {
            Frame pf = FrameHelper.findParentFrame(outputCachesPanel);
            Frame fex = null;
            if (CachePrinter.getGUI().getFrame()==null) {
                fex = new JFrame(CPMessages.getString("ExportGPXWT")+"...");
                fex.setLocationRelativeTo(pf);
                fex.setVisible(true);
                pf = fex;
            }
            GPXDialog gpxDialog = new GPXDialog(pf);
            // setVisible blocks until the modal dialog closes, so the temporary frame is disposed
            // only after the user is done.
            gpxDialog.setVisible(true);
            if (fex!=null) {
                fex.setVisible(false);
                fex.dispose();
            }
        }
        
    };

    public final CPAction actionExportKML =
        new CPAction("ExportKML",Icons.getInstance().KML_ICON) {

        private static final long serialVersionUID = 1L;
        
        // Uses the same temporary frame as the GPX export, although only the file picker and error
        // dialog appear while it is shown.
        public void actionPerformed(ActionEvent ae) {
            Frame pf = FrameHelper.findParentFrame(outputCachesPanel);
            Frame fex = null;
            if (CachePrinter.getGUI().getFrame()==null) {
                fex = new JFrame(CPMessages.getString("ExportKMLWT")+"...");
                fex.setLocationRelativeTo(pf);
                fex.setVisible(true);
                pf = fex;
            }
            try {
                File f = vyberSuborNaUlozenie("kml", "DirExportKml");
                if (f!=null && f.exists()) {
                  OutputMakerKml om = new OutputMakerKml(outputCachesPanel.getCaches(),outputSettings);
                  // FileWriter uses the platform default encoding, unlike the UTF-8 writers used
                  // for HTML and XML.
                  om.generate(new FileWriter(f));
                }
            } catch (Exception e) {
                JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                        CPMessages.getString("Error006")+":\n"+e.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
            if (fex!=null) {
            	fex.setVisible(false);
            	fex.dispose();
            }
        }
        
    };
    
    public final CPAction actionExportCSV =
        new CPAction("Output.CSV.Action.Text",Icons.getInstance().CSV_ICON) {

        private static final long serialVersionUID = 1L;
        
        // Same flow as the KML export, with the CSV maker and its own preference key for the
        // folder.
        public void actionPerformed(ActionEvent ae) {
            Frame pf = FrameHelper.findParentFrame(outputCachesPanel);
            Frame fex = null;
            if (CachePrinter.getGUI().getFrame()==null) {
                fex = new JFrame(CPMessages.getString("Output.CSV.Action.WindowTitle")+"...");
                fex.setLocationRelativeTo(pf);
                fex.setVisible(true);
                pf = fex;
            }
            try {
                File f = vyberSuborNaUlozenie("csv", "DirExportCsv");
                if (f!=null && f.exists()) {
                  OutputMakerCsv om = new OutputMakerCsv(outputCachesPanel.getCaches(),outputSettings);
                  om.generate(new FileWriter(f));
                }
            } catch (Exception e) {
                JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                        CPMessages.getString("Output.CSV.Error")+":\n"+e.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
            if (fex!=null) {
            	fex.setVisible(false);
            	fex.dispose();
            }
        }
        
    };
    
    public final CPAction actionExportXML =
        new CPAction("ExportXML",Icons.getInstance().XML_ICON) {

        private static final long serialVersionUID = 1L;
        
        // Modal dialog with the XML options: transformation with an XSL file, use of the output
        // settings, own logs, and zip or gzip compression.
        class XmlDialog extends JDialog {
            
            private static final long serialVersionUID = 1L;
            
            private XmlOutputPanel xmlOutputPanel = new XmlOutputPanel();
            
            public XmlDialog(Frame frame){
                super(frame, CPMessages.getString("ExportXMLWT"), true);
                
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                
                saveXml.setMnemonic(((CPAction)saveXml.getAction()).getMnemonic());
                btnCancel.setMnemonic(((CPAction)btnCancel.getAction()).getMnemonic());
                
                addComponents();
                pack();
                setLocationRelativeTo(frame);
            }
            
            private void addComponents() {
                getContentPane().setLayout(new BorderLayout());
                
                getContentPane().add(xmlOutputPanel,BorderLayout.CENTER);

                JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                
                south.add(saveXml);
                south.add(btnCancel);
                getRootPane().setDefaultButton(saveXml);
                
                getContentPane().add(south,BorderLayout.SOUTH);
            }
            
            public void close(){
                setVisible(false);
                dispose();
            }
            
            JButton saveXml = new JButton(new CPAction("Save",Icons.getInstance().SAVE) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    // When a transformation is requested, running as an applet or having no XSL
                    // file stops the save before close(), so the dialog stays open for correction.
                    if (xmlOutputPanel.isTransformovat()) {
                        if (CachePrinter.getGUI().getApplet()!=null) {
                            JOptionPane.showMessageDialog(
                                    XmlDialog.this,
                                    CPMessages.getString("RunAsStandalone"),
                                    CPMessages.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE
                                    );
                            return;
                        }
                        if (xmlOutputPanel.getXslFile() == null) {
                            JOptionPane.showMessageDialog(
                                    XmlDialog.this,
                                    CPMessages.getString("NoXslFileSpecified"),
                                    CPMessages.getString("Error"),
                                    JOptionPane.ERROR_MESSAGE
                                    );
                            return;
                        }
                    }
                    close();
                    try {
                        // The suggested extension from the panel becomes the picker's default
                        // extension.
                        File f = vyberSuborNaUlozenie(xmlOutputPanel.getSuggestedExtension(),"DirExportXml");
                        if (f!=null && f.exists()) {
                            // The suffix has no leading dot, so the temporary name ends in "xml"
                            // without a separator.
                            File tempf = File.createTempFile("cpxml","xml");
                            tempf.deleteOnExit();

                            OutputMakerXml omx = new OutputMakerXml(outputCachesPanel.getCaches(),outputSettings);
                            // The two panel flags decide whether the output settings and
                            // always-own-logs are applied to the XML.
                            omx.setUseOutputSettings(xmlOutputPanel.isPouzitNastaveniaVystupu());
                            omx.setAllwaysMyLogs(xmlOutputPanel.isVzdyMojeLogy());
                            omx.generate(new OutputStreamWriter(new FileOutputStream(tempf),"UTF-8"));
                            
                            // The transformation works on the temporary file, and whatever it
                            // leaves there is what gets copied to the destination below.
                            if (xmlOutputPanel.isTransformovat()) {
                                XmlTransformer xt = new XmlTransformer();
                                xt.transform(tempf, xmlOutputPanel.getXslFile());
                            }

                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempf));
                            OutputStream outs = new FileOutputStream(f);

                            // Zip wins over gzip when both are set. The zip entry is compressed at
                            // level 9.
                            if (xmlOutputPanel.isKomZip()) {
                                ZipOutputStream zouts = new ZipOutputStream(outs);
                                zouts.setLevel(9);
                                // The entry name replaces everything from the first dot of the
                                // destination name, for example "caches.v2.zip" becomes "caches."
                                // plus the uncompressed suggested extension.
                                zouts.putNextEntry(new ZipEntry(f.getName().replaceAll("\\..*$", "."+xmlOutputPanel.getSuggestedExtension(true))));
                                outs = zouts;
                            } else if (xmlOutputPanel.isKomGzip()) {
                                outs = new GZIPOutputStream(outs);
                            }
                            XmlTransformer.copyStream(bis, new BufferedOutputStream(outs));
                        }
                    } catch (Exception e) {
                        JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                                CPMessages.getString("Error007")+":\n"+e.getMessage(),
                                CPMessages.getString("Error"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                    
                }
            });

            JButton btnCancel = new JButton(new CPAction("Cancel",Icons.getInstance().CANCEL) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    close();
                }
                
            });
            
        }
        

        public void actionPerformed(ActionEvent ae) {
            Frame pf = FrameHelper.findParentFrame(outputCachesPanel);
            Frame fex = null;
            if (CachePrinter.getGUI().getFrame()==null) {
                // Same temporary-frame pattern as the GPX export, with the GPX window title.
                fex = new JFrame(CPMessages.getString("ExportGPXWT")+"...");
                fex.setLocationRelativeTo(pf);
                fex.setVisible(true);
                pf = fex;
            }
            XmlDialog xmlDialog = new XmlDialog(pf);
            xmlDialog.setVisible(true);
            if (fex!=null) {
            	fex.setVisible(false);
            	fex.dispose();
            }
        }
        
    };

    public final CPAction actionExportReadManiac =
        new CPAction("ExportReadManiac",Icons.getInstance().READ_MANIAC_ICON) {

        private static final long serialVersionUID = 1L;
        
        // Modal dialog that writes one text file per cache into a zip archive for ReadManiac.
        class ReadManiacDialog extends JDialog {
            
            private static final long serialVersionUID = 1L;
            
            private ReadManiacOutputPanel readManiacOutputPanel = new ReadManiacOutputPanel();
            
            public ReadManiacDialog(Frame frame){
                super(frame, CPMessages.getButtonString("ExportReadManiac"), true);
                
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                
                saveReadManiac.setMnemonic(((CPAction)saveReadManiac.getAction()).getMnemonic());
                btnCancel.setMnemonic(((CPAction)btnCancel.getAction()).getMnemonic());
                
                addComponents();
                pack();
                setLocationRelativeTo(frame);
            }
            
            private void addComponents() {
                getContentPane().setLayout(new BorderLayout());
                
                getContentPane().add(readManiacOutputPanel,BorderLayout.CENTER);

                JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                
                south.add(saveReadManiac);
                south.add(btnCancel);
                getRootPane().setDefaultButton(saveReadManiac);
                
                getContentPane().add(south,BorderLayout.SOUTH);
            }
            
            public void close(){
                setVisible(false);
                dispose();
            }
            
            /**
             * Adds one zip entry per cache under prefix, in list order. The four flags select
             * which parts of each cache the maker writes: info, description, hints and logs.
             */
            private void saveDir(ZipOutputStream zouts, OutputMakerReadManiac omrm, String prefix, boolean info, boolean desc, boolean hints, boolean logs, boolean useISO8859_2) throws Exception {
                Iterator<CacheItemCached> i = outputCachesPanel.getCaches().iterator();
                while (i.hasNext()) {
                    CacheItemCached cic = i.next();
                    // The list name is passed through precDiaktitiku, its HTML entities are
                    // converted and spaces become hyphens, for example "Old Mill" becomes
                    // "Old-Mill".
                    String name = cic.getMenoListTxt();
                    name = CharacterHelper.precDiaktitiku(name);
                    name = CharacterHelper.convertHTMLEntities(name);
                    name = name.replaceAll(" ","-");
                    // The entry name is prefix, waypoint, underscore and the cleaned name. Two
                    // caches that give the same name would make ZipOutputStream throw for a
                    // duplicate entry.
                    zouts.putNextEntry(new ZipEntry(prefix+cic.getWptTxt()+"_"+name+".txt"));
                    omrm.setCache(cic);
                    String encoding = "UTF-8";
                    if (useISO8859_2) encoding = "ISO8859_2";
                    // The writer is flushed but not closed, because closing it would close the
                    // shared zip stream before the remaining entries are written.
                    Writer w = new OutputStreamWriter(zouts, encoding);
                    omrm.generate(w, info, desc, hints, logs);
                    w.flush();
                    zouts.closeEntry();
                }
            }
            
            JButton saveReadManiac = new JButton(new CPAction("Save",Icons.getInstance().SAVE) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    close();
                    try {
                        // Read before the picker appears; with it set, every entry is written in
                        // ISO8859_2 instead of UTF-8.
                        boolean useISO8859_2 = readManiacOutputPanel.isPouzitKodovanieISO2();
                        File f = vyberSuborNaUlozenie(readManiacOutputPanel.getSuggestedExtension(),"DirExportRM");
                        // A name starting with "*" is the picker's untouched placeholder and is
                        // skipped.
                        if (f!=null && !f.getName().startsWith("*")) {
                            if (!f.exists()) f.createNewFile();

                            OutputMakerReadManiac omrm = new OutputMakerReadManiac(outputCachesPanel.getCaches(),outputSettings);
                            omrm.setUseOutputSettings(readManiacOutputPanel.isPouzitNastaveniaVystupu());
                            ZipOutputStream zouts = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                            zouts.setLevel(9);
                            // Two folders are written: DESC with info, description and hints, and
                            // LOGS with info, hints and logs.
                            saveDir(zouts, omrm, "DESC/", true, true, true, false, useISO8859_2);
                            saveDir(zouts, omrm, "LOGS/", true, false, true, true, useISO8859_2);
                            zouts.close();
                            
                        }
                    } catch (Exception e) {
                        JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
                                CPMessages.getString("Error007")+":\n"+e.getMessage(),
                                CPMessages.getString("Error"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                    
                }
            });

            JButton btnCancel = new JButton(new CPAction("Cancel",Icons.getInstance().CANCEL) {
                
                private static final long serialVersionUID = 1L;
                
                public void actionPerformed(ActionEvent ae) {
                    close();
                }
                
            });
            
        }
        

        public void actionPerformed(ActionEvent ae) {
            Frame pf = FrameHelper.findParentFrame(outputCachesPanel);
            Frame fex = null;
            if (CachePrinter.getGUI().getFrame()==null) {
                fex = new JFrame(CPMessages.getString("ExportGPXWT")+"...");
                fex.setLocationRelativeTo(pf);
                fex.setVisible(true);
                pf = fex;
            }
            ReadManiacDialog readManiacDialog = new ReadManiacDialog(pf);
            readManiacDialog.setVisible(true);
            if (fex!=null) {
              fex.setVisible(false);
              fex.dispose();
            }
        }
        
    };    
    
    
    public final CPAction actionSaveAsGPX =
        new CPAction("File.SaveAs", Icons.getInstance().FILE_SAVE) {
        
        private static final long serialVersionUID = 1L;
        
        public void actionPerformed(ActionEvent ae) {
            try {
                // With gpx as the last extension, a name without a dot gets ".gpx".
                File f = vyberSuborNaUlozenie(new String[] { "xml", "gpx" }, "DirSaveGPX");
                if (f!=null && f.exists()) {
                    File tempf = File.createTempFile("cpsave","gpx");
                    tempf.deleteOnExit();
                    
                    OutputMakerXml omx = new OutputMakerXml(outputCachesPanel.getCaches(),outputSettings);
                    // The output settings are not applied to the saved data; it is written to a
                    // temporary file first and then copied to the chosen file.
                    omx.setUseOutputSettings(false);
                    omx.generate(new OutputStreamWriter(new FileOutputStream(tempf),"UTF-8"));
                    
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempf));
                    OutputStream outs = new FileOutputStream(f);
                    XmlTransformer.copyStream(bis, new BufferedOutputStream(outs));
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showInternalMessageDialog(
                        CachePrinter.getGUI().getContentPane(),
                        CPMessages.getString("Error007")+":\n"+e.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    
    };

    public final CPAction actionNewFile =
        new CPAction("File.New", Icons.getInstance().FILE_NEW) {
        
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent ae) {
            // Clears the cache list.
            outputCachesPanel.removeCaches();
        }

    };

    /**
     * Replaces the cache list with the caches read from a chosen GPX or XML file.
     */
    public final CPAction actionOpenGPX =
        new CPAction("File.Open", Icons.getInstance().FILE_OPEN) {
        
        private static final long serialVersionUID = 1L;
        // Collects the caches while one parse runs; it is set just before parsing and cleared
        // afterwards.
        private LinkedList<CacheItemCached> loadedCaches;
        private GeocachesListener geocachesListener = new GeocachesListener() {
        	@Override
        	public void geocache(Geocache geocache) {
				// Marking each cache as parsed makes loadCaches skip downloading its detail page.
				geocache.setWasParsed(true);
	            CacheItemCached cachedCache = new CacheItemCached(geocache);
		        // Each cache is stored and then unloaded, so only the cached wrappers stay in the
		        // list.
		        cachedCache.save();
		        cachedCache.unload();
				loadedCaches.add(cachedCache);
        	}
        };
        
        public void actionPerformed(ActionEvent ae) {
            try {
                File f = vyberSuborNaOtvorenie(new String[] { "xml", "gpx" }, "DirOpenGPX");
                if (f!=null && f.exists()) {
	                loadedCaches = new LinkedList<CacheItemCached>();
                	GpxCacheItemsProvider.parse(new FileInputStream(f), geocachesListener);
                    // The current list is removed only after parsing succeeded, so a failed parse
                    // leaves the old list in place.
                    outputCachesPanel.removeCaches();
                    outputCachesPanel.addCaches(loadedCaches);
                    loadedCaches = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showInternalMessageDialog(
                        CachePrinter.getGUI().getContentPane(),
                        CPMessages.getString("Error007")+":\n"+e.getMessage(),
                        CPMessages.getString("Error"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    
    };
    
    
    /**
     * HTML preview whose setText adjusts the markup before rendering.
     */
    JEditorPane preview = new JEditorPane("text/html",outputText) {
	    
		private static final long serialVersionUID = 1L;

		@Override
		public void setText(String text) {
			// The META_CONTENT_TYPE value is used as a regular expression, and only its first
			// match is removed.
			text = text.replaceFirst(OutputMakerHtml.META_CONTENT_TYPE, "");
			text = text.replaceAll(" align=top >"," align=center >");
			// " />" becomes " >" everywhere in the text, not only inside tags.
			text = text.replaceAll(" />", " >");
			// Any rendering error is swallowed, leaving the preview as the pane has it.
			try {
				super.setText(text);
			} catch (Throwable t) {
				// ignor any error 
			}
		}
    };
    
    /**
     * Plain-text view of outputText; edits made here become the new outputText through the
     * listener below.
     */
    JTextArea source = new JTextArea(outputText);
    
    private JComponent createPreviewTab() {
        preview.setEditable(false);
        JScrollPane jsp = new JScrollPane(preview);
        jsp.setPreferredSize(new Dimension(800,600));
        return jsp;
    }
    
    private JComponent createSourceTab() {
        source.setFont(new Font("Monospaced",source.getFont().getStyle(),12));
	// Every insert, removal or attribute change copies the whole text back into outputText, so
	// saving, the preview and the browser view see the edited HTML.
	source.getDocument().addDocumentListener(new DocumentListener() {
		public void documentUpdated() {
			outputText = source.getText();
		}
		public void changedUpdate(DocumentEvent e) { documentUpdated(); }
		public void insertUpdate(DocumentEvent e) { documentUpdated(); }
		public void removeUpdate(DocumentEvent e) { documentUpdated(); }
	});	
        JScrollPane jsp = new JScrollPane(source);
	jsp.setEnabled(false);
        return jsp;
    }
    
    /**
     * Copies the reader to the file as UTF-8 in 8000-character chunks and closes the writer. The
     * file is overwritten.
     */
    private void writeOutput(File f, Reader sourceReader) throws IOException {
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF-8"));
        BufferedReader r = new BufferedReader(sourceReader);
        char[] buffer = new char[8000];
        int nr = 0;
        while ((nr=r.read(buffer))>0) {
            w.write(buffer, 0, nr);
        }
        w.close();
    }
    
    /**
     * Appends query parameters to the cache's detail link. decrypt is always false, so the
     * parameter has an empty value; with logs and printer form, the link gets
     * "&log=y&decrypt=&pf=y", and with neither, just "&decrypt=".
     */
    public static String getURLStrforCacheDetail(Geocache ci, boolean logy, boolean pf) {
        boolean decrypt = false;
        String pfStr = ((pf)?"&pf=y":"");
        String params="";
        if (logy) params+="&log=y";
        params+="&decrypt="+((decrypt)?"y":"")+pfStr;
        return ci.getCacheDetailHref() + params;
    }
    
    /**
     * A malformed link is an IOException, so it is printed to standard error and null is returned.
     */
    public static URL getURLforCacheDetail(Geocache ci, boolean logy, boolean pf) {
        try {
            return new URL(getURLStrforCacheDetail(ci, logy, pf));
        } catch (java.io.IOException ioe) {
            System.err.println("URL Error: "+ioe.getMessage());
            return null;
        }
    }
    
    /**
     * The most recent loading worker, kept so that stopLoadingCaches can cancel it.
     */
    SwingWorker loadingWorker;
    
    /**
     * Starts a worker that walks the cache list, downloads and parses the detail page of each
     * cache not yet parsed, stores it, and shows the progress in a bar at the top of the panel.
     */
    public void loadCaches() {
        loadingWorker = new SwingWorker() {
            
            LinkedList<CacheItemCached> caches = new LinkedList<CacheItemCached>();
            
            private JProgressBar progress;
            
            public Object construct() {
                caches = outputCachesPanel.getCaches();
                // The output, the progress bar and the actions are changed on the event thread.
                try {
                    // The reset and the progress bar setup are handed to the event thread and
                    // waited for, so the bar exists before the loop reports progress. An error
                    // there aborts the worker as a RuntimeException.
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                    resetOutput();
                    // The maximum is the cache count plus one, so that the last "loaded" step can
                    // reach it.
                    progress = new JProgressBar(0,caches.size()+1);
                    progress.setBackground(Color.WHITE);
                    progress.setStringPainted(true);
                    add(progress,BorderLayout.NORTH);
                    repaint(); validate();
                    actionGenerateOutput.setEnabled(false);                
                    }});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                Iterator<CacheItemCached> i = caches.iterator();
                // ii counts caches from 1. Cancellation is checked before each cache.
                for(int ii = 1; !isCancelled() && i.hasNext(); ii++) {
                    setProgress(0,ii);
                    CacheItemCached ci = i.next();
                    // Caches already marked as parsed, such as those opened from a GPX file, are
                    // only previewed.
                    if (!ci.wasParsed()) {
                        ci.load();
                        Geocache ciMemory = ci.getItem();
                        StringBuffer page = null;
                        // The page request asks for all logs unless only the last logs are wanted,
                        // uses the printer form when selected, sends the shared cookies and takes
                        // the worker's cancel hook.
                        page = MultiPartFormOutputStream.getResultPage(
                                getURLforCacheDetail(ciMemory,!CachePrinter.getGUI().isOnlyLastLogs(),CachePrinter.getGUI().isPrinterOnly()),
                                null,
                                CachePrinter.cookies,
                                getCancelabler(), null);
                        if (!isCancelled()) {
                            try {
                                // For a premium member cache, the exception leaves ciMemory as it
                                // was loaded.
                                ciMemory = GeocacheParser.parseCache(page, ciMemory);
                            } catch (PremiumMemberException e) {
                                System.err.println("Premium member cache");
                            }
                            outputCachesPanel.repaintCachesTable();
                            setProgress(1,ii);
                            // A random pause runs between downloads but not after the last cache.
                            if (!isCancelled() && i.hasNext()) sleep();
                        }
                        // The cache is stored and unloaded even after a cancel, keeping the data
                        // it had before the request.
                        ci.setItem(ciMemory);
                        ci.save(); ci.unload(); ciMemory = null;
                    }
                    // Marks the cache as loaded, moving the bar to ii+1.
                    setProgress(1,ii);
                    outputCachesPanel.previewCache(ci);
                }
                return "Done";
            }
            
            // Removes the bar and enables generation, and with it the exports, only if the list is
            // non-empty.
            public void finished() {
                progress.setVisible(false);
                remove(progress);
                repaint(); validate();
                actionGenerateOutput.setEnabled(caches.size()>0);
            }
            
            // Waits WAIT_MIN plus a random number below WAIT_RAND ticks of 100 ms, counting down
            // on the bar. For example, 25 ticks take about 2.5 seconds. A cancel ends the wait
            // within one tick, and interruptions are ignored.
            private void sleep() {
                Random r = new Random();
                int ticks = CachePrinter.WAIT_MIN + r.nextInt(CachePrinter.WAIT_RAND);
                for(int i = ticks; i>0 && !isCancelled() ; i--) {
                    setProgress(-1,i);
                    try { Thread.sleep(100); } catch (InterruptedException ie) { }
                }
            }
            
            // A negative state shows the countdown, zero shows loading at value ii, and a positive
            // state shows loaded at ii+1. With three caches the maximum is 4: the first cache goes
            // from "Loading 1/3" at 1 to "Loaded 1/3" at 2, and the last reaches 4.
            public void setProgress(int state, int value) {
                if (state<0) { //wait
                    progress.setString(CPMessages.getString("Waiting")+" ("+value+")");
                } else if (state==0) { //parse caches
                    progress.setValue(value);
                    progress.setString(CPMessages.getString("Loading")+" "+value+"/"+(progress.getMaximum()-1));
                } else {
                    progress.setValue(value+1);
                    progress.setString(CPMessages.getString("Loaded")+" "+value+"/"+(progress.getMaximum()-1));                    
                }
            }
            
        };
        loadingWorker.start();
    }
    
    /**
     * Does nothing if loading was never started; otherwise asks the last worker to cancel, which
     * the loop and the pause check.
     */
    public void stopLoadingCaches() {
        if (loadingWorker!=null) loadingWorker.cancel();
    }
    
}
