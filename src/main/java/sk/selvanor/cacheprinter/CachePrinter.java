/*
 * Entry point for the program as both a desktop application and an applet, plus shared static
 * state: wait times, the shared cookie holder, the logged-in user and the GUI instance. Both main
 * and init run initDefaults before building the GUI. initDefaults sorts the VIP list, applies
 * proxy settings from preferences, picks the message language and sets the browser property.
 * loginGeocaching fetches the login page and posts the form back with that page's hidden fields
 * and the credentials. On success it records the user and, for listed users on the shared cookie
 * holder, shortens the wait between requests.
 */
package sk.selvanor.cacheprinter;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import edu.stanford.ejalbert.BrowserLauncher;

import sk.selvanor.cacheprinter.messages.CPMessages;
import sk.selvanor.cacheprinter.output.OutputSettings;
import sk.selvanor.cacheprinter.util.CookiesHolder;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream;
import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream.FormField;

public class CachePrinter extends JApplet {
    private static final long serialVersionUID = 1L;
    public static final boolean TEST = false;
    public static final boolean EXTRA = false;
    public static final boolean XML_EXPORT = true;
    public static final boolean OPENSAVE = true;
    public static final int PRVA_TESTOVACIA_CACHE = 1;
    public static final int POCET_TESTOVACICH_CACHES = 2;
    public static final int INDEX_TESTOVACIEHO_ZOZNAMU_CACHES = 1;
    public static final int PRVA_TESTOVACIA_USERSTAT = 3;
    public static final int PRVA_TESTOVACIA_USERDETAIL = 2;

    public static final String APPNAME = "Skrýšotlač";
    public static final String YAHOO_API_KEY = "YOUR_YAHOO_API_KEY";

    public static final String APPVER = "0.4.2e";
    public static final String BUILD = "20111227-0850";

    public static final String APPLICENCE = "freeware";
    public static final String APPCOPYRIGHT = "2005-2011 Example Author";

    public static final String HOMEPAGE = "http://homepage.example";
    public static final String URL_VERSION_INFO = HOMEPAGE + "/version/";

    /**
     * Base wait and random spread between requests. They are not final because a successful login
     * by a listed user swaps in the VIP values. loginGeocaching multiplies WAIT_MIN by 100, so the
     * default 21 gives a 2100 ms pause.
     */
    public static int WAIT_MIN = 21;
    public static int WAIT_RAND = 11;
    public static final int WAIT_MIN_VIP = 6;
    public static final int WAIT_RAND_VIP = 6;
    /**
     * Searched with Arrays.binarySearch, so it must be sorted first; initDefaults does that.
     */
    public static final String[] VIPs = { "user1", "user2", "user3", "user4", "user5", "user6", "user7", "user8", "user9", "user10" };
    public static final int MAX_CACHES_TO_STRING = 75;
    public static final int MAX_SEARCH_KM = 150;

    public static final String LANGUAGES = "Česky:cs;English:en;Slovensky:sk";

    private static CachePrinterGUI gui = null;

    public static CachePrinterGUI getGUI() {
        return gui;
    }

    public static final CookiesHolder cookies = new CookiesHolder();

    public static final String WARNING = "";

    /**
     * Case-insensitive prefix test on the os.name property, e.g. "win" matches "Windows". An unset
     * property becomes an empty string, which matches only an empty prefix.
     */
    public static boolean isPlatform(String platformStartsWith) {
        String os = System.getProperty("os.name", "");
        if (os != null && os.toUpperCase().startsWith(platformStartsWith.toUpperCase()))
            return true;
        return false;
    }

    private static String loggedUser = null;

    public static String getLoggedUser() {
        return loggedUser;
    }

    /**
     * Returns true only when the page returned after posting the form contains the LoggedInPanel
     * marker. An exception is printed and yields the flag as it stood, which is false unless
     * success was already recorded.
     */
    public static boolean loginGeocaching(String userName, String password, CookiesHolder cookies) {
        boolean loginOK = false;
        try {
            URL url = new URL("https://www.geocaching.com/login/default.aspx?RESETCOMPLETE=N"
                    + "&redir=http://www.geocaching.com/default.aspx");
            // The first GET supplies the hidden ASP.NET fields (view state and previous page) that
            // the sign-in post must send back.
            StringBuffer page = MultiPartFormOutputStream.getResultPage(url, null, cookies, null, null);

            FormField[] ff = { new FormField("__VIEWSTATE", MultiPartFormOutputStream.getViewState(page)),
                    new FormField("__PREVIOUSPAGE", MultiPartFormOutputStream.getPreviousPage(page)),

                    new FormField("ctl00$tbUsername", userName), new FormField("ctl00$tbPassword", password),
                    new FormField("ctl00$cbRememberMe", ""), new FormField("ctl00$btnSignIn", "Sign In")
            };

            try {
                // Pause between fetching the form and posting it; an interrupt just ends the pause
                // early.
                Thread.sleep(WAIT_MIN * 100);
            } catch (InterruptedException e) {
            }
            url = new URL("https://www.geocaching.com/login/default.aspx?RESET=N");
            page = MultiPartFormOutputStream.getResultPage(url, ff, cookies, null, null);

            if (page.toString().contains("LoggedInPanel")) {
                loginOK = true;
                // Set only on success; a later failed attempt leaves the previous user in place.
                loggedUser = userName;
            } else
                System.err.println("login failed: " + userName);

            // listed users logged in on the shared cookie holder get shorter waits between requests
            if (loginOK && Arrays.binarySearch(VIPs, userName) >= 0 && cookies == CachePrinter.cookies) {
                WAIT_MIN = WAIT_MIN_VIP;
                WAIT_RAND = WAIT_RAND_VIP;
            }

            return loginOK;
        } catch (Exception e) {
            System.err.println("Login Error:");
            e.printStackTrace();
            return loginOK;
        }
    }

    public static void initDefaults() {
        System.out.println("Init defaults...");

        // This sort is what makes the binarySearch in loginGeocaching valid, so initDefaults must
        // run before any login.
        Arrays.sort(VIPs);

        CachePrinter.loadProxySettings();


        // Uses the stored language preference, else the system locale's language; "cz" is mapped
        // to the code "cs".
        String lang = CachePrinterGUI.userPrefs.get("language", Locale.getDefault().getLanguage().toLowerCase());
        if ("cz".equalsIgnoreCase(lang))
            lang = "cs";

        // If switching to the chosen language fails, it retries with null.
        if (!CPMessages.switchLanguage(lang))
            CPMessages.switchLanguage(null);


        // An unset preference sets the property to an empty string.
        System.setProperty(BrowserLauncher.BROWSER_SYSTEM_PROPERTY, CachePrinterGUI.userPrefs.get("browser", ""));
    }


    public static void loadProxySettings() {
        boolean useProxy = OutputSettings.settingsPrefs.getBoolean("UseProxy", false);
        // When the proxy is off the host is blanked, but the port is still copied from
        // preferences.
        System.getProperties().put("proxySet", "" + useProxy);
        System.getProperties().put("proxyHost", useProxy ? OutputSettings.settingsPrefs.get("ProxyServer", "") : "");
        System.getProperties().put("proxyPort", OutputSettings.settingsPrefs.get("ProxyPort", ""));
    }

    public static void main(String[] args) {
        // Handled before any initialisation, so a version request prints and exits without
        // touching preferences or the GUI.
        parseCommandLine(args);

        CachePrinter.initDefaults();


        // The look and feel, icons and frame are all created on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    String laf = CachePrinterGUI.userPrefs.get("LookAndFeel", "");
                    // An empty setting selects the cross-platform look and feel. A class name that
                    // fails to load is ignored, and Swing keeps its current look and feel.
                    if (laf == null || laf.length() < 1)
                        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                    else
                        UIManager.setLookAndFeel(laf);
                } catch (Exception e) {
                }
                // The application loads every icon now, while the applet path creates the instance
                // with load set to false.
                Icons.createInstance(true);
                gui = new CachePrinterGUI();
                gui.createAndShowFrame();
            }
        });
    }

    public static void parseCommandLine(String[] args) {
        if (args.length > 0) {
            // "-ver" is matched case-insensitively and "--version" exactly. Only the first
            // argument is checked.
            if ("-ver".equalsIgnoreCase(args[0]) || "--version".equals(args[0])) {
                System.out.println(APPNAME + " ver." + APPVER);
                System.out.println(APPCOPYRIGHT);
                System.out.println("Build: " + BUILD);
                System.exit(0);

            }
        }
    }

    @Override
    public void init() {
        // Same initialisation as main, but run on the applet's calling thread, with the icon
        // instance created without loading.
        CachePrinter.initDefaults();

        Icons.createInstance(false);

        gui = new CachePrinterGUI();
        gui.createAndShowApplet(this);
    }

    @Override
    public void destroy() {
        // Relies on init having created gui.
        gui.close();
    }
}
