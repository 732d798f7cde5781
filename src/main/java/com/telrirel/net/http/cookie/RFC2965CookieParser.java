package com.telrirel.net.http.cookie;

import com.telrirel.net.http.Header;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Cookie parser for Set-Cookie2 (RFC 2965) and Netscape-style Set-Cookie headers. Parsing is
 * strict: a header that cannot be parsed throws MalformedCookieException. A well-formed cookie
 * that the request URL may not set (see allowedCookie) is dropped silently.
 * <p>
 * A cookie without Domain belongs to the request host only; an explicit Domain gets a leading
 * dot (unless it names the request host itself) and then also matches the hosts below it. A cookie
 * without Path gets the request path up to and including its last '/'. A cookie is sent to URLs
 * whose path starts with the cookie's path.
 */
public class RFC2965CookieParser implements CookieParser {

    /** Expires formats seen in Netscape-style cookies, tried in order (all GMT, English). */
    private static final String[] DATE_FORMATS = {
        "EEE, dd-MMM-yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd-MMM-yy HH:mm:ss zzz",
        "EEEE, dd-MMM-yy HH:mm:ss zzz",
        "EEE MMM d HH:mm:ss yyyy",
    };

    /** A comma followed by "token=" starts the next cookie of a header value. */
    private static final Pattern NEXT_COOKIE = Pattern.compile("\\s*[!#$%&'*+\\-.^_`|~0-9A-Za-z]+\\s*=.*",
            Pattern.DOTALL);

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    /**
     * Builds a single Cookie request header from the jar, more specific paths first. If the jar
     * holds an RFC 2965 cookie, the header starts with $Version="1" and such cookies carry their
     * $Path and (if it starts with a dot) $Domain. An empty jar gives an empty Header.
     */
    @Override
    public Header getCookieHeaders(CookieJar cj) {
        if (cj == null) {
            throw new IllegalArgumentException("Null Argument.");
        }
        Header h = new Header();
        List<Cookie> list = new ArrayList<>();
        boolean rfc2965 = false;
        // Each element is a Cookie, since add stores nothing else.
        for (Object o : cj) {
            Cookie c = (Cookie) o;
            list.add(c);
            // One version 1 cookie is enough to prefix the whole header with $Version="1".
            rfc2965 |= c.getVersion() > 0;
        }
        if (list.isEmpty()) {
            return h;
        }
        // compareTo puts longer paths first, e.g. "/a/b/" before "/".
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        if (rfc2965) {
            sb.append("$Version=\"1\"");
        }
        for (Cookie c : list) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // The value is sent as received, including any quotes.
            sb.append(c.getName()).append('=').append(c.getValue());
            if (c.getVersion() > 0) {
                sb.append("; $Path=\"").append(c.getPath()).append('"');
                // Only a domain from a Domain attribute starts with a dot. A host-only cookie
                // sends no $Domain.
                if (c.getDomain().startsWith(".")) {
                    sb.append("; $Domain=\"").append(c.getDomain()).append('"');
                }
            }
        }
        // All cookies go into one field, because setRequestProperties keeps only the last field of
        // a name.
        h.add("Cookie", sb.toString());
        return h;
    }

    /**
     * Returns true if a response from the URL may set the cookie: the cookie is valid; its domain is
     * the request host, or starts with a dot, has an embedded dot and domain-matches the host (an IP
     * address host allows only itself); for a version 1 cookie, the host part left of the domain
     * has no dot and the cookie's path is a prefix of the request path.
     */
    @Override
    public boolean allowedCookie(Cookie c, URL u) {
        if (c == null || u == null || !c.isValid()) {
            return false;
        }
        // Lower-cased like the cookie domain, so equals ignores case.
        String host = getHost(u);
        String domain = c.getDomain();
        if (!domain.equals(host)) {
            if (isIpAddress(host) || !domain.startsWith(".")
                    || domain.indexOf('.', 1) < 0 || !domainMatches(host, domain)) {
                return false;
            }
            // Example: host "a.b.example.com" with ".example.com" leaves "a.b", which has a dot,
            // so version 1 is rejected and version 0 allowed.
            if (c.getVersion() > 0 && host.endsWith(domain)
                    && host.substring(0, host.length() - domain.length()).indexOf('.') >= 0) {
                return false;
            }
        }
        // Version 0 cookies may set any path. The prefix test is plain text, so "/ab" counts as a
        // prefix of "/abc".
        return c.getVersion() == 0 || getPath(u).startsWith(c.getPath());
    }

    /**
     * Parses the Set-Cookie and Set-Cookie2 fields of a response from the URL into a new jar. A
     * Set-Cookie2 cookie replaces a Set-Cookie cookie with the same name, domain and path.
     *
     * @throws MalformedCookieException for the first cookie that cannot be parsed
     */
    @Override
    public CookieJar parseCookies(Header uhServerHeader, URL u) throws MalformedCookieException {
        if (uhServerHeader == null || u == null) {
            throw new IllegalArgumentException("Null Argument.");
        }
        CookieJar jar = new CookieJar();
        // Set-Cookie2 is parsed second so jar.add lets its cookies replace equal Set-Cookie ones.
        parseHeaders(uhServerHeader.getValues("Set-Cookie"), u, false, jar);
        parseHeaders(uhServerHeader.getValues("Set-Cookie2"), u, true, jar);
        return jar;
    }

    /**
     * Returns true if the cookie is to be sent to the URL: its domain matches the host, its path
     * is a prefix of the URL's path, a secure cookie only over https, and (if checkExpiry) it has
     * not expired.
     */
    @Override
    public boolean sendCookieWithURL(Cookie cCookie, URL u, boolean checkExpiry) {
        // isValid is not checked here; a null domain is handled by domainMatches.
        if (cCookie == null || u == null || cCookie.getPath() == null) {
            return false;
        }
        if (checkExpiry && cCookie.isExpired()) {
            return false;
        }
        if (cCookie.isSecure() && !"https".equalsIgnoreCase(u.getProtocol())) {
            return false;
        }
        // Plain prefix test: path "/a" is also sent to "/ab".
        return domainMatches(getHost(u), cCookie.getDomain()) && getPath(u).startsWith(cCookie.getPath());
    }

    private void parseHeaders(List<String> values, URL u, boolean set2, CookieJar jar)
            throws MalformedCookieException {
        for (String value : values) {
            for (String s : splitCookies(value)) {
                // The exception carries the whole field value, not just this one cookie.
                Cookie c = parseCookie(s, u, set2, value);
                // A disallowed cookie is dropped without an exception.
                if (allowedCookie(c, u)) {
                    jar.add(c);
                }
            }
        }
    }

    /**
     * Parses one cookie ("name=value" followed by ";"-separated attributes). Unknown attributes
     * and Comment, CommentURL, Discard, Port and HttpOnly are ignored; of a repeated attribute the
     * first one counts.
     */
    private Cookie parseCookie(String s, URL u, boolean set2, String header) throws MalformedCookieException {
        // Splits only at ';' outside quotes, so a quoted value may contain ';'.
        List<String> parts = split(s, ';');
        String first = parts.get(0).trim();
        int eq = first.indexOf('=');
        // Rejects a part without '=' ("flag") and an empty name ("=x").
        if (eq <= 0) {
            throw new MalformedCookieException("Cookie without name=value: " + s, header);
        }
        String name = first.substring(0, eq).trim();
        if (!Cookie.isToken(name) || name.startsWith("$")) {
            throw new MalformedCookieException("Invalid cookie name: " + name, header);
        }
        String host = getHost(u);
        String requestPath = getPath(u);
        // Defaults: host-only domain, and the request path up to its last '/'. "/dir/page.html"
        // gives "/dir/". getPath never returns "", so lastIndexOf is at least 0.
        Cookie c = new Cookie(name, first.substring(eq + 1).trim(), host,
                requestPath.substring(0, requestPath.lastIndexOf('/') + 1));

        Set<String> seen = new HashSet<>();
        boolean versionSeen = false;
        Long maxAge = null;
        Date expires = null;
        for (int i = 1; i < parts.size(); i++) {
            String p = parts.get(i).trim();
            if (p.isEmpty()) {
                continue;
            }
            int e = p.indexOf('=');
            String attr = (e < 0 ? p : p.substring(0, e)).trim().toLowerCase(Locale.ROOT);
            // Attribute values lose their surrounding quotes; the cookie value keeps them.
            String val = e < 0 ? null : unquote(p.substring(e + 1).trim());
            // Names are lower-cased first, so "Path" repeats "path". A repeated attribute is
            // skipped even if malformed.
            if (!seen.add(attr)) {
                continue;
            }
            switch (attr) {
                case "domain":
                    if (val == null || val.isEmpty() || val.equals(".")) {
                        throw new MalformedCookieException("Empty Domain in cookie " + name, header);
                    }
                    val = val.toLowerCase(Locale.ROOT);
                    c.setDomain(val.equals(host) || val.startsWith(".") ? val : "." + val);
                    break;
                case "path":
                    if (val == null || !val.startsWith("/")) {
                        throw new MalformedCookieException("Invalid Path in cookie " + name + ": " + val, header);
                    }
                    c.setPath(val);
                    break;
                case "max-age":
                    try {
                        // An attribute without '=' is parsed as "" and fails.
                        maxAge = Long.valueOf(val == null ? "" : val);
                    } catch (NumberFormatException ex) {
                        throw new MalformedCookieException("Invalid Max-Age in cookie " + name + ": " + val,
                                header, ex);
                    }
                    break;
                case "expires":
                    expires = parseDate(val);
                    if (expires == null) {
                        throw new MalformedCookieException("Invalid Expires in cookie " + name + ": " + val,
                                header);
                    }
                    break;
                case "version":
                    // A null value fails both equals, so parseInt only ever sees "0" or "1".
                    if (!"0".equals(val) && !"1".equals(val)) {
                        throw new MalformedCookieException("Unsupported Version in cookie " + name + ": " + val,
                                header);
                    }
                    c.setVersion(Integer.parseInt(val));
                    versionSeen = true;
                    break;
                case "secure":
                    c.setSecure(true);
                    break;
                default:
                    break;
            }
        }
        // Set-Cookie may omit Version and keeps 0. Set-Cookie2 with Version=0 is accepted.
        if (set2 && !versionSeen) {
            throw new MalformedCookieException("Set-Cookie2 cookie without Version: " + name, header);
        }
        if (maxAge != null) {
            // Max-Age wins over Expires whatever their order. A negative Max-Age is clamped to 0
            // and expires the cookie at once.
            c.setMaxAge(Math.max(0L, maxAge));
        } else if (expires != null) {
            c.setExpires(expires);
        }
        // Catches what the attribute checks do not, such as control characters in the value.
        if (!c.isValid()) {
            throw new MalformedCookieException("Invalid cookie: " + s, header);
        }
        return c;
    }

    /**
     * Splits a header value into cookies at commas outside quotes that are followed by "token=",
     * so that the comma in an Expires date does not split.
     */
    private static List<String> splitCookies(String value) {
        List<String> cookies = new ArrayList<>();
        for (String s : split(value, ',')) {
            // The first piece always starts a cookie. A piece not starting with "token=", like the
            // date after the weekday comma in Expires, is appended back with its comma.
            if (cookies.isEmpty() || NEXT_COOKIE.matcher(s).matches()) {
                cookies.add(s);
            } else {
                int last = cookies.size() - 1;
                cookies.set(last, cookies.get(last) + ',' + s);
            }
        }
        return cookies;
    }

    /**
     * Splits s at each separator outside double quotes.
     */
    private static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Inside quotes a backslash skips the next character, so \" does not end the quoted
            // part. An unclosed quote leaves the rest as one part.
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == '\\' && quoted) {
                i++;
            } else if (ch == separator && !quoted) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // Always at least one part, so parseCookie's parts.get(0) exists. An empty input gives
        // [""].
        parts.add(s.substring(start));
        return parts;
    }

    private static String unquote(String s) {
        // Removes only one surrounding pair; escapes inside are kept.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static Date parseDate(String s) {
        if (s == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            // SimpleDateFormat is not thread-safe, so a new one is made per format and call.
            // Locale.US supplies English day and month names. GMT applies to the last format,
            // which has no zone.
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Non-lenient, so an impossible date such as day 32 fails instead of rolling over.
            f.setLenient(false);
            try {
                // parse(String) may stop before the end, so text after a valid date is ignored.
                return f.parse(s);
            } catch (ParseException ex) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Returns true if the host equals the domain, or the domain starts with a dot and the host is
     * the domain without its dot or ends with the domain. An IP address matches only itself.
     */
    private static boolean domainMatches(String host, String domain) {
        if (domain == null) {
            return false;
        }
        if (host.equals(domain)) {
            return true;
        }
        return domain.startsWith(".") && !isIpAddress(host)
                && (host.equals(domain.substring(1)) || host.endsWith(domain));
    }

    private static boolean isIpAddress(String host) {
        // Any colon counts as an IPv6 address.
        return IPV4.matcher(host).matches() || host.indexOf(':') >= 0;
    }

    private static String getHost(URL u) {
        return u.getHost().toLowerCase(Locale.ROOT);
    }

    private static String getPath(URL u) {
        String p = u.getPath();
        return p == null || p.isEmpty() ? "/" : p;
    }
}
