/*
 * Stand-in for the outside site: the data of the local stand-in server (stubs/), read from
 * stubs/site-data.txt. Not part of the program.
 */
package stubsite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Users, countries, places and caches of the stand-in, as read from its data file. */
public class SiteData {

    public static class User {
        public String name, password, guid, homepage;
        public int id;
        public LocalDate memberSince, lastVisit;
        public boolean premium;
    }

    public static class Place {
        public String city, state, country;
        public double lat, lon;
    }

    public static class Attr {
        public String icon, text;
    }

    public static class Tb {
        public String guid, name, icon;
    }

    public static class Wpt {
        public String prefix, lookup, wid, name, typeIcon, typeText, note;
        public Double lat, lon; // null: hidden
    }

    public static class Log {
        public String luid, icon, text, imageId, imageName, imageDesc;
        public LocalDate date;
        public User user;

        public boolean isFind() {
            return FIND_ICONS.contains(icon);
        }
    }

    public static class Cache {
        public String wpt, guid, name, type, size, state, status, shortDesc = "", longDesc = "", hint = "";
        public int id, countryId;
        public double difficulty, terrain, lat, lon;
        public User owner;
        public LocalDate hidden;
        public final List<Attr> attrs = new ArrayList<>();
        public final List<Tb> tbs = new ArrayList<>();
        public final List<Wpt> wpts = new ArrayList<>();
        public final List<Log> logs = new ArrayList<>(); // newest first

        public String typeName() {
            return TYPE_NAMES.get(type);
        }

        public boolean isFoundBy(User u) {
            for (Log l : logs)
                if (l.user == u && l.isFind())
                    return true;
            return false;
        }
    }

    /** WptTypes icon → type name, as the site names them. */
    public static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();
    /** WptTypes icon → label of the profile statistics row. */
    public static final Map<String, String> STAT_LABELS = new LinkedHashMap<>();
    static {
        String[][] t = { { "2", "Traditional Cache", "Traditional Caches" }, { "3", "Multi-cache", "Multi-caches" },
                { "8", "Unknown Cache", "Unknown Caches" }, { "11", "Webcam Cache", "Webcam Caches" },
                { "6", "Event Cache", "Event Caches" }, { "4", "Virtual Cache", "Virtual Caches" },
                { "5", "Letterbox Hybrid", "Letterbox Hybrids" },
                { "12", "Locationless (Reverse) Cache", "Locationless (Reverse) Caches" },
                { "earthcache", "Earthcache", "Earthcaches" },
                { "13", "Cache In Trash Out Event", "Cache In Trash Out Events" } };
        for (String[] r : t) {
            TYPE_NAMES.put(r[0], r[1]);
            STAT_LABELS.put(r[0], r[2]);
        }
    }
    static final List<String> FIND_ICONS = List.of("icon_smile", "icon_camera", "icon_attended");

    public final List<User> users = new ArrayList<>();
    public final Map<Integer, String> countries = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    public final List<Cache> caches = new ArrayList<>();

    public static SiteData load(Path file) throws IOException {
        SiteData d = new SiteData();
        Cache c = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                case "user": {
                    User u = new User();
                    u.name = f[1];
                    u.password = f[2];
                    u.guid = f[3];
                    u.id = Integer.parseInt(f[4]);
                    u.memberSince = LocalDate.parse(f[5]);
                    u.lastVisit = LocalDate.parse(f[6]);
                    u.premium = "y".equals(f[7]);
                    u.homepage = f[8];
                    d.users.add(u);
                    break;
                }
                case "country":
                    d.countries.put(Integer.parseInt(f[1]), f[2]);
                    break;
                case "place": {
                    Place p = new Place();
                    p.city = f[1];
                    p.lat = Double.parseDouble(f[2]);
                    p.lon = Double.parseDouble(f[3]);
                    p.state = f[4];
                    p.country = f[5];
                    d.places.add(p);
                    break;
                }
                case "cache":
                    c = new Cache();
                    c.wpt = f[1];
                    c.guid = uuid("cache", c.wpt);
                    c.id = Integer.parseInt(f[2]);
                    c.name = f[3];
                    c.type = f[4];
                    c.size = f[5];
                    c.difficulty = Double.parseDouble(f[6]);
                    c.terrain = Double.parseDouble(f[7]);
                    c.owner = d.user(f[8]);
                    c.hidden = LocalDate.parse(f[9]);
                    c.lat = Double.parseDouble(f[10]);
                    c.lon = Double.parseDouble(f[11]);
                    c.countryId = Integer.parseInt(f[12]);
                    c.state = f[13];
                    c.status = f[14];
                    if (c.owner == null || c.typeName() == null || !d.countries.containsKey(c.countryId))
                        throw new IllegalArgumentException("unknown owner, type or country");
                    d.caches.add(c);
                    break;
                case "short":
                    c.shortDesc = f[1];
                    break;
                case "long":
                    c.longDesc = f[1];
                    break;
                case "hint":
                    c.hint = f[1];
                    break;
                case "attr": {
                    Attr a = new Attr();
                    a.icon = f[1];
                    a.text = f[2];
                    c.attrs.add(a);
                    break;
                }
                case "tb": {
                    Tb t = new Tb();
                    t.guid = uuid("tb", c.wpt + "/" + f[1]);
                    t.name = f[1];
                    t.icon = f[2];
                    c.tbs.add(t);
                    break;
                }
                case "wpt": {
                    Wpt w = new Wpt();
                    w.prefix = f[1];
                    w.lookup = f[2];
                    w.wid = uuid("wpt", c.wpt + "/" + f[1]);
                    w.name = f[3];
                    w.typeIcon = f[4];
                    w.typeText = f[5];
                    if (!f[6].isEmpty()) {
                        w.lat = Double.parseDouble(f[6]);
                        w.lon = Double.parseDouble(f[7]);
                    }
                    w.note = f[8];
                    c.wpts.add(w);
                    break;
                }
                case "log": {
                    Log l = new Log();
                    l.luid = uuid("log", c.wpt + "/" + c.logs.size());
                    l.icon = f[1];
                    l.date = LocalDate.parse(f[2]);
                    l.user = d.user(f[3]);
                    l.text = f[4];
                    if (f.length > 5) {
                        l.imageId = uuid("img", l.luid);
                        l.imageName = f[5];
                        l.imageDesc = f[6];
                    }
                    if (l.user == null)
                        throw new IllegalArgumentException("unknown user " + f[3]);
                    c.logs.add(l);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e, e);
            }
        }
        for (Cache k : d.caches)
            k.logs.sort((a, b) -> b.date.compareTo(a.date));
        return d;
    }

    static String uuid(String kind, String key) {
        // Guids here are not stored in the data but made as name-based UUIDs from kind and key, so
        // a cache, trackable, waypoint, log or image gets the same guid on every load of the same
        // file.
        return UUID.nameUUIDFromBytes((kind + ":" + key).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public User user(String name) {
        for (User u : users)
            if (u.name.equalsIgnoreCase(name))
                return u;
        return null;
    }

    public User userByGuid(String guid) {
        for (User u : users)
            if (u.guid.equalsIgnoreCase(guid))
                return u;
        return null;
    }

    public Cache cache(String wpt, String guid) {
        for (Cache c : caches)
            if ((wpt != null && c.wpt.equalsIgnoreCase(wpt)) || (guid != null && c.guid.equalsIgnoreCase(guid)))
                return c;
        return null;
    }

    /** Number of caches of the given user found (finds) or owned, per type icon. */
    public Map<String, Integer> countByType(User u, boolean found) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Cache c : caches)
            if (found ? c.isFoundBy(u) : c.owner == u)
                m.merge(c.type, 1, Integer::sum);
        return m;
    }

    public int findCount(User u) {
        int n = 0;
        for (int v : countByType(u, true).values())
            n += v;
        return n;
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
