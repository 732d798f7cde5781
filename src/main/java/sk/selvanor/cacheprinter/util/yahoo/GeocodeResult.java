/*
 * Holds one geocode match as private fields set only by the constructor. Only latitude and
 * longitude have getters, and toString turns the address fields into a display label.
 */
package sk.selvanor.cacheprinter.util.yahoo;

/** One Result of a geocode reply. */
public class GeocodeResult
{
  private String precision;
  private String warning;
  private double latitude;
  private double longitude;
  private String address;
  private String city;
  private String state;
  private String zip;
  private String country;

  public GeocodeResult(String precision, String warning, double latitude, double longitude,
      String address, String city, String state, String zip, String country)
  {
    this.precision = precision;
    this.warning = warning;
    this.latitude = latitude;
    this.longitude = longitude;
    this.address = address;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.country = country;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  /** The label of the list: the address parts that are given, e.g. "Nitra, NR, SK". */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // The parts always appear in this fixed order, from street address down to country, whatever
    // order the reply gave them in.
    String[] parts = { address, city, state, zip, country };
    for (int i = 0; i < parts.length; i++) {
      // Null and empty parts are skipped, so no doubled separators appear. For example, a null
      // address, "Nitra", "NR", "" and "SK" give "Nitra, NR, SK", and all parts empty give "".
      if (parts[i] == null || parts[i].length() == 0) continue;
      // The separator goes only before the second and later kept parts.
      if (sb.length() > 0) sb.append(", ");
      sb.append(parts[i]);
    }
    return sb.toString();
  }
}
