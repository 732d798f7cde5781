/*
 * Stand-in for the outside site: a local server that replaces the geocaching website, the Yahoo
 * geocode and map-image APIs, the program's home page and the image hosts, for runs and tests
 * without network. It is not part of the program. Pages are computed from stubs/site-data.txt.
 *
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key in stubs/site.p12) and
 * dispatches on the Host header. The program reaches it with -Djdk.net.hosts.file=stubs/hosts
 * and the keystore as its trust store (see stubs/run).
 */
package stubsite;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class SiteStub {
    /** Password of stubs/site.p12 (server key and the program's trust store). */
    public static final String KEYSTORE_PASSWORD = "stubsite";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static SiteData data;
    private static GcPages gc;
    private static Path dir;
    static volatile boolean verbose;

    private SiteStub() {
    }

    /** Runs the stand-in until the process is killed. */
    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("stand-in site running on 127.0.0.1:80 and :443, data from " + dir.resolve("site-data.txt"));
        Thread.currentThread().join();
    }

    /** Starts both servers (once; later calls do nothing). Files are read from the directory of the system property stubsite.dir, default "stubs". */
    public static synchronized void start() {
        if (http != null)
            return;
        try {
            dir = Path.of(System.getProperty("stubsite.dir", "stubs"));
            data = SiteData.load(dir.resolve("site-data.txt"));
            gc = new GcPages(data);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubsite");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir.resolve("site.p12").toFile())) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] { http, https }) {
                s.createContext("/", SiteStub::exchange);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in site could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        if (pool != null)
            pool.shutdownNow();
        http = https = null;
        pool = null;
    }

    /** The data the pages are computed from (for tests). */
    public static SiteData data() {
        return data;
    }

    // ---- request and response ----

    static final class Req {
        String method, host, path, rawQuery;
        Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(), cookies = new LinkedHashMap<>();

        boolean isPost() {
            return "POST".equals(method);
        }

        String cookie(String name) {
            return cookies.get(name);
        }
    }

    static final class Resp {
        String type;
        byte[] body;
        List<String> cookies = new ArrayList<>();

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static Resp html(String s) {
        return new Resp("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            parseUrlEncoded(r.rawQuery, r.query);
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null)
                for (String h : cookieHeaders)
                    for (String c : h.split("[;,]")) {
                        int eq = c.indexOf('=');
                        if (eq > 0)
                            r.cookies.putIfAbsent(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data"))
                parseMultipart(body, ct, r.form);
            else
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);

            Resp resp;
            try {
                resp = dispatch(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = html("<html><body><p>Stand-in error: " + GcPages.esc(String.valueOf(e)) + "</p></body></html>\n");
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            for (String c : resp.cookies)
                ex.getResponseHeaders().add("Set-Cookie", c);
            if (verbose)
                System.out.println(r.method + " " + (ex.getHttpContext().getServer() instanceof HttpsServer ? "https://" : "http://")
                        + r.host + ex.getRequestURI() + " -> " + resp.body.length + " bytes");
            ex.sendResponseHeaders(200, resp.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
    }

    private static Resp dispatch(Req r) throws RuntimeException {
        // Every path with an image extension gets the same 16×16 grey placeholder, always labelled
        // image/png even for .gif or .jpg names, whereas a real image host returns the stored
        // picture in its own format.
        String p = r.path.toLowerCase(Locale.ROOT);
        if (p.matches(".*\\.(gif|png|jpg|jpeg)"))
            return new Resp("image/png", png(drawPlaceholder()));
        switch (r.host) {
        case "www.geocaching.com":
            return gc.handle(r);
        case "api.local.yahoo.com":
            return geocode(r);
        case "local.yahooapis.com":
            return p.startsWith("/mapimage") ? new Resp("image/png", png(drawMap(r))) : mapImageXml(r);
        case "app-home.example":
            return home(r);
        default:
            return html("<html><head><title>Stand-in</title></head><body><p>No such site on the stand-in: "
                    + GcPages.esc(r.host) + "</p></body></html>\n");
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty())
                continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                into.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.putIfAbsent(k, v);
            }
        }
    }

    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0)
            return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0)
                continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (!m.find())
                continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            into.putIfAbsent(m.group(1), value);
        }
    }

    // ---- Y1: geocode ----

    private static Resp geocode(Req r) {
        String city = r.query.getOrDefault("city", "").trim();
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"urn:yahoo:maps\">");
        // Only places whose city equals the city parameter, ignoring case, are returned, and other
        // query parameters are ignored. An empty or unknown city gives an empty ResultSet, and
        // each hit has precision "zip" with empty Address and Zip, unlike the real geocoder, which
        // resolves free addresses.
        for (SiteData.Place p : data.places)
            if (!city.isEmpty() && p.city.equalsIgnoreCase(city))
                b.append("<Result precision=\"zip\"><Latitude>").append(p.lat).append("</Latitude><Longitude>").append(p.lon)
                        .append("</Longitude><Address></Address><City>").append(xml(p.city)).append("</City><State>").append(xml(p.state))
                        .append("</State><Zip></Zip><Country>").append(p.country).append("</Country></Result>");
        b.append("</ResultSet>\n");
        return new Resp("text/xml; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- Y2: map image ----

    private static Resp mapImageXml(Req r) {
        String url = "http://local.yahooapis.com/mapimage/?lat=" + r.query.getOrDefault("latitude", "0") + "&lon="
                + r.query.getOrDefault("longitude", "0") + "&w=" + size(r.query.get("image_width")) + "&h="
                + size(r.query.get("image_height")) + "&z=" + r.query.getOrDefault("zoom", "6");
        return new Resp("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + xml(url) + "</Result>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static int size(String s) {
        try {
            return Math.max(10, Math.min(2000, Integer.parseInt(s.trim())));
        } catch (RuntimeException e) {
            return 100;
        }
    }

    private static BufferedImage drawMap(Req r) {
        // The picture is only a light grid with a red cross at the centre and the coordinates and
        // zoom written in the corner, not real map content as the real map-image service returns.
        int w = size(r.query.get("w")), h = size(r.query.get("h"));
        double lat = parse(r.query.get("lat")), lon = parse(r.query.get("lon"));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xD0D6C8));
        for (int x = w / 2 % 40; x < w; x += 40)
            g.drawLine(x, 0, x, h);
        for (int y = h / 2 % 40; y < h; y += 40)
            g.drawLine(0, y, w, y);
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(2));
        g.drawLine(w / 2 - 8, h / 2, w / 2 + 8, h / 2);
        g.drawLine(w / 2, h / 2 - 8, w / 2, h / 2 + 8);
        g.drawOval(w / 2 - 5, h / 2 - 5, 10, 10);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString(GcPages.coords(lat, lon), 6, h - 22);
        g.drawString("zoom " + r.query.getOrDefault("z", "?") + "  (stand-in map)", 6, h - 8);
        g.dispose();
        return img;
    }

    private static BufferedImage drawPlaceholder() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 16, 16);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- A1, A2: the program's home page ----

    private static Resp home(Req r) {
        String p = r.path.toLowerCase(Locale.ROOT);
        if (p.startsWith("/version")) {
            try {
                return new Resp("text/plain; charset=utf-8", Files.readAllBytes(dir.resolve("version.txt")));
            } catch (IOException e) {
                return new Resp("text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The help page is fixed text that only echoes the lang parameter.
        if (p.startsWith("/help"))
            return html("<html><head><meta charset=\"utf-8\" /><title>Help</title></head><body><h1>How to use the program</h1>"
                    + "<ol><li>Log in (Login menu).</li><li>Find caches (Caches menu) and add them to the list.</li>"
                    + "<li>Wait until the details are downloaded, then generate, print or export the list (Output menu).</li></ol>"
                    + "<p>Language: " + GcPages.esc(r.query.getOrDefault("lang", "")) + ". This is the local stand-in's help page.</p></body></html>\n");
        return html("<html><head><title>Home</title></head><body><p>Program home page (local stand-in). See <a href=\"/help/\">help</a> and <a href=\"/version/\">version</a>.</p></body></html>\n");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
