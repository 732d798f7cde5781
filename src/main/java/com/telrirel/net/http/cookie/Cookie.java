package com.telrirel.net.http.cookie;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * An HTTP cookie: name, value, the domain and path it belongs to, its version (0 for
 * Netscape-style, 1 for RFC 2965), an optional expiry time and the secure flag. Two cookies are
 * equal when name, domain (ignoring case) and path are equal.
 */
public class Cookie implements Cloneable, Serializable, Comparable<Cookie> {

    private static final long serialVersionUID = 1L;

    /**
     * Fields are mutable, but equals and hashCode use only name, domain and path. Changing these
     * on a cookie held in a hashed collection breaks lookup.
     */
    private String name;
    private String value;
    private String domain;
    private String path;
    private int version;
    private Date expires;
    private boolean secure;

    public Cookie(String name, String value, String domain, String path) {
        this.name = name;
        this.value = value;
        // Goes through setDomain so the domain is lower-case from the start. This is what lets
        // equals compare domains exactly and still ignore case.
        setDomain(domain);
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the value as received, including any surrounding quotes.
     */
    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Sets the domain; it is kept in lower case.
     */
    public void setDomain(String domain) {
        this.domain = domain == null ? null : domain.toLowerCase(Locale.ROOT);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the expiry time, or null for a cookie that lasts for the session.
     */
    public Date getExpires() {
        // Date is mutable. Copying on the way in and out keeps callers from changing a stored
        // cookie's expiry.
        return expires == null ? null : (Date) expires.clone();
    }

    public void setExpires(Date expires) {
        this.expires = expires == null ? null : (Date) expires.clone();
    }

    /**
     * Sets the expiry time from a Max-Age in seconds, counted from now; 0 expires the cookie.
     */
    public void setMaxAge(long seconds) {
        // Example: 3600 gives an expiry one hour from now. A negative value lies in the past, and
        // 0 makes isExpired true at once.
        expires = new Date(System.currentTimeMillis() + seconds * 1000L);
    }

    public boolean isExpired() {
        // Uses <= so an expiry of exactly now counts as expired. A session cookie (null) never
        // expires.
        return expires != null && expires.getTime() <= System.currentTimeMillis();
    }

    /**
     * Returns true if the cookie may only be sent over a secure connection.
     */
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns true if the cookie can be stored and sent: a name that is a token not starting with
     * '$', a value without control characters and without ';' unless quoted, a non-empty domain, a
     * path starting with '/' and version 0 or 1.
     */
    public boolean isValid() {
        // isToken rejects a null name first, so name.startsWith is never reached with null.
        return isToken(name) && !name.startsWith("$")
                && isValidValue(value)
                && domain != null && !domain.trim().isEmpty()
                && path != null && path.startsWith("/")
                && (version == 0 || version == 1);
    }

    /**
     * Returns true if s is a non-empty HTTP token (no separators, spaces or control characters).
     */
    static boolean isToken(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // ch <= ' ' excludes space and control characters. ch >= 127 excludes DEL and all
            // non-ASCII.
            if (ch <= ' ' || ch >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(ch) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidValue(String s) {
        if (s == null) {
            return false;
        }
        // A lone '"' does not count as quoted. Quotes allow only ';'; control characters are
        // rejected even inside them.
        boolean quoted = s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < ' ' || ch == 127 || (!quoted && ch == ';')) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Cookie)) {
            return false;
        }
        Cookie c = (Cookie) o;
        // Domains are already lower-case, so plain equals ignores case. Value, version, expiry and
        // secure do not affect equality.
        return eq(name, c.name) && eq(domain, c.domain) && eq(path, c.path);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Must use exactly the fields equals uses.
        return 31 * (31 * hash(name) + hash(domain)) + hash(path);
    }

    private static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }

    /**
     * Orders cookies as they are sent: longer (more specific) paths first, then by path, domain
     * and name. Returns 0 exactly for equal cookies.
     */
    @Override
    public int compareTo(Cookie c) {
        // Arguments are swapped so the longer path sorts first: "/a/b/" before "/a/". A null path
        // counts as length 0.
        int r = Integer.compare(len(c.path), len(path));
        if (r == 0) {
            r = cmp(path, c.path);
        }
        if (r == 0) {
            r = cmp(domain, c.domain);
        }
        if (r == 0) {
            r = cmp(name, c.name);
        }
        return r;
    }

    private static int len(String s) {
        return s == null ? 0 : s.length();
    }

    private static int cmp(String a, String b) {
        if (a == null) {
            // Null sorts before any string.
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public Cookie clone() {
        try {
            Cookie c = (Cookie) super.clone();
            // super.clone is shallow. The Date is copied so the clone and the original never share
            // it.
            c.expires = getExpires();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('=').append(value);
        sb.append("; Domain=").append(domain).append("; Path=").append(path);
        // Version 0 is left out of the text.
        if (version != 0) {
            sb.append("; Version=").append(version);
        }
        if (expires != null) {
            sb.append("; Expires=").append(expires);
        }
        if (secure) {
            sb.append("; Secure");
        }
        return sb.toString();
    }
}
