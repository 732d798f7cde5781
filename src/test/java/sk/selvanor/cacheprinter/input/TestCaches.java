package sk.selvanor.cacheprinter.input;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import sk.selvanor.cacheprinter.items.Geocache;
import sk.selvanor.cacheprinter.items.cached.CacheItemCached;
import sk.selvanor.cacheprinter.output.OutputSettings;

/**
 * Test data: the caches of src/test/resources/caches.gpx, read the way File › Open reads a file,
 * and output settings kept in a scratch preferences node.
 */
public class TestCaches {

    /**
     * Holds the real settings node while a scratch node is in use. Null means nothing has been
     * swapped out.
     */
    private static Preferences userSettings;

    /** Like Output.actionOpenGPX: every cache is flagged parsed, saved and unloaded. */
    public static LinkedList<CacheItemCached> read(InputStream in) throws Exception {
        final LinkedList<CacheItemCached> caches = new LinkedList<CacheItemCached>();
        GpxCacheItemsProvider.parse(in, new GeocachesListener() {
            public void geocache(Geocache geocache) {
                geocache.setWasParsed(true);
                CacheItemCached cached = new CacheItemCached(geocache);
                cached.save();
                cached.unload();
                caches.add(cached);
            }
        });
        return caches;
    }

    public static LinkedList<CacheItemCached> read() throws Exception {
        return read(TestCaches.class.getResourceAsStream("/caches.gpx"));
    }

    /**
     * Points OutputSettings (and the export panels) at an empty scratch node, so every control
     * starts at its default, then stores the given key, value pairs there.
     */
    public static void scratchSettings(String... keysAndValues) throws Exception {
        // Only the first call saves the original node, so calling this twice in one test never
        // saves the scratch node as the original.
        if (userSettings == null) userSettings = OutputSettings.settingsPrefs;
        Preferences p = Preferences.userRoot().node("selvanor.sk/cacheprinter-test/settings");
        // Clearing drops keys left by an earlier test, so unset controls fall back to their
        // defaults.
        p.clear();
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) p.put(keysAndValues[i], keysAndValues[i + 1]);
        OutputSettings.settingsPrefs = p;
    }

    public static void restoreSettings() throws Exception {
        // Returns at once when no scratch node was set, so every @After may call it.
        if (userSettings == null) return;
        // Removes the parent "cacheprinter-test" node, and with it the whole test subtree.
        OutputSettings.settingsPrefs.parent().removeNode();
        OutputSettings.settingsPrefs = userSettings;
        userSettings = null;
    }
}
