/*
 * Filters a cookie jar down to the cookies that a parser says should be sent to a URL, with expiry
 * checked only when asked.
 */
package com.telrirel.net.http.cookie;

import java.net.URL;
import java.util.Iterator;

public final class CookieUtils {

    public static CookieJar getCookiesForURL(CookieJar cj, CookieParser cp, URL u, boolean bRespectExpires) {
        if (u == null || cj == null || cp == null) {
            throw new IllegalArgumentException("Null Argument.");
        } else {
            // An empty jar is returned as the same object that was passed in, not a new jar, so
            // callers may get back their own instance.
            if (cj.isEmpty()) {
                return cj;
            } else {
                Iterator i = cj.iterator();
                CookieJar jar = new CookieJar();

                while (i.hasNext()) {
                    Cookie c = (Cookie) i.next();

                    if (cp.sendCookieWithURL(c, u, bRespectExpires)) {
                        jar.add(c);
                    }
                }

                return jar;
            }
        }
    }
}
