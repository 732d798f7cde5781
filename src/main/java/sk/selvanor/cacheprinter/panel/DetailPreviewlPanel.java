/*
 * Shows an HTML preview of one cache item in a read-only editor pane, with a slider strip beneath
 * it. Callers set the item and the output settings, then call showPreview. It renders that single
 * item through the HTML output maker into a string and loads the string into the pane. Releasing
 * the slider calls showPreview again with the slider's new value. The last rendered text is kept
 * so that identical output does not reload the pane or move its view.
 */
package sk.selvanor.cacheprinter.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.output.OutputMakerHtml;
import sk.selvanor.cacheprinter.output.OutputSettings;

public class DetailPreviewlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel navigationPanel = null;
	private JPanel editorPanel = null;
	private JEditorPane editorPane = null;
	private JSlider jsVelkostPisma = null;
	
	/**
	 * This is the default constructor
	 */
	public DetailPreviewlPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		GridBagConstraints consEditorPanelScrollPane = new GridBagConstraints();
		consEditorPanelScrollPane.gridx = 0;
		consEditorPanelScrollPane.fill = GridBagConstraints.BOTH;
		consEditorPanelScrollPane.weightx = 1.0;
		consEditorPanelScrollPane.weighty = 1.0;
		consEditorPanelScrollPane.gridy = 0;

		// Row 1 puts the slider strip under the editor and stretches it only horizontally; because
		// its weights are zero, the editor row above takes all extra space.
		GridBagConstraints consNavPanel = new GridBagConstraints();
		consNavPanel.gridx = 0;
		consNavPanel.anchor = GridBagConstraints.WEST;
		consNavPanel.fill = GridBagConstraints.HORIZONTAL;
		consNavPanel.gridy = 1;
		
		this.setSize(405, 247);
		this.setLayout(new GridBagLayout());

		this.add(getNavigationPanel(), consNavPanel);
		this.add(getEditorPanel(), consEditorPanelScrollPane);
		
	}

	/**
	 * This method initializes navigationPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNavigationPanel() {
		if (navigationPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			navigationPanel = new JPanel();
			navigationPanel.setLayout(flowLayout);
			navigationPanel.add(getJsVelkostPisma(), null);
		}
		return navigationPanel;
	}

	private JPanel getEditorPanel() {
		if (editorPanel == null) {
			
			GridBagConstraints consEditorPane = new GridBagConstraints();
			consEditorPane.fill = GridBagConstraints.BOTH;
			consEditorPane.weighty = 1.0;
			consEditorPane.weightx = 1.0;
			
			editorPanel = new JPanel();
			editorPanel.setLayout(new GridBagLayout());
			editorPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			editorPanel.add(getEditorScrollPane(), consEditorPane);
			
		}
		return editorPanel;
	}

	/**
	 * This method initializes editorPane	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getEditorPane() {
		if (editorPane == null) {
			
			// Field initializers run before the constructor calls initialize, so previewText is
			// still the empty string here. The two-argument JEditorPane constructor also sends
			// that text through the setText override below.
			editorPane = new JEditorPane("text/html", previewText) {
				private static final long serialVersionUID = 1L;

				public void setText(String t) {
					
					// Only the first meta tag written exactly like this, with single quotes, is
					// removed. Every " align=top >" becomes " align=center >", so other spellings
					// pass through unchanged.
					t = t.replaceFirst("<meta http-equiv='content-type' content='text/html; charset=UTF-8'>", "");
					t = t.replaceAll(" align=top >", " align=center >");
					
						try { //aby nespadlo,ak by bol nejaky zly html kod
							// Any Throwable from parsing is swallowed, so the pane keeps whatever
							// state parsing left and showPreview still goes on to move the caret.
							super.setText(t);
						} catch (Throwable e) {}

				};
			};
			editorPane.setEditable(false);
		}
		return editorPane;
	}

	/**
	 * This method initializes jsVelkostPisma	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getJsVelkostPisma() {
		if (jsVelkostPisma == null) {
			jsVelkostPisma = new JSlider();
			// The minimum is set before the maximum while the default maximum of 100 still holds,
			// so setValue(12) is accepted. The final range is 4 to 36, and the thumb snaps to
			// every whole value because minor ticks are 1 apart.
			jsVelkostPisma.setMinimum(4);
			jsVelkostPisma.setValue(12);
			jsVelkostPisma.setPreferredSize(new Dimension(200, 30));
			jsVelkostPisma.setMajorTickSpacing(5);
			jsVelkostPisma.setMinorTickSpacing(1);
			jsVelkostPisma.setPaintTicks(true);
			jsVelkostPisma.setSnapToTicks(true);
			jsVelkostPisma.setMaximum(36);
			jsVelkostPisma.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {

					// Intermediate drag events are ignored, so the preview is rebuilt once, when
					// the thumb is released.
					if (jsVelkostPisma.getValueIsAdjusting()) {
						return;
					}
					
					showPreview();
				}
			});
		}
		return jsVelkostPisma;
	}

	/**
	 * Both fields stay null until their setters run. showPreview returns early without an item,
	 * and it passes the settings to the output maker as they are.
	 */
	private CacheItemCached cacheItem;
	private OutputSettings outputSettings;

	/**
	 * @param cacheItem the cacheItem to set
	 */
	public void setCacheItem(CacheItemCached cacheItem) {
		this.cacheItem = cacheItem;
	}
	
	/**
	 * @param outputSettings the outputSettings to set
	 */
	public void setOutputSettings(OutputSettings outputSettings) {
		this.outputSettings = outputSettings;
	}

	private String previewText = "";
	private JScrollPane editorScrollPane = null;
	/**
	 * Reads the slider's current value on every call, so changing only the slider is enough to
	 * produce new output for the same item.
	 */
	public void showPreview() {

		if (cacheItem == null) {
			return;
		}
		
		// The output maker takes a list, so the single item is wrapped in a one-element list.
		LinkedList<CacheItemCached> caches = new LinkedList<CacheItemCached>();
		caches.add(cacheItem);
		
		OutputMakerHtml outputMaker = new OutputMakerHtml(caches, outputSettings);
		outputMaker.setCustomProperties(jsVelkostPisma.getValue(), false);
		Writer writer = new StringWriter();
		// An IOException is only printed; whatever was written before it still becomes the new
		// text.
		try {
			outputMaker.generate(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String newText = writer.toString();
		
		// Unchanged output returns here, so the pane is not reparsed and its scroll position is
		// kept.
		if (previewText != null && previewText.equals(newText)) {
			return;
		}
		
		previewText = newText;
		
		editorPane.setText(previewText);
		
		// Puts the caret at the start so the view begins at the top of the new preview rather than
		// where loading left it.
		editorPane.setCaretPosition(0);

	}

	/**
	 * This method initializes editorScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getEditorScrollPane() {
		if (editorScrollPane == null) {
			editorScrollPane = new JScrollPane();
			editorScrollPane.setViewportView(getEditorPane());
		}
		return editorScrollPane;
	}

}
