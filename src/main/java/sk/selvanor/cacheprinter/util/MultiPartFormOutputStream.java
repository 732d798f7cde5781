/*
 * Builds form requests and reads the reply page back as text. getResultPage drives the flow: it
 * opens the connection and passes it to the CookiesHolder for outgoing cookies. When fields are
 * given, it switches to POST and writes each FormField through a MultiPartFormOutputStream whose
 * boundary matches the Content-Type header. It then hands the connection back to the CookiesHolder
 * for the reply's cookies and reads the reply in blocks while the Cancelabler allows. getViewState
 * and getPreviousPage pull hidden input values out of a fetched page.
 */
package sk.selvanor.cacheprinter.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.selvanor.cacheprinter.items.CacheList;

/**
 * Writes form fields as a multipart/form-data body and fetches pages: GET without fields, POST
 * with them. Cookies go out and come back through a CookiesHolder.
 */
public class MultiPartFormOutputStream {

    private static final String NEWLINE = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Group 1 is the value of the first input named __PREVIOUSPAGE, with name before value in the
     * tag; DOTALL lets the tag span lines.
     */
    public static final Pattern PAT_PREVIOUSPAGE = Pattern.compile(
            "<input.*?name=['\"]__PREVIOUSPAGE['\"].*?value=['\"](.*?)['\"].*?>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);

    /**
     * One name and value of a form.
     */
    public static class FormField {
        private String name;
        private String value;

        public FormField(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private DataOutputStream out;
    private String boundary;

    public MultiPartFormOutputStream(OutputStream os, String boundary) {
        this.out = new DataOutputStream(os);
        this.boundary = boundary;
    }

    /**
     * A null value is written as an empty one; the value goes out as UTF-8.
     */
    public void writeField(String name, String value) throws IOException {
        // Each part opens with "--" plus the boundary, so the boundary must not occur inside any
        // value.
        out.writeBytes(PREFIX + boundary + NEWLINE);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
        out.writeBytes(NEWLINE);
        if (value != null)
            out.write(value.getBytes("UTF-8"));
        out.writeBytes(NEWLINE);
    }

    /**
     * Writes the closing boundary and closes the stream.
     */
    public void close() throws IOException {
        // The closing delimiter adds "--" after the boundary; once the stream is closed, no more
        // fields can be written.
        out.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
        out.flush();
        out.close();
    }

    public static String createBoundary() {
        // Twenty dashes, then the current time in hex: 255 ms gives "--------------------ff".
        return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Returns the page at the URL as UTF-8 text, never null: an empty or partial page after an
     * error or a cancel. The Statusabler gets a tick per block read.
     */
    public static StringBuffer getResultPage(URL url, FormField[] fields, CookiesHolder cookies,
            Cancelabler cancelabler, Statusabler statusabler) {
        StringBuffer page = new StringBuffer();
        if (url == null)
            return page;
        try {
            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);
            if (cookies != null)
                cookies.setCookies(conn);
            if (fields != null) {
                String boundary = createBoundary();
                if (conn instanceof HttpURLConnection)
                    ((HttpURLConnection) conn).setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", getContentType(boundary));
                MultiPartFormOutputStream form = new MultiPartFormOutputStream(conn.getOutputStream(), boundary);
                for (FormField f : fields)
                    form.writeField(f.name, f.value);
                // The body must be complete before the reply is read.
                form.close();
            }
            conn.connect();
            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            // Called after getInputStream, so the reply's header fields, and with them its
            // cookies, are available.
            if (cookies != null)
                cookies.getCookies(conn);
            try {
                char[] buf = new char[4096];
                int n;
                // Cancel is checked before each read, so a cancel keeps the blocks read so far; a
                // negative n marks the end of the stream.
                while ((cancelabler == null || !cancelabler.isCanceled()) && (n = in.read(buf)) >= 0) {
                    page.append(buf, 0, n);
                    if (statusabler != null)
                        statusabler.tick();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Errors are only logged, so the caller gets whatever was appended before the failure.
            System.err.println("Page Error: " + url + " " + e);
        }
        return page;
    }

    public static String getViewState(StringBuffer page) {
        return getInputValue(CacheList.PAT_VIEWSTATE, page);
    }

    public static String getPreviousPage(StringBuffer page) {
        return getInputValue(PAT_PREVIOUSPAGE, page);
    }

    private static String getInputValue(Pattern p, StringBuffer page) {
        Matcher m = p.matcher(page);
        // Gives "" rather than null when nothing matches, so the result can go straight into a
        // field value.
        return m.find() ? m.group(1) : "";
    }
}
