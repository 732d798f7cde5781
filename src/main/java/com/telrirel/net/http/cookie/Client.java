package com.telrirel.net.http.cookie;

import com.telrirel.net.http.Header;

import java.net.URLConnection;

/**
 * Sends the cookies of a jar with a connection and reads the cookies a response sets, using an
 * RFC 2965 parser shared by all clients.
 */
public class Client {

    /**
     * Shared by every client and thread. The parser has no mutable fields and creates a new
     * SimpleDateFormat per parse.
     */
    private static final CookieParser PARSER = new RFC2965CookieParser();

    /**
     * Sets the Cookie request header for the jar's cookies that go to the connection's URL (not
     * expired). Call before connecting. Returns the cookies sent; cj itself when it is empty.
     */
    public CookieJar setCookies(URLConnection urlConn, CookieJar cj) {
        if (urlConn == null || cj == null) {
            throw new IllegalArgumentException("Null Argument.");
        }
        if (cj.isEmpty()) {
            // Returns early, so the connection gets no Cookie property at all.
            return cj;
        }
        CookieJar eligible = CookieUtils.getCookiesForURL(cj, PARSER, urlConn.getURL(), true);
        // If no cookie is eligible, getCookieHeaders returns an empty Header and no property is
        // set.
        Header.setRequestProperties(urlConn, PARSER.getCookieHeaders(eligible));
        return eligible;
    }

    /**
     * Returns the cookies the connection's response sets (an empty jar if none). Call after
     * connecting.
     *
     * @throws MalformedCookieException if a cookie header cannot be parsed
     */
    public CookieJar getCookies(URLConnection urlConn) throws MalformedCookieException {
        if (urlConn == null) {
            throw new IllegalArgumentException("Null Argument.");
        }
        // Reading the response header connects the connection if needed.
        return PARSER.parseCookies(Header.getResponseHeader(urlConn), urlConn.getURL());
    }
}
