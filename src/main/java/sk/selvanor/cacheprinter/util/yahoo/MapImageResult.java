package sk.selvanor.cacheprinter.util.yahoo;

/** A map image reply: the URL of the image. */
public class MapImageResult
{
  private String url;

  public MapImageResult(String url)
  {
    // Leading and trailing whitespace is cut from the URL. A null url throws a
    // NullPointerException here.
    this.url = url.trim();
  }

  public String getUrl()
  {
    return url;
  }
}
