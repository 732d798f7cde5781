/*
 * Predicate that decides whether a given cookie matches.
 */
package com.telrirel.net.http.cookie;

public interface CookieMatcher {

    public boolean doMatch(Cookie cCookie);
}
