/*
 * Singleton of application icons, each loaded from the images/icons/ resource folder through
 * FindCacheDialog's class loader and scaled to the button size. createInstance always replaces the
 * singleton and either loads every icon or leaves all fields null. getInstance builds a loaded
 * instance only when none exists, so an instance made with load false stays unloaded. ExImageIcon
 * adds scaling to a square bound that keeps the aspect ratio.
 */
package sk.selvanor.cacheprinter;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import sk.selvanor.cacheprinter.find.FindCacheDialog;

public class Icons {

    /**
     * With load false, every icon field stays null.
     */
    private Icons(boolean load) {
        if (load)
            load();
    }

    /**
     * Shared singleton; createInstance overwrites it, while getInstance fills it only when it is
     * empty.
     */
    private static Icons instance = null;

    public ExImageIcon GC_LOGO;
    public ExImageIcon CP_LOGO;
    public ExImageIcon GPSR;
    public ExImageIcon ADD_WPT_NAME;
    public ExImageIcon FIND_NEAREST;
    public ExImageIcon FIND_NEAREST_CACHES;
    public ExImageIcon SEARCH;
    public ExImageIcon CANCEL;
    public ExImageIcon LEFT;
    public ExImageIcon RIGHT;
    public ExImageIcon UP;
    public ExImageIcon DOWN;

    public ExImageIcon LOGIN;
    public ExImageIcon CUT;
    public ExImageIcon ADD;
    public ExImageIcon INFO;
    public ExImageIcon HELP;
    public ExImageIcon EXIT;
    public ExImageIcon GENERATE;
    public ExImageIcon SAVE;
    public ExImageIcon OPEN_BROWSER;

    public ExImageIcon KML_ICON;
    public ExImageIcon XML_ICON;
    public ExImageIcon CSV_ICON;
    public ExImageIcon READ_MANIAC_ICON;
    public ExImageIcon MAP;
    public ExImageIcon PREVIEW;
    public ExImageIcon FILE_NEW;
    public ExImageIcon FILE_OPEN;
    public ExImageIcon FILE_SAVE;
    public ExImageIcon CACHE_RELOAD;
    public ExImageIcon CACHES_RESTART;
    public ExImageIcon CACHES_STOP;

    public static void createInstance(boolean load) {
        instance = new Icons(load);
    }

    public static Icons getInstance() {
        if (instance == null)
            instance = new Icons(true);
        return instance;
    }

    /**
     * Instance field initializers run before the constructor body, so cl and ICONSDIR are already
     * set when the constructor calls load.
     */
    public final ClassLoader cl = FindCacheDialog.class.getClassLoader();
    public final String ICONSDIR = "images/icons/";

    /**
     * Each icon is scaled to SIZE_BUTTON by getExImageIcon. Any icon that fails to load is left
     * null, so users of these fields must handle null.
     */
    private void load() {
        GC_LOGO = getExImageIcon("gclogo.jpg");
        CP_LOGO = getExImageIcon("cplogo.png");
        GPSR = getExImageIcon("gpsr.png");
        ADD_WPT_NAME = getExImageIcon("addwptname.gif");
        FIND_NEAREST = getExImageIcon("findnearest.gif");
        FIND_NEAREST_CACHES = getExImageIcon("findnearestc.gif");
        SEARCH = getExImageIcon("search.png");
        CANCEL = getExImageIcon("cancel.gif");
        LEFT = getExImageIcon("left.png");
        RIGHT = getExImageIcon("right.png");
        UP = getExImageIcon("up.png");
        DOWN = getExImageIcon("down.png");

        LOGIN = getExImageIcon("login.png");
        CUT = getExImageIcon("cut.png");
        ADD = getExImageIcon("add.png");
        INFO = getExImageIcon("info.png");

        HELP = getExImageIcon("help.png");
        EXIT = getExImageIcon("exit.png");
        GENERATE = getExImageIcon("generate.png");
        SAVE = getExImageIcon("save.png");
        OPEN_BROWSER = getExImageIcon("openbrowser.png");

        KML_ICON = getExImageIcon("google_icon.png");
        XML_ICON = getExImageIcon("icon_xml.gif");
        CSV_ICON = getExImageIcon("icon_csv.png");
        READ_MANIAC_ICON = getExImageIcon("read_maniac.png");

        FILE_NEW = getExImageIcon("page_white.png");
        FILE_OPEN = getExImageIcon("book_open.png");
        FILE_SAVE = getExImageIcon("page_save.png");
        CACHE_RELOAD = getExImageIcon("arrow_refresh.png");
        CACHES_RESTART = getExImageIcon("control_play_blue.png");
        CACHES_STOP = getExImageIcon("control_stop_blue.png");

        MAP = getExImageIcon("map.png");
        PREVIEW = getExImageIcon("preview.png");
    }

    public static class ExImageIcon extends ImageIcon {
        private static final long serialVersionUID = 1L;

        public ExImageIcon(URL url) {
            super(url);
        }

        public ExImageIcon(Image img) {
            super(img);
        }

        /**
         * Target edge lengths in pixels for sized. They are mutable statics, so changing
         * SIZE_BUTTON affects only icons loaded afterwards.
         */
        public static int SIZE_BUTTON = 16;
        public static int SIZE_MENU = 16;
        public static int SIZE_TOOLBAR = 20;
        public static int SIZE_INTERNALFRAME = 16;

        /**
         * Scales the image so its longer side equals size, and the other side keeps the ratio
         * through integer division. For example, 32x24 at size 16 gives h = 16*24/32 = 12 and w =
         * 16. A square 24x24 takes the else branch and becomes 16x16.
         */
        public ExImageIcon sized(int size) {
            Image im = this.getImage();
            if (im == null)
                return null;

            int w = im.getWidth(null);
            int h = im.getHeight(null);

            // A width or height that is not yet known (negative) or is zero yields null instead of
            // an icon.
            if (w < 1 || h < 1)
                return null;

            if (w > h) {
                h = size * h / w;
                w = size;
            } else {
                w = size * w / h;
                h = size;
            }

            return new ExImageIcon(im.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
        }

        private ExImageIcon button() {
            return this.sized(SIZE_BUTTON);
        }

        private ExImageIcon menu() {
            return this.sized(SIZE_MENU);
        }

        private ExImageIcon toolbar() {
            return this.sized(SIZE_TOOLBAR);
        }
    }

    public ExImageIcon getExImageIcon(String name) {
        try {
            // A missing resource gives a null URL, which ImageIcon's constructor rejects with an
            // exception. The catch then prints the name and returns null; button() may also return
            // null.
            ExImageIcon ei = new ExImageIcon(cl.getResource(ICONSDIR + name));
            return ei.button();
        } catch (Exception e) {
            System.out.println("Error loading icon: " + name);
            return null;
        }
    }

}
