/*
 * Displays a map image around one cache item's coordinates, sized to the image area, with a zoom
 * slider below it. showMapImage asks a map image requester for an image URL from the item's
 * latitude and longitude, the panel size minus a border, and the slider value. It then loads the
 * image on a background thread. Resizing the image label and releasing the slider both call
 * showMapImage. The last URL is kept, so an unchanged request keeps the current image and a
 * download that has been overtaken is never shown.
 */
package sk.selvanor.cacheprinter.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.util.yahoo.MapImageRequest;

public class MapPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel navigationPanel = null;
	private JPanel imagePanel = null;
	private JSlider jsZoom = null;
	private JLabel mapImage = null;
	
	/**
	 * This is the default constructor
	 */
	public MapPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		// The image row spans two columns and takes all extra space. The navigation row beneath
		// keeps the slider at its preferred size, anchored to the left.
		GridBagConstraints consImagePanel = new GridBagConstraints();
		consImagePanel.gridx = 0;
		consImagePanel.fill = GridBagConstraints.BOTH;
		consImagePanel.weightx = 1.0;
		consImagePanel.weighty = 1.0;
		consImagePanel.gridwidth = 2;
		consImagePanel.gridy = 0;

		GridBagConstraints consNavPanel = new GridBagConstraints();
		consNavPanel.gridx = 0;
		consNavPanel.anchor = GridBagConstraints.WEST;
		consNavPanel.fill = GridBagConstraints.NONE;
		consNavPanel.gridy = 1;
		
		this.setSize(540, 400);
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(540, 400));

		this.add(getNavigationPanel(), consNavPanel);
		this.add(getImagePanel(), consImagePanel);
		
	}

	/**
	 * This method initializes navigationPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNavigationPanel() {
		if (navigationPanel == null) {
			navigationPanel = new JPanel();
			navigationPanel.setLayout(new FlowLayout());
			navigationPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			navigationPanel.add(getJsZoom(), null);
		}
		return navigationPanel;
	}

	/**
	 * This method initializes imagePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getImagePanel() {
		if (imagePanel == null) {
			
			GridBagConstraints consEditorPane = new GridBagConstraints();
			consEditorPane.gridx = 0;
			consEditorPane.fill = GridBagConstraints.BOTH;
			consEditorPane.weightx = 1.0;
			consEditorPane.weighty = 1.0;
			consEditorPane.gridwidth = 1;
			consEditorPane.gridy = 0;
			
			mapImage = new JLabel();
			mapImage.addComponentListener(new ComponentAdapter() {
				
				public void componentResized(ComponentEvent event) {
					

					if (!isVisible()) { //Ak nie je zobrazene okno, nech sa neaktualizuje
						return; 
					}
					
					// isVisible, setPreferredSize and getSize resolve to the enclosing MapPanel,
					// since the adapter is not a component. The panel's preferred size is pinned
					// to its current size before a map is requested for the new label size.
					setPreferredSize(getSize());
					showMapImage();

				};
				
			});;
			
			imagePanel = new JPanel();
			imagePanel.setLayout(new GridBagLayout());
			imagePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			imagePanel.add(mapImage, consEditorPane);
			
		}
		return imagePanel;
	}

	/**
	 * This method initializes jsZoom	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getJsZoom() {
		if (jsZoom == null) {
			jsZoom = new JSlider();
			// Zoom runs from 1 to 12 and starts at 6. It snaps to whole steps because minor ticks
			// are 1 apart.
			jsZoom.setMinimum(1);
			jsZoom.setMaximum(12);
			jsZoom.setValue(6);
			jsZoom.setExtent(0);
			jsZoom.setMinorTickSpacing(1);
			jsZoom.setMajorTickSpacing(5);
			jsZoom.setPaintLabels(false);
			jsZoom.setPaintTicks(true);
			jsZoom.setPaintTrack(true);
			jsZoom.setOrientation(JSlider.HORIZONTAL);
			jsZoom.setInverted(false);
			jsZoom.setPreferredSize(new Dimension(100, 30));
			jsZoom.setSnapToTicks(true);
			jsZoom.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The map is requested only once the thumb is released, so dragging does not
					// issue one request per step.
					if (jsZoom.getValueIsAdjusting()) {
						return;
					}
					
					showMapImage();
				}
			});
		}
		return jsZoom;
	}

	/**
	 * One requester is reused for every call; getImage stores its outcome, which is then read back
	 * through getResult.
	 */
	private MapImageRequest mapImageRequestor = new MapImageRequest("cacheprinter"); 
	/**
	 * URL of the image currently shown or being loaded; it is null when there is none.
	 */
	private String imageUrl = null;
	private CacheItemCached cacheItem = null;

	/**
	 * @param cacheItem the cacheItem to set
	 */
	public void setCacheItem(CacheItemCached cacheItem) {
		this.cacheItem = cacheItem;
	}
	
	/**
	 * A cache item must be set first, because its coordinates are read directly.
	 */
	public void showMapImage() {

		int borderWidth = 4; //aby sa nezobrazil horizontalny scrollbar
		
		// The border is subtracted from both sides, so each dimension shrinks by 8 pixels; an
		// image panel 500 pixels wide asks for 492.
		mapImageRequestor.getImage(
				cacheItem.getLat(),
				cacheItem.getLon(),
				imagePanel.getWidth() - 2 * borderWidth,
				imagePanel.getHeight() - 2 * borderWidth,
				jsZoom.getValue());
		
		// A failed request has no result, so no map is shown.
		if (mapImageRequestor.getResult() == null) { imageUrl = null; mapImage.setIcon(null); return; }
		
		// The same URL as last time means the image is already shown or still loading, so no new
		// download starts.
		if (imageUrl != null && imageUrl.equals(mapImageRequestor.getResult().getUrl())) {
			return;
		}
		
		imageUrl = mapImageRequestor.getResult().getUrl();
			
		// Clears the old image at once so a map that no longer matches is not shown while the new
		// one loads.
		mapImage.setIcon(null);
		
		// The URL is copied into a final local for the thread, because imageUrl itself may change
		// before the download ends.
		final String url = imageUrl;
		new Thread() { public void run() {
		try {
			// ImageIcon loads the image from the URL before the call returns, so it is loaded on
			// this thread and shown on the UI thread, unless a newer map was asked for meanwhile.
			final ImageIcon icon = new ImageIcon(new URL(url));
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				if (url.equals(imageUrl)) mapImage.setIcon(icon);
			}});
		} catch (IOException ioe) {
			// A malformed URL is a kind of IOException; it is printed, and the label stays empty.
			ioe.printStackTrace();
		}
		}}.start();
		
	}

}
