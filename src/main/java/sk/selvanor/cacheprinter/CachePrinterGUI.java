/*
 * Builds the application's main window, either as a standalone frame or inside a supplied applet,
 * with a menu bar and, for the frame only, a toolbar whose entries drive actions owned by the
 * Output panel and by this class. createAndShowFrame or createAndShowApplet first stores the host
 * container, then builds the menu, then initGUI disables login-dependent actions, adds the Output
 * panel and starts loading caches. The getters and cursor helpers use whichever host is set,
 * checking the frame first. Logging in passes the shared CachePrinter cookie store to
 * loginGeocaching and logging out clears it, and both flip which actions are enabled. Window
 * geometry, credentials, language and download options persist in the shared userPrefs node.
 */
package sk.selvanor.cacheprinter;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.browserprefui.BrowserPrefAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.Output;
import sk.selvanor.cacheprinter.settings.ConnectionSettingsDialog;
import sk.selvanor.cacheprinter.util.FrameHelper;
import sk.selvanor.cacheprinter.util.MenuLookAndFeel;

public class CachePrinterGUI {

	public CachePrinterGUI () {
	}
	
	/**
	 * Shared per-user preferences node read and written across the GUI; keys used here include the
	 * window geometry, "UserName", "UserPwd", "language", "browser" and the cache-download flags.
	 */
	public static Preferences userPrefs = Preferences.userRoot().node("selvanor.sk/cacheprinter");
	
	
	/**
	 * True only when CachePrinter.isPlatform matches "Win"; every other platform gets false.
	 */
	public static boolean canOpenGPX() {
		boolean b = false;
		if (CachePrinter.isPlatform("Win")) {
			b = true;
		}
		return b;
	}

	
	/**
	 * Created lazily by getBrowserLauncher; it stays null after a failed construction, so each
	 * later call tries again and prints another stack trace.
	 */
	private static BrowserLauncher browserLauncher;
	private static BrowserLauncher getBrowserLauncher() {
		if (browserLauncher == null) {
			try {
				System.out.println("Create BrowserLauncher...");
				browserLauncher = new BrowserLauncher();
			} catch (Exception e) {
				e.printStackTrace();
				browserLauncher = null;
			}
		}
		return browserLauncher;
	}
	
	/**
	 * Calling this triggers the launcher's first construction attempt if none has happened yet.
	 */
	public static boolean canOpenBrowser() {
		return getBrowserLauncher() != null;
	}
	
	/**
	 * Opens url with the browser named by the BrowserLauncher system property; when no launcher
	 * could be created the call does nothing and throws nothing.
	 */
	public void openURL(String url, String target, boolean file) throws Exception {
		System.out.println("Open " + url);
		if (getBrowserLauncher() != null) {
			getBrowserLauncher().openURLinBrowser(System.getProperty(BrowserLauncher.BROWSER_SYSTEM_PROPERTY), url);
		}
	}
	
	/**
	 * Hands the file to the desktop's default application only when the platform matches "WIN";
	 * elsewhere it returns without doing anything.
	 */
	public void openDocument(String file) throws IOException {
		if (CachePrinter.isPlatform("WIN")) {
			Desktop.getDesktop().open(new File(file));
		}
	}
	
	/**
	 * createAndShowFrame sets frame and createAndShowApplet sets applet; the helpers below check
	 * frame first.
	 */
	JFrame frame;
	JApplet applet;
	
	/**
	 * Showing the glass pane along with the wait cursor lets the cursor show over the whole window
	 * instead of being replaced by child components' own cursors.
	 */
	public void setWaitCursor() {
		if (frame != null) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			frame.getRootPane().getGlassPane().setVisible(true);
		} else if (applet != null) {
			applet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			applet.getRootPane().getGlassPane().setVisible(true);
		}
	}
	/**
	 * Undoes setWaitCursor in reverse order, hiding the glass pane first and then restoring the
	 * default cursor.
	 */
	public void setNormalCursor() {		
		if (frame != null) {
			frame.getRootPane().getGlassPane().setVisible(false);
			frame.setCursor(Cursor.getDefaultCursor());
		} else if (applet != null) {
			applet.getRootPane().getGlassPane().setVisible(false);
			applet.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	public JFrame getFrame() {
		return frame;
	}
	public JApplet getApplet() {
		return applet;
	}
	
	/**
	 * Returns null until a host has been stored, so initGUI and the dialogs that pass this to
	 * showInternalMessageDialog depend on createAndShowFrame or createAndShowApplet having run
	 * first.
	 */
	public Container getContentPane() {
		if (frame != null) {
			return frame.getContentPane();
		}
		if (applet != null) {
			return applet.getContentPane();
		}
		return null;
	}
	/**
	 * Unlike the getter, this sets the pane on both hosts when both are present.
	 */
	public void setContentPane(Container cp) {
		if (frame != null) {
			frame.setContentPane(cp);
		}
		if (applet != null) {			
			applet.setContentPane(cp);
		}
	}
	
	public void createAndShowFrame() {
		System.out.println("Create frame...");
		frame = new JFrame(CachePrinter.APPNAME);
		// DISPOSE_ON_CLOSE only releases the window; the listener calls close() so preferences and
		// background loading are handled as they are through the Exit action.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
	          public void windowClosing(WindowEvent we) {
                  close();
 	          }
		});
		
		// jmenu
		frame.setJMenuBar(createJMenuBar());
		// toolBar
		JToolBar jtb = createToolBar();
		frame.getContentPane().add(jtb,BorderLayout.NORTH);
		// icon
		if (Icons.getInstance().CP_LOGO != null) {
			frame.setIconImage(Icons.getInstance().CP_LOGO.getImage());
		}
		
		// rozmery okna
		frame.setSize(1000, 700);
		
	    // Needs frame already set so getContentPane returns the frame's pane for the Output panel.
	    initGUI();
		// remember size and position only while the frame is not maximized
		frame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Dimension d = frame.getSize();
				int es = frame.getExtendedState();
				// MAXIMIZED_BOTH is a bit mask, so the test passes only when neither maximized bit
				// is set; a frame maximized only vertically also leaves the stored size unchanged.
				if ((es & java.awt.Frame.MAXIMIZED_BOTH) == 0) {
					userPrefs.putInt("CPFrame.width", (int)d.getWidth());				
					userPrefs.putInt("CPFrame.height", (int)d.getHeight());
				}				
			}
			public void componentMoved(ComponentEvent e) {
				Point p = frame.getLocation();
				int es = frame.getExtendedState();
				if ((es & java.awt.Frame.MAXIMIZED_BOTH) == 0) {
					userPrefs.putInt("CPFrame.x", (int)p.getX());
					userPrefs.putInt("CPFrame.y", (int)p.getY());
				}
			}
		});
		
		// -1 is the never-saved default and any dimension of 10 pixels or less is ignored, so a
		// stored 1200x800 is applied while a missing or tiny value keeps 1000x700.
		int width = userPrefs.getInt("CPFrame.width", -1);
		int height = userPrefs.getInt("CPFrame.height", -1);
		if (width > 10 && height > 10) {
			frame.setPreferredSize(new Dimension(width,height));
			frame.setSize(width, height);
		}
		// Integer.MIN_VALUE marks a never-saved position, so any real coordinate, including a
		// negative one such as x = -8 on a screen left of the primary, is restored; otherwise the
		// frame is centred on screen.
		int x = userPrefs.getInt("CPFrame.x", Integer.MIN_VALUE);
		int y = userPrefs.getInt("CPFrame.y", Integer.MIN_VALUE);
		if (x > Integer.MIN_VALUE && y > Integer.MIN_VALUE) {
			frame.setLocation(new Point(x, y));
		} else {
			frame.setLocationRelativeTo(null);
		}
		
		System.out.println("Show frame");
		//Display the window.
		frame.setVisible(true);
	}

	public void createAndShowApplet(JApplet newApplet) {
		System.out.println("Create applet...");
		// applet is stored before createJMenuBar runs, so the menu omits Exit, the look-and-feel
		// menu and the browser preference item; no toolbar is built in this mode.
		applet = newApplet;
	 	newApplet.setJMenuBar(createJMenuBar());		
		initGUI();
		System.out.println("Show applet");
		newApplet.setVisible(true);
	}
	
	
	
    /**
     * Created with the GUI object, so it exists before any method runs; the action fields and
     * enableActionsLogin read its actions and its outputCachesPanel.
     */
    Output outputPanel = new Output();

    /**
     * Actions are disabled before the panel is shown, and getContentPane must already return a
     * host's pane, otherwise the add call would run on null.
     */
    private void initGUI() {
    	    	
    	enableActionsLogin(false);
    	
    	getContentPane().add(createContentPane());
    	
    	outputPanel.loadCaches();    
    }

	
    private JPanel createContentPane() {
    	return outputPanel;
    }

    
	/**
	 * Saves the current browser choice, closes the detail dialog and stops cache loading; it does
	 * not dispose the frame, which the Exit action does before calling here.
	 */
	public void close() {
		userPrefs.put("browser",System.getProperty(BrowserLauncher.BROWSER_SYSTEM_PROPERTY));
		// cancel vsetkych vlakien...
        if (outputPanel != null) {
        	outputPanel.outputCachesPanel.destroyDetailDialog();
            outputPanel.stopLoadingCaches();
        }        
		System.out.println("Close!");

	}

	/**
	 * Uses frame directly; the menu adds it only when a frame exists and the toolbar is built only
	 * for frames.
	 */
	CPAction actionExit = new CPAction("Exit",Icons.getInstance().EXIT){
		private static final long serialVersionUID = 1L;
 		public void actionPerformed(ActionEvent ae) {
 			frame.setVisible(false);
 			frame.dispose();
 	 		close();
 		}
 	};

 	CPAction actionAbout = new CPAction("About",Icons.getInstance().INFO){
		private static final long serialVersionUID = 1L;
 		public void actionPerformed(ActionEvent ae) {
 			// Built as HTML so the line breaks, italics and link markup render in the dialog.
 			String text = "<html>";
 			text += CachePrinter.APPNAME +" v "+CachePrinter.APPVER +" ("+CachePrinter.BUILD+")";
 			text += "<br><i>freeware</i>";
 			text += "<br><a href='http://app-home.example'>http://app-home.example</a>";
 			text += "<br>2005-2011 app-home.example, Example Author";
 			JOptionPane.showInternalMessageDialog(getContentPane(),
 					text,
 					CPMessages.getString("AboutWT")+CachePrinter.APPNAME +"...",JOptionPane.PLAIN_MESSAGE);
 		}
 	};
 	
 	
 	CPAction actionCheckVersion = new CPAction("CheckVersion",null){
		private static final long serialVersionUID = 1L;
 		public void actionPerformed(ActionEvent ae) {
 			String text = "<html>";
 			
 			String version = null;
 			String build = null;
 			
 			// Reads KEY=value lines; split with limit 2 keeps any further '=' in the value, and
 			// keys match case-insensitively after trimming, so " build = 123 " gives build "123".
 			// Lines without '=' are skipped and a later duplicate key overwrites an earlier one.
 			try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL("http://app-home.example/version/").openStream()))) {
	 			String line = null;
	 			while ((line=br.readLine()) != null) {
	 				String [] lineVals = line.split("=",2);
	 				if (lineVals.length < 2) continue;
	 				if ("VERSION".equalsIgnoreCase(lineVals[0].trim())) {
	 					version = lineVals[1].trim();
	 				} else if ("BUILD".equalsIgnoreCase(lineVals[0].trim())) {
	 					build = lineVals[1].trim(); 					
	 				}	 				
	 			}
	 			// If either key is missing the thrown exception lands in the catch below, so the
	 			// dialog shows the error text instead of a comparison.
	 			if (version == null || build == null) throw new Exception("No version info found.");
	 			
	 			text += CPMessages.getString("ActualVersion")+": "+CachePrinter.APPVER +" ("+CachePrinter.BUILD+")";
	 			text += "<br>"+CPMessages.getString("LastVersion")+": "+version+" ("+build+")";
	 			text += "<hr>";
	 			// Counts as current only when both version and build match exactly; the same
	 			// version with a different build still shows the update message.
	 			if (CachePrinter.APPVER.equals(version) && CachePrinter.BUILD.equals(build)) {
	 				text += "<br><span style='color:green'>"+CPMessages.getString("VersionOK")+"</span>";	 				
	 			} else {
	 				text += "<br><span style='color:red'>"+CPMessages.getString("VersionUpdate")+" <br><a href='"+"http://app-home.example"+"' style='color:blue'>"+"http://app-home.example"+"</a>.</span>";
	 			}	 					
	 			text += "<br><br>";
 			} catch (Exception e) {
 				// Any failure, whether reading, opening or missing keys, is reported in the same
 				// dialog with the exception message.
 				text += "Error: <span style='color:red'>"+e.getMessage()+"</span>";
 			}
 			
 			JOptionPane.showInternalMessageDialog(getContentPane(),
 					text,
 					CPMessages.getString("CheckVersionWT")+" "+CachePrinter.APPNAME +"...",JOptionPane.PLAIN_MESSAGE);
 		}
 	};
 	
 	CPAction actionHelp = new CPAction("HowToUseThisProgram",Icons.getInstance().HELP) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent ae) {
	 				try {
	 					// Appends the stored language code; with no stored language the parameter
	 					// is empty.
	 					CachePrinterGUI.this.openURL("http://app-home.example/help/?lang="+userPrefs.get("language", ""),"cp_help",false);
	 				} catch (Exception e) {
	 					JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),CPMessages.getString("Error001")+e.getMessage(),CPMessages.getString("Error")+":\n",JOptionPane.ERROR_MESSAGE);
	 					e.printStackTrace();
	 				}
	 			}
	 		};
	
	 		/**
	 		 * Login and logout stay mutually exclusive, and each session-dependent cache action
	 		 * follows the flag; called with false from initGUI and logout, and with the login
	 		 * result from the dialog.
	 		 */
	 		public void enableActionsLogin(boolean loggedIn) {
	 			actionLogin.setEnabled(!loggedIn);
	 			actionLogout.setEnabled(loggedIn);
	 			
	 			outputPanel.outputCachesPanel.actionAddWpt.setEnabled(loggedIn);
	 			outputPanel.outputCachesPanel.actionSeekNearest.setEnabled(loggedIn);
	 			outputPanel.outputCachesPanel.actionSeekNearestFromWpt.setEnabled(loggedIn);
	 			
	 			outputPanel.outputCachesPanel.actionShowDetailPreview.setEnabled(loggedIn);
	 			outputPanel.outputCachesPanel.actionShowMap.setEnabled(loggedIn);
	 			
	 			outputPanel.outputCachesPanel.actionMarkAsClear.setEnabled(loggedIn);
	 			outputPanel.outputCachesPanel.actionRestartLoading.setEnabled(loggedIn);
	 			outputPanel.outputCachesPanel.actionStopLoading.setEnabled(loggedIn);
	 		}
	 	
	 	
	 		/**
	 		 * Last name entered in the login dialog, also saved to the "UserName" preference.
	 		 */
	 		private String userName;
	 		/**
	 		 * Modal dialog, from the true passed to super, so the caller of setVisible waits until
	 		 * OK or Cancel disposes it; closing the window also disposes it.
	 		 */
	 		class LoginDialog extends JDialog { 			
						private static final long serialVersionUID = 1L;
				
				JTextField tfUserName = new JTextField("", 15);
	 			JPasswordField tfPasswod = new JPasswordField("",15);
	 			JCheckBox cbZapamatat = new JCheckBox();
	 			
	 			CPAction okAction = new CPAction("Ok",Icons.getInstance().LOGIN) {
							private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent ae) {
	 					// The dialog is hidden before the login call so only the wait cursor
	 					// remains on screen while it runs.
	 					setVisible(false);
	 					setWaitCursor();
	 					userName = tfUserName.getText();
	 					
	 					userPrefs.put("UserName", userName);
	 					// An empty "UserPwd" is what tells the constructor below to leave the
	 					// remember box unticked, so unticking replaces any stored value with an
	 					// empty one.
	 					if (cbZapamatat.isSelected()) {
	 						userPrefs.put("UserPwd",new String(tfPasswod.getPassword()));	 						
	 					} else {
	 						userPrefs.put("UserPwd", "");
	 					}
	 					
		 				boolean loginOK = CachePrinter.loginGeocaching(userName, new String(tfPasswod.getPassword()), CachePrinter.cookies);
		 				// In applet mode a successful first login is repeated: the cookies are
		 				// cleared, the thread pauses WAIT_MIN*100/2 ms (1000 ms if WAIT_MIN were
		 				// 20), and the second attempt's result decides the outcome.
		 				if (applet != null && loginOK) { // na zaciatok je to v poriadku a vratilo ok
		 					
		 					// dame login znovu
		 					CachePrinter.cookies.clear();
		 					try {
		 						Thread.sleep(CachePrinter.WAIT_MIN*100/2);
		 					} catch (Exception e) {};
		 					loginOK = CachePrinter.loginGeocaching(userName, new String(tfPasswod.getPassword()), CachePrinter.cookies);		 					
		 				}		 				
		 				// The cursor is restored before the message, and showInternalMessageDialog
		 				// waits for the user, so enabling actions and disposal follow the user's
		 				// acknowledgement.
		 				setNormalCursor();
		 				if (loginOK) {
		 					JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
		 							getSpecialLoginText(userName),
		 							CPMessages.getString("LoginWT"),JOptionPane.INFORMATION_MESSAGE);
		 				} else {
		 					JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
		 							CPMessages.getString("LoginNotOk",userName),
		 							CPMessages.getString("LoginWT"),JOptionPane.ERROR_MESSAGE);
		 				}	
	 					
	 					enableActionsLogin(loginOK);
	 					dispose();	 					
	 				}	 				
	 				
	 				private String getSpecialLoginText (String userName) {
	 					return CPMessages.getString("LoginOk",userName);
	 				}
	 			};
	 			CPAction cancelAction = new CPAction("Cancel",Icons.getInstance().CANCEL) {
							private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent ae) {
	 					setVisible(false);
	 					dispose();
	 				}
	 			};
	 			
	 			
	 			/**
	 			 * pf must be a Frame; actionLogin supplies a temporary frame in applet mode.
	 			 */
	 			public LoginDialog(Frame pf) {
	 				super(pf, CPMessages.getString("LoginWT"), true);
	 				
					setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					
	 				cbZapamatat.setText(CPMessages.getString("Login.Remember"));
	 				
	 				Container cp = getContentPane();
	 				
	 				JPanel p = new JPanel(new GridBagLayout());
	 				cp.add(p, BorderLayout.CENTER);
	 				
	 				// Grid: row 0 holds the heading across two columns, column 0 holds
	 				// right-aligned labels in rows 1 and 2, the user-name field spans columns 1
	 				// and 2 of row 1, and row 2 has the password at column 1 and the remember box
	 				// at column 2.
	 				GridBagConstraints c = new GridBagConstraints();
					c.fill = GridBagConstraints.NONE;
					c.anchor = GridBagConstraints.WEST;
					c.gridx = 0;
					c.gridy = 0;
					c.insets = new java.awt.Insets(2,4,2,4);				    					    					
					c.gridwidth=2;
					p.add(new JLabel(CPMessages.getString("LoginData")),c);
					
					c.anchor = GridBagConstraints.EAST;
					c.gridwidth=1;
					c.gridy++;
					p.add(new JLabel(CPMessages.getString("UserName")+":"),c);
					c.gridy++;
					p.add(new JLabel(CPMessages.getString("Password")+":"),c);
					
					c.fill = GridBagConstraints.HORIZONTAL;
					c.anchor = GridBagConstraints.WEST;
					c.gridx = 1;
					c.gridy = 1;
					c.gridwidth=2;
					p.add(tfUserName,c);
					c.gridy++;
					c.gridwidth=1;
					p.add(tfPasswod,c);
					c.gridx++;
					p.add(cbZapamatat,c);
					

					JPanel pb = new JPanel(new FlowLayout());
	 				cp.add(pb, BorderLayout.SOUTH);
	 				
	 				JButton ok = new JButton(okAction);
	 				ok.setMnemonic(okAction.getMnemonic());
	 				pb.add(ok);
	 				JButton cancel = new JButton(cancelAction);
	 				cancel.setMnemonic(cancelAction.getMnemonic());
	 				pb.add(cancel);
	 				// Enter in any field triggers OK through the default button.
	 				getRootPane().setDefaultButton(ok);
	 				
	 				// Prefills from preferences; a non-empty stored password also ticks the
	 				// remember box, matching how okAction stores an empty value when it is
	 				// unticked.
	 				tfUserName.setText(userPrefs.get("UserName",""));
	 				String remPasswd = userPrefs.get("UserPwd","");
	 				if (remPasswd.length() > 0) {
	 					cbZapamatat.setSelected(true);
	 					tfPasswod.setText(remPasswd);
	 				} 
	 					
	 				pack();
	 				setLocationRelativeTo(pf);	 		
	 				
	 				// With a user name already filled in, focus goes straight to the password
	 				// field once the window opens.
	 				addWindowListener(new WindowAdapter() {
								public void windowOpened(WindowEvent e) {
			                		if (tfUserName.getText().length()>0) {
			                			// focus zapise do hesla
			                			tfPasswod.requestFocusInWindow();
			                		}
	 					}
	 				});
	 			};
	 		};
	 		
	 		CPAction actionLogin = new CPAction("LoginGCCOM",Icons.getInstance().LOGIN) {
						private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent ae) {
	 				// In applet mode there is no owning JFrame, so a temporary visible frame
	 				// becomes the dialog's owner; because the dialog is modal, the lines after
	 				// setVisible run only once it closes, and the temporary frame is then removed.
	 				Frame pf = FrameHelper.findParentFrame(getContentPane());
	 				Frame fex=null; // pomocny frame v ktorom sa ukaze applet
	 				if (CachePrinter.getGUI().getFrame() != null) {
	 					// je to frame...
	 				} else {
	 					// applet!!!
	 					fex = new JFrame(CPMessages.getString("LoginWT")+"...");	 					
	 					fex.setLocationRelativeTo(pf);
	 					fex.setVisible(true);
	 					pf = fex;
	 				}
	 				
	 				LoginDialog ld = new LoginDialog(pf);
	 				ld.setVisible(true);
	 				
	 				if (fex != null) {
	 					fex.setVisible(false);
						fex.dispose();
	 				}
	 			}
	 		};
	 		
	 		CPAction actionLogout = new CPAction("Logout",null) {
						private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent ae) {
	 				// Logging out only clears the shared cookie store and disables session
	 				// actions; stored credentials stay in preferences.
	 				CachePrinter.cookies.clear();
	 				enableActionsLogin(false);
	 			}
	 		};	
	
	 		/**
	 		 * Toolbar variant that shows only the action's icon: the action's name moves into the
	 		 * tooltip and the text is cleared.
	 		 */
	 		class ToolBarButton extends JButton {		
						private static final long serialVersionUID = 1L;

					public ToolBarButton(Action a) {
					super(a);
					setToolTipText(getText());				
					setText(null);
					setMargin(new Insets(1, 1, 1, 1));
					setFocusable(false);
					setBorderPainted(false);	
					setOpaque(false);
				}
			};
			
			/**
			 * Built only for the frame; buttons share the same action instances as the menu, so
			 * enabling or disabling an action changes both.
			 */
			private JToolBar createToolBar() {
				JToolBar jtb = new JToolBar();
				jtb.setFloatable(true);

				
				// file		
				jtb.add(new ToolBarButton(outputPanel.actionNewFile));
				jtb.add(new ToolBarButton(outputPanel.actionOpenGPX));
				jtb.add(new ToolBarButton(outputPanel.actionSaveAsGPX));
				jtb.addSeparator();

				// caches
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionShowDetailPreview));
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionShowMap));

				jtb.addSeparator();
				// output
				jtb.add(new ToolBarButton(outputPanel.actionGenerateOutput));
				jtb.add(new ToolBarButton(outputPanel.actionSaveOutputHTML));				
				jtb.add(new ToolBarButton(outputPanel.actionOpenOutputBrowser));

				jtb.addSeparator();
				// export
				jtb.add(new ToolBarButton(outputPanel.actionExportGPX));
				jtb.add(new ToolBarButton(outputPanel.actionExportKML));
				jtb.add(new ToolBarButton(outputPanel.actionExportXML));
				jtb.add(new ToolBarButton(outputPanel.actionExportCSV));
				jtb.add(new ToolBarButton(outputPanel.actionExportReadManiac));

				jtb.addSeparator();
				// login
				
				jtb.add(new ToolBarButton(actionLogin));
				
				jtb.addSeparator();
				// caches
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionAddWpt));
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionSeekNearest));
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionSeekNearestFromWpt));

				jtb.addSeparator();
				
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionSelectionMoveUp));
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionSelectionMoveDown));

				jtb.addSeparator();
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionMarkAsClear));
				jtb.addSeparator();
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionDeleteSelected));
				jtb.addSeparator();
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionRestartLoading));
				jtb.add(new ToolBarButton(outputPanel.outputCachesPanel.actionStopLoading));
				
				// help, about
				jtb.addSeparator();	
				jtb.add(new ToolBarButton(actionHelp));
				jtb.add(new ToolBarButton(actionAbout));
				
				jtb.addSeparator();
				jtb.add(new ToolBarButton(actionExit));

				
				return jtb;
			};	
			
			JMenuBar menuBar = new JMenuBar();
			
			/**
			 * The mnemonic comes from the CPAction; a null keyStroke leaves the item without an
			 * accelerator.
			 */
			private void addJMenuItem(JMenu menu, CPAction action, KeyStroke keyStroke) {
				JMenuItem mi = new JMenuItem(action);
				mi.setMnemonic(action.getMnemonic());
				menu.add(mi);
				
				mi.setAccelerator(keyStroke);
			}
				
		 	JMenu addCache = new JMenu(CPMessages.getButtonString("Caches"));
			
			/**
			 * Each getLastMnemonic call in this class comes right after the getButtonString call
			 * for the same caption, while Caches uses getButtonMnemonic; keep that pairing when
			 * moving lines. Accelerators use the release form, so Ctrl+S (save HTML) and
			 * Shift+Ctrl+S (save GPX) fire when the key is released.
			 */
			private JMenuBar createJMenuBar() {			 		
			 	 
				JMenu file = new JMenu(CPMessages.getButtonString("File"));
				file.setMnemonic(CPMessages.getLastMnemonic()); 
		 		menuBar.add(file);
				addJMenuItem(file, outputPanel.actionNewFile,KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, true));
				addJMenuItem(file, outputPanel.actionSaveAsGPX,KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true));
				addJMenuItem(file, outputPanel.actionOpenGPX,KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, true));
				
				// Exit appears only in frame mode.
				if (frame != null) {
					addJMenuItem(file, actionExit,KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK, true));
				}
			 				 		
				JMenu gccom = new JMenu(CPMessages.getButtonString("LoginM"));
				gccom.setMnemonic(CPMessages.getLastMnemonic()); 
		 		menuBar.add(gccom);
				addJMenuItem(gccom, actionLogin,KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, true));				 		
				addJMenuItem(gccom, actionLogout,KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_DOWN_MASK, true));
				
				
			 	addCache.setMnemonic(CPMessages.getButtonMnemonic("Caches")); 
		 		menuBar.add(addCache);
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionAddWpt,KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true));
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionSeekNearest,KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK, true));				 		
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionSeekNearestFromWpt,KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK, true));
				
				addCache.addSeparator();
				
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionChangeCoords,KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK, true));
				
				addCache.addSeparator();
				
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionSelectionMoveUp,KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK, true));
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionSelectionMoveDown,KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK, true));

				addCache.addSeparator();
				
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionMarkAsClear,KeyStroke.getKeyStroke(KeyEvent.VK_R, 16, true));
				
				addCache.addSeparator();
				
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionDeleteSelected,KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
				
				addCache.addSeparator();
				
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionRestartLoading,KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true));
				addJMenuItem(addCache, outputPanel.outputCachesPanel.actionStopLoading,KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.SHIFT_MASK, true));
				JMenu output = new JMenu(CPMessages.getButtonString("Output"));
				output.setMnemonic(CPMessages.getLastMnemonic());
				menuBar.add(output);	// output
				addJMenuItem(output, outputPanel.actionGenerateOutput,KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true));
				addJMenuItem(output, outputPanel.actionSaveOutputHTML,KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, true));
				// The browser item is added only when a BrowserLauncher could be created; this
				// call may be the first construction attempt.
				if (canOpenBrowser())
				addJMenuItem(output, outputPanel.actionOpenOutputBrowser,KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
				output.addSeparator();
				addJMenuItem(output, outputPanel.actionExportGPX,KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_MASK, true));			 		
				addJMenuItem(output, outputPanel.actionExportKML,KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK, true));			 		
				output.addSeparator();
				addJMenuItem(output, outputPanel.actionExportXML,KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));			 		
				addJMenuItem(output, outputPanel.actionExportCSV,KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));			 		
				addJMenuItem(output, outputPanel.actionExportReadManiac,KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.SHIFT_MASK, true));
				
				JMenu show = new JMenu(CPMessages.getButtonString("Show"));
				show.setMnemonic(CPMessages.getLastMnemonic());				
				addJMenuItem(show, outputPanel.outputCachesPanel.actionShowDetailPreview,KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK, true));
				
				addJMenuItem(show, outputPanel.outputCachesPanel.actionShowMap,KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK, true));
				menuBar.add(show);
				
				JMenu settings = new JMenu(CPMessages.getButtonString("Settings"));
				settings.setMnemonic(CPMessages.getLastMnemonic());				
			 	menuBar.add(settings);
			 	
				settings.add(createJMenuDownoalSett());
				
			 	// Look-and-feel switching needs the frame, so applets skip it.
			 	if (getFrame() != null) {
					settings.add(new MenuLookAndFeel(getFrame(),userPrefs));
				}
				
			 	settings.add(createJMenuLangSett());
			 	
			 	JMenuItem connectionSettins = new JMenuItem(CPMessages.getButtonString("ConnectionSettings"));
			 	connectionSettins.setMnemonic(CPMessages.getLastMnemonic());
			 	connectionSettins.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						ConnectionSettingsDialog d = new ConnectionSettingsDialog(getFrame());
						d.setVisible(true);
						
						// Proxy settings are reloaded once setVisible returns.
						CachePrinter.loadProxySettings();
					}			 		
			 	});
			 	settings.add(connectionSettins);
			 	
			 
			 	// Offered only for a frame with a working launcher.
			 	if (getBrowserLauncher() != null && applet == null) {
			 		JMenuItem browserPref = new JMenuItem(new BrowserPrefAction(CPMessages.getButtonString("browserDialog"),getBrowserLauncher(),frame));
			 		browserPref.setMnemonic(CPMessages.getLastMnemonic());
			 		settings.add(browserPref);
			 	}
			 	
				JMenu help = new JMenu(CPMessages.getButtonString("Help"));
				help.setMnemonic(CPMessages.getLastMnemonic());
			 	menuBar.add(help);			// about
			 	
				addJMenuItem(help, actionHelp,KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK, true));
				addJMenuItem(help, actionCheckVersion,null);			 		
			 	help.addSeparator();
			 	addJMenuItem(help, actionAbout,null);
			 		
			 			 		
			 	return menuBar;
			 };
			 
				
				/**
				 * State is read through isPrinterOnly and isOnlyLastLogs; the second item's
				 * caption is set later by createJMenuDownoalSett.
				 */
				private JCheckBoxMenuItem printerFriendly = new JCheckBoxMenuItem(CPMessages.getButtonString("UsePrintFriendly"),false);
				private JCheckBoxMenuItem onlyLastLogs = new JCheckBoxMenuItem("",false);
				
				public boolean isPrinterOnly() {
					return printerFriendly.getState();
				}
				
				public boolean isOnlyLastLogs() {					
					return onlyLastLogs.getState();
				}
				
				private JMenu createJMenuDownoalSett() {
			 		JMenu mb = new JMenu(CPMessages.getButtonString("CacheDownload"));
			 		mb.setMnemonic(CPMessages.getLastMnemonic());
			 		
			 		// Printer-friendly always starts unticked when the menu is built, while the
			 		// last-logs flag is restored from "cdOnlyLastLogs".
			 		printerFriendly.setState(false);
			 		
			 		mb.add(printerFriendly);
			 		mb.add(onlyLastLogs);
			 		onlyLastLogs.setState(userPrefs.getBoolean("cdOnlyLastLogs", false));
			 		// The second item's caption depends on the first: "NoLogs" when
			 		// printer-friendly is ticked, "LastLogsOnly" otherwise; the listener below
			 		// recomputes it on each toggle.
			 		onlyLastLogs.setText(printerFriendly.isSelected()? CPMessages.getButtonString("NoLogs"):CPMessages.getButtonString("LastLogsOnly"));
			 		onlyLastLogs.setMnemonic(CPMessages.getLastMnemonic());
			 		
			 		printerFriendly.setMnemonic(CPMessages.getButtonMnemonic("UsePrintFriendly"));
			 		printerFriendly.setToolTipText(CPMessages.getString("PF_ADV_1"));
			 		onlyLastLogs.setToolTipText(CPMessages.getString("PF_ADV_2"));
			 		
			 		printerFriendly.addActionListener(new ActionListener() {
			 			public void actionPerformed(ActionEvent ae) {
			 				userPrefs.putBoolean("cdPrinterFriendly",printerFriendly.getState());
			 				onlyLastLogs.setText(printerFriendly.isSelected()? CPMessages.getButtonString("NoLogs"):CPMessages.getButtonString("LastLogsOnly"));
			 				onlyLastLogs.setMnemonic(CPMessages.getLastMnemonic()); //## koretaktny menomic
			 			}
			 		});	
			 		onlyLastLogs.addActionListener(new ActionListener() {
			 			public void actionPerformed(ActionEvent ae) {
			 				userPrefs.putBoolean("cdOnlyLastLogs",onlyLastLogs.getState());
			 			}
			 		});
			 		return mb;
				}

				private JMenu createJMenuLangSett() {
			 		JMenu mb = new JMenu(CPMessages.getButtonString("Language"));
			 		mb.setMnemonic(CPMessages.getLastMnemonic());
					// entries are "label:code", separated by ';'
					String[] langs = CachePrinter.LANGUAGES.split(";");
					for (int i = 0; i < langs.length; i++) {
						final String[] lang = langs[i].split(":");
						JMenuItem jmi = new JMenuItem(lang[0]);					
						
						jmi.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {								
								// The choice is saved to "language" only when switchLanguage
								// reports success, and the message names the label rather than the
								// code.
								if (CPMessages.switchLanguage(lang[1])) {
									userPrefs.put("language",lang[1]);
									JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
				 							CPMessages.getString("LangChanged",lang[0]),CPMessages.getString("LangChangeWT"),JOptionPane.INFORMATION_MESSAGE);
								} else {
									JOptionPane.showInternalMessageDialog(CachePrinter.getGUI().getContentPane(),
				 							CPMessages.getString("LangNotChanged"),CPMessages.getString("LangChangeWT"),JOptionPane.ERROR_MESSAGE);
								}						
							}			 		
						});
						mb.add(jmi);
					}
			 		return mb;
				}
				
}
