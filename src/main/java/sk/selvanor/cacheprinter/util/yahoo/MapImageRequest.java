/*
 * Builds a Yahoo map image request URL from coordinates, size, zoom, image type and radius,
 * fetches it, and keeps the root text of the XML reply as a MapImageResult. Each getImage call
 * rebuilds urlStr from RequestURL and appends URL-encoded fields through addField. It then opens
 * the connection and hands the parsed DOM to parseXmlResult. Callers read getResult and, when it
 * is null, getRequestError; the next call overwrites both.
 */
package sk.selvanor.cacheprinter.util.yahoo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapImageRequest
{
  /** Image format */
  public enum ImageType {PNG, GIF};
  /**
   * Output format, only XML is requested
   */
  public enum OutputType {XML, PHP};
  /** application id */
  private String appid;
  /** url for Map image search */
  public static final String RequestURL = "http://local.yahooapis.com/MapsService/V1/mapImage?";
  /** if requst fails, contains error message */
  private String requestError = null;

  public String getRequestError() {
    return requestError;
  }

  /** request url */
  private String urlStr;
  /** results of request */
  public MapImageResult result;

  public MapImageRequest(String appid)
  {
    this.appid = appid;
  }

  /**
   * Searches for map image and returns it in results
   */
  public void getImage(Double latitude, Double longtitude, Integer width, Integer height, Integer zoom)
  {
    // Defaults to PNG and sends no radius field.
    getImage(latitude, longtitude, ImageType.PNG, width, height, zoom, null);
  }

  /**
   * Searches for map image and returns it in results.
   * Size is clamped to 10..2000, zoom to 1..12
   */
  public void getImage(Double latitude,
    Double longtitude,
    ImageType imageType,
    Integer width,
    Integer height,
    Integer zoom,
    Float radius
  )
  {
    // Restarting from RequestURL keeps fields of an earlier call from piling up; every field ends
    // in "&", so the finished URL carries a trailing one.
    urlStr = RequestURL;
    addField("appid", appid);
    // Null coordinates are left out; a value such as 47.0 is sent as "47.0".
    if (latitude != null) addField("latitude", "" + latitude);
    if (longtitude != null) addField("longitude", "" + longtitude);
    // A null imageType sends no image_type field.
    if (imageType == ImageType.PNG) addField("image_type", "png");
    if (imageType == ImageType.GIF) addField("image_type", "gif");

    if (height != null) {
      // Example: a height of 5 is sent as 10 and 2500 as 2000; only the local variable is changed,
      // not the caller's value.
      if (height < 10) height = 10;
      if (height > 2000) height = 2000;
      addField("image_height", "" + height);
    }

    if (width != null) {
      if (width < 10) width = 10;
      if (width > 2000) width = 2000;
      addField("image_width", "" + width);
    }

    if (zoom != null) {
      // A zoom of 0 becomes 1 and 15 becomes 12.
      if (zoom < 1) zoom = 1;
      if (zoom > 12) zoom = 12;
      addField("zoom", "" + zoom);
    }

    if (radius != null) {
      addField("radius", "" + radius);
    }

    addField("output", "xml");

    result = null; // a failed request has no result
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
      requestError = ioe.getMessage();// there is no result
    }
  }

  /** Urlencode field and add it to url string*/
  private void addField(String name, String value)
  {
    // Null values add nothing to the URL; each value is UTF-8 encoded, so a space becomes "+".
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
    Element resultE = xmlDoc.getDocumentElement();
    try {
      // The whole text content of the root element, including text of all its descendants, is
      // passed on; a failure here is printed and leaves result null, as set before the request.
      result = new MapImageResult(
        resultE.getTextContent()
      );
    } catch (Exception e) {
      System.err.println(getClass().getName() + ": " + e.getMessage());
    }
  }

  /** returning results */
  public MapImageResult getResult() {
    return result;
  }

  public static void main(String[] args)
  {
    try {
      System.getProperties().put( "proxySet", true);
      System.getProperties().put( "proxyHost", "" );
      System.getProperties().put( "proxyPort", "" );

      MapImageRequest r = new MapImageRequest("YOUR_APP_ID");
      r.getImage(47.0, 18.0, 100, 100, 6);
      System.out.println(r.getResult());
    }
    catch (Exception e) {
      System.err.println("Error: " + e.getMessage());
    }
  }
}
