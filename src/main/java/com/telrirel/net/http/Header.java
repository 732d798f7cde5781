package com.telrirel.net.http;

import java.net.URLConnection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTTP header fields in the order they were added. A name may occur more than once; names are
 * compared case-insensitively.
 */
public class Header implements Iterable<Map.Entry<String, String>> {

    /**
     * Duplicates are kept on purpose, so several Set-Cookie fields all survive. Entries are
     * immutable pairs.
     */
    private final List<Map.Entry<String, String>> entries = new ArrayList<>();

    /**
     * Appends a field; null names or values are ignored.
     */
    public void add(String name, String value) {
        if (name != null && value != null) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
        }
    }

    /**
     * Returns the values of all fields with the given name, in order; an empty list if none.
     */
    public List<String> getValues(String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : entries) {
            // A null name matches nothing and gives an empty list.
            if (e.getKey().equalsIgnoreCase(name)) {
                values.add(e.getValue());
            }
        }
        return values;
    }

    /**
     * Iterates over the fields as name/value pairs, in order; the iterator is read-only.
     */
    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // The wrapper makes remove() throw. The list is not copied, so adding while iterating
        // fails with ConcurrentModificationException.
        return Collections.unmodifiableList(entries).iterator();
    }

    /**
     * Reads the response header fields of a connection, in the order the server sent them. The
     * status line (a field without a name) is skipped. Connects if not yet connected.
     */
    public static Header getResponseHeader(URLConnection conn) {
        Header h = new Header();
        // Stops at the first index where both key and value are null. Index 0 of an HTTP response
        // is normally the status line, whose null key makes add() drop it.
        for (int i = 0; ; i++) {
            String value = conn.getHeaderField(i);
            String name = conn.getHeaderFieldKey(i);
            if (value == null && name == null) {
                break;
            }
            h.add(name, value);
        }
        return h;
    }

    /**
     * Sets each field of the header as a request property of the connection (before it connects).
     * A later field of the same name replaces an earlier one.
     */
    public static void setRequestProperties(URLConnection conn, Header h) {
        for (Map.Entry<String, String> e : h) {
            // URLConnection throws IllegalStateException here once the connection is connected.
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
    }
}
