package com.telrirel.net.http.cookie;

import com.telrirel.EnhancedIOException;

/**
 * Thrown when a Set-Cookie or Set-Cookie2 header cannot be parsed. The data object is the
 * offending header value.
 */
public class MalformedCookieException extends EnhancedIOException {

    private static final long serialVersionUID = 1L;

    /** Code of every MalformedCookieException. */
    public static final String CODE = "MALFORMED_COOKIE";

    public MalformedCookieException(String message, String headerValue) {
        // getCode always returns CODE. The header value is transient data and is lost on
        // serialization.
        super(message, CODE, headerValue, null);
    }

    public MalformedCookieException(String message, String headerValue, Exception cause) {
        super(message, CODE, headerValue, cause);
    }
}
