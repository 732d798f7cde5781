package sk.selvanor.cacheprinter.util.yahoo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GeocodeSearch
{
  /** url for Geocode search Yahoo request */
  public static final String RequestURL = "http://api.local.yahoo.com/MapsService/V1/geocode?";
  /** application id */
  private String appid;
  /** request url */
  private String urlStr;
  /** if requst fails, contains error message */
  private String requestError = null;

  public String getRequestError() {
    return requestError;
  }

  /** results of request */
  private LinkedList results = new LinkedList();

  public GeocodeSearch(String appid)
  {
    this.appid = appid;
  }

  /** Searches for city and returns list of results in getResults */
  public void searchCity(String city)
  {
    search(city, null, null);
  }

  /**
   * Searches for city and street and returns list of results in getResults.
   */
  public void searchAddress(String city, String street)
  {
    search(city, street, null);
  }

  /** Searches for whole location and returns list of results in getResults */
  public void searchLocation(String location)
  {
    search(null, null, location);
  }

  /**
   * Searches with complete set of attributes.
   * Null attributes are left out of the request
   */
  public void search(String city, String street, String location)
  {
    // Results are cleared before the request, so a failed search leaves an empty list rather than
    // stale results from an earlier call.
    results.clear();
    // The URL is rebuilt from the base on every call; each added field ends with "&", so the final
    // URL carries a trailing "&".
    urlStr = RequestURL;
    addField("appid", appid);
    addField("city", city);
    addField("street", street);
    addField("location", location);
    try {
      URL url = new URL(urlStr);
      URLConnection urlConn = url.openConnection();
      urlConn.connect();
      BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());
      XmlReader xmlReader = new XmlReader(bis);
      parseXmlResult(xmlReader.getDOMDocument());
      requestError = null;
    }
    catch (MalformedURLException mfue) {
      System.err.println("Error: " + mfue.getMessage());
    }
    catch (IOException ioe) {
      // On I/O failure the message is kept for getRequestError and the results stay empty, which
      // is how callers detect the failure.
      requestError = ioe.getMessage();// there is no result
    }
  }

  /** Urlencode field and add it to url string*/
  private void addField(String name, String value)
  {
    // Null values are skipped, so the search methods can pass null for any attribute they do not
    // use.
    if (value == null) return;
    try {
      urlStr += name + "=" + URLEncoder.encode(value, "UTF-8") + "&";
    }
    catch (UnsupportedEncodingException e) {
      System.err.println("Error: " + e.getMessage());
    }
  }

  /** parse results xml */
  private void parseXmlResult(Document xmlDoc)
  {
    // Every "Result" element below the root is read, in document order.
    NodeList resultNodes = xmlDoc.getDocumentElement().getElementsByTagName("Result");
    for (int i = 0; i < resultNodes.getLength(); i++) {
      Element resultE = (Element)resultNodes.item(i);
      try {
        GeocodeResult gr = new GeocodeResult(
          resultE.getAttribute("precision"),
          resultE.getAttribute("warning"),
          Double.parseDouble(getSubElementText(resultE, "Latitude")),
          Double.parseDouble(getSubElementText(resultE, "Longitude")),
          getSubElementText(resultE, "Address"),
          getSubElementText(resultE, "City"),
          getSubElementText(resultE, "State"),
          getSubElementText(resultE, "Zip"),
          getSubElementText(resultE, "Country")
        );
        results.add(gr);
      } catch (Exception e) {
        System.err.println(getClass().getName() + ": " + e.getMessage());
      }
    }
  }

  /** get text from subelements */
  private String getSubElementText(Element e, String subElement) {
   NodeList subEs = e.getElementsByTagName(subElement);
   if (subEs.getLength() > 0) {
     Element subE = (Element)subEs.item(0);
     if (subE.hasChildNodes()) {
       return subE.getFirstChild().getNodeValue();
     }
   }
   return null;

  }

  /** returning results */
  public LinkedList getResults() {
    return results;
  }

  /** number of results */
  public int getResultsCount() {
    return results.size();
  }

  /**
   * Sets JVM-wide proxy properties before running a sample location search.
   */
  public static void main(String[] args)
  {
      try {
        System.getProperties().put( "proxySet", true);
        System.getProperties().put( "proxyHost", "proxy.example" );
        System.getProperties().put( "proxyPort", "3128" );

        GeocodeSearch gs = new GeocodeSearch("YOUR_APP_ID");
        gs.searchLocation("bratislava");
        if (gs.getResultsCount() < 1) {
          System.out.println(gs.getRequestError());
        }
        for (Iterator i = gs.getResults().iterator(); i.hasNext();) {
          GeocodeResult gr = (GeocodeResult)i.next();
          System.out.println(gr);
        }
      }
      catch (Exception e) {
        System.err.println("Error: " + e.getMessage());
      }
  }
}
