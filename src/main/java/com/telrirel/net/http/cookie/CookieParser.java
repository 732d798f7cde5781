/*
 * Contract for turning server headers into a cookie jar for a URL, and for deciding which cookies
 * may be stored or sent back.
 */
package com.telrirel.net.http.cookie;

import com.telrirel.net.http.Header;

import java.net.URL;

public interface CookieParser {

    public Header getCookieHeaders(CookieJar cj);

    public boolean allowedCookie(Cookie c, URL u);

    public CookieJar parseCookies(Header uhServerHeader, URL u) throws MalformedCookieException;

    public boolean sendCookieWithURL(Cookie cCookie, URL u, boolean checkExpiry);
}
