/*
 * Keeps one CookieJar alive across URL connections. setCookies passes the jar to a new Client for
 * an outgoing connection, and getCookies adds the cookies a Client reads from a connection into
 * the same jar. clear() empties the jar.
 */
package sk.selvanor.cacheprinter.util;

import com.telrirel.net.http.cookie.Client;
import com.telrirel.net.http.cookie.CookieJar;
import com.telrirel.net.http.cookie.MalformedCookieException;

import java.net.URLConnection;

public class CookiesHolder {
	
	private CookieJar cookieJar = new CookieJar();
	
	public void setCookies(URLConnection urlConn) {
	    // A new Client is created on each call; only the jar carries state between calls.
	    Client client = new Client();
		client.setCookies(urlConn, cookieJar);
	}
	
	public CookieJar getCookieJar() {
		return cookieJar;
	}
	
	
    public void getCookies(URLConnection urlConn) {
        Client client = new Client();
        try {
            cookieJar.addAll(client.getCookies(urlConn));
        } catch (MalformedCookieException ex) {
            // the jar keeps the cookies it has
            System.err.println("Cookie Error:" + ex.getMessage());        
        }
    }

    public void clear() {
        cookieJar.clear();
    }
    
    @Override
    public String toString() {
        return cookieJar.toString();
    }
	
}
