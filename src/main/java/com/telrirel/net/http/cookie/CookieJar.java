package com.telrirel.net.http.cookie;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A collection of valid cookies, at most one per name, domain and path. Cookies are stored as
 * copies; adding a cookie equal to a stored one replaces it.
 */
public class CookieJar implements Collection<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Vector locks each call. Compound steps lock on the vector itself, so add's find-then-replace
     * and the iterator's remove do not interleave.
     */
    private final Vector<Cookie> cookies = new Vector<>();

    public CookieJar() {
    }

    /**
     * Stores a copy of the cookie, replacing an equal one. Returns false, storing nothing, for
     * null, a non-Cookie or an invalid cookie.
     */
    @Override
    public boolean add(Object o) {
        // instanceof is false for null, so null returns false.
        if (!(o instanceof Cookie) || !((Cookie) o).isValid()) {
            return false;
        }
        // A copy is stored, so later changes by the caller cannot alter the jar or break its
        // equality lookup.
        Cookie c = ((Cookie) o).clone();
        synchronized (cookies) {
            // indexOf uses Cookie.equals (name, domain, path). A newer cookie with another value
            // replaces the old one in the same position, keeping the order.
            int i = cookies.indexOf(c);
            if (i >= 0) {
                cookies.set(i, c);
            } else {
                cookies.add(c);
            }
        }
        return true;
    }

    /**
     * Adds every valid cookie of the collection, skipping anything else. Returns true if the jar
     * changed; false for a null or empty collection.
     */
    @Override
    public boolean addAll(Collection<?> c) {
        if (c == null || c.isEmpty()) {
            return false;
        }
        boolean changed = false;
        // Works on a copy of the elements, so the source may change meanwhile.
        for (Object o : c.toArray()) {
            // |= rather than || so every element is still added after the first success.
            changed |= add(o);
        }
        return changed;
    }

    @Override
    public int size() {
        return cookies.size();
    }

    @Override
    public boolean isEmpty() {
        return cookies.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // Uses Cookie.equals, so a cookie with the same name, domain and path but another value
        // counts as contained.
        return cookies.contains(o);
    }

    /**
     * Iterates over a snapshot of the stored cookies (Cookie objects), so other threads may change
     * the jar meanwhile; remove() removes the current cookie from the jar.
     */
    @Override
    public Iterator<Object> iterator() {
        // The array is copied under the Vector's lock.
        final Object[] snapshot = cookies.toArray();
        return new Iterator<Object>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < snapshot.length;
            }

            @Override
            public Object next() {
                if (next >= snapshot.length) {
                    throw new NoSuchElementException();
                }
                return snapshot[next++];
            }

            @Override
            public void remove() {
                // Null marks an element already removed, so a second remove() for it throws, as
                // the Iterator contract requires.
                if (next == 0 || snapshot[next - 1] == null) {
                    throw new IllegalStateException();
                }
                synchronized (cookies) {
                    // by identity: an equal cookie added meanwhile is a newer one and stays
                    for (int i = 0; i < cookies.size(); i++) {
                        if (cookies.get(i) == snapshot[next - 1]) {
                            cookies.remove(i);
                            break;
                        }
                    }
                }
                snapshot[next - 1] = null;
            }
        };
    }

    @Override
    public Object[] toArray() {
        return cookies.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return cookies.toArray(a);
    }

    @Override
    public boolean remove(Object o) {
        return cookies.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return cookies.containsAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return cookies.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return cookies.retainAll(c);
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public String toString() {
        return cookies.toString();
    }
}
