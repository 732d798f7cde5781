/*
 * Shows a dialog with a preview tab and a map tab above a right-aligned Close button. Each
 * component is built lazily by a getter that creates it on the first call and reuses it
 * afterwards. Switching tabs tells the newly selected panel to show its content, and setActiveTab
 * lets callers pick a tab from outside. Closing by the button or the window frame only hides the
 * dialog, so the same instance and its panels can be shown again.
 */
package sk.selvanor.cacheprinter.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.panel.DetailPreviewlPanel;
import sk.selvanor.cacheprinter.panel.MapPanel;

public class DetailDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public enum Tabs {
		PREVIEW, MAP
	}

	private JPanel jContentPane = null;
	private JPanel buttonsPanel = null;
	private JTabbedPane detailTabs = null;
	private DetailPreviewlPanel detailPreviewPanel = null;
	private MapPanel mapPanel = null;
	private JButton btnClose = null;

	public DetailDialog(Frame owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		// Builds the whole component tree during construction, so detailTabs already exists when
		// setActiveTab is called.
		this.setSize(335, 255);
		this.setName("detailDialog");
		this.setContentPane(getJContentPane());
		// Hides the dialog instead of disposing it when the window frame is closed, matching the
		// Close button.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				DetailDialog.this.setVisible(false);
			}
		});
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getButtonsPanel(), BorderLayout.SOUTH);
			jContentPane.add(getDetailTabs(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			buttonsPanel = new JPanel();
			buttonsPanel.setLayout(flowLayout);
			buttonsPanel.add(getBtnClose(), null);
		}
		return buttonsPanel;
	}

	private JTabbedPane getDetailTabs() {
		if (detailTabs == null) {
			detailTabs = new JTabbedPane();
			detailTabs.addTab(CPMessages.getString("Show.Detail.Preview"),
					null, getDetailPreviewPanel(), null);
			detailTabs.addTab(CPMessages.getString("Show.Detail.Map"), null,
					getMapPanel(), null);
			// A panel is told to render only when its tab becomes selected. Selecting the tab that
			// is already active fires no change event, so its content is not refreshed then.
			detailTabs.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Component selTab = detailTabs.getSelectedComponent();
					if (selTab instanceof MapPanel) {
						((MapPanel) selTab).showMapImage();
					} else if (selTab instanceof DetailPreviewlPanel) {
						((DetailPreviewlPanel) selTab).showPreview();
					}
				}
			});
		}
		return detailTabs;
	}

	public DetailPreviewlPanel getDetailPreviewPanel() {
		if (detailPreviewPanel == null) {
			detailPreviewPanel = new DetailPreviewlPanel();
		}

		return detailPreviewPanel;
	}

	public MapPanel getMapPanel() {
		if (mapPanel == null) {
			mapPanel = new MapPanel();
		}

		return mapPanel;
	}

	private JButton getBtnClose() {
		if (btnClose == null) {
			btnClose = new JButton();
			btnClose.setText(CPMessages.getButtonString("Close"));
			// The mnemonic is read immediately after the label lookup for this same button.
			btnClose.setMnemonic(CPMessages.getLastMnemonic());

			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DetailDialog.this.setVisible(false);
				}
			});
		}
		return btnClose;
	}

	/**
	 * Selecting a different tab fires the change listener, which shows that panel's content. A
	 * null argument leaves the selection unchanged.
	 */
	public void setActiveTab(Tabs tab) {
		if (tab == Tabs.PREVIEW) {
			detailTabs.setSelectedComponent(getDetailPreviewPanel());
		} else if (tab == Tabs.MAP) {
			detailTabs.setSelectedComponent(getMapPanel());
		}
	}
}
