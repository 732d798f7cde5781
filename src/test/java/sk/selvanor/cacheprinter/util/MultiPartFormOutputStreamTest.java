/*
 * Tests MultiPartFormOutputStream.getResultPage against an HTTP server started once for the class
 * on a loopback port. The echo handler replies with the request method, the Content-Type header,
 * the Cookie header and the body, joined by '|'. It then appends two hidden inputs and a non-ASCII
 * tail, so each test reads what the client sent straight from the returned page. Cookies travel in
 * a CookiesHolder: a path under /login/ sets one, and a later call with the same holder must send
 * it back.
 */
package sk.selvanor.cacheprinter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import sk.selvanor.cacheprinter.util.MultiPartFormOutputStream.FormField;

/**
 * Against a small server that echoes method, content type, cookie and body, and sets a cookie
 * under /login/.
 */
public class MultiPartFormOutputStreamTest {

    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. base is then built from the port actually
        // bound, so no test hard-codes one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", MultiPartFormOutputStreamTest::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static void echo(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            // The body is read in full before any reply, so the echo can include it;
            // sendResponseHeaders comes only after this.
            in.transferTo(body);
        }
        if (ex.getRequestURI().getPath().startsWith("/login/"))
            ex.getResponseHeaders().add("Set-Cookie", "ASPXAUTH=s3cr3t; path=/");
        // Both hidden inputs go into every reply, so getViewState and getPreviousPage find values
        // on any path. The trailing degree sign shows whether the response was decoded as UTF-8 or
        // mangled.
        String reply = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                + ex.getRequestHeaders().getFirst("Cookie") + "|" + body.toString("UTF-8")
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"vs1\" />"
                + "<input type=\"hidden\" name=\"__PREVIOUSPAGE\" id=\"__PREVIOUSPAGE\" value=\"pp1\" /> 48°";
        byte[] b = reply.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        // The length is the byte count of the UTF-8 encoding. It is larger than the character
        // count, because the degree sign and accented body letters take two bytes each.
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    @Test
    public void getReadsUtf8PageAndHiddenInputs() throws Exception {
        StringBuffer page = MultiPartFormOutputStream.getResultPage(new URL(base + "/seek/a.aspx"), null,
                new CookiesHolder(), null, null);
        // Without form fields the request is a GET that sends no Content-Type and no Cookie
        // header. getFirst then gives null, which the echo prints as "null".
        assertTrue(page.toString(), page.toString().startsWith("GET|null|null|"));
        assertTrue(page.toString().endsWith(" 48°"));
        assertEquals("vs1", MultiPartFormOutputStream.getViewState(page));
        assertEquals("pp1", MultiPartFormOutputStream.getPreviousPage(page));
    }

    @Test
    public void postSendsMultipartFieldsAndCookiesComeBack() throws Exception {
        CookiesHolder cookies = new CookiesHolder();
        // The null value of the second field is expected to go out as an empty part; the
        // __VIEWSTATE assertion below checks for an empty line between the headers and the CRLF.
        FormField[] ff = { new FormField("ctl00$tbUsername", "Ďuro"), new FormField("__VIEWSTATE", null) };
        String page = MultiPartFormOutputStream.getResultPage(new URL(base + "/login/default.aspx"), ff, cookies,
                null, null).toString();
        assertTrue(page, page.startsWith("POST|multipart/form-data; boundary="));
        assertTrue(page, page.contains("name=\"ctl00$tbUsername\"\r\n\r\nĎuro\r\n"));
        assertTrue(page, page.contains("name=\"__VIEWSTATE\"\r\n\r\n\r\n"));
        // "--" followed by CRLF right before the appended input shows that the closing boundary is
        // the last thing in the request body.
        assertTrue(page, page.contains("--\r\n<input"));

        // the cookie set under /login/ with path=/ goes with a later request elsewhere
        page = MultiPartFormOutputStream.getResultPage(new URL(base + "/seek/b.aspx"), null, cookies, null, null)
                .toString();
        assertTrue(page, page.startsWith("GET|null|") && page.contains("ASPXAUTH=s3cr3t"));
    }

    @Test
    public void cancelledOrUnreachablePageIsEmptyNotNull() throws Exception {
        Cancelabler c = new Cancelabler();
        c.cancel();
        // A Cancelabler cancelled before the call must yield an empty page, and so must a null
        // URL. In both cases the test expects an empty buffer rather than null.
        assertEquals("", MultiPartFormOutputStream.getResultPage(new URL(base + "/x"), null, null, c, null)
                .toString());
        assertEquals("", MultiPartFormOutputStream.getResultPage(null, null, null, null, null).toString());
    }
}
