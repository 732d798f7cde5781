/*
 * Holds an element's optional prefix, its name and its attributes, for XmlWriter to turn into a
 * tag. Attributes given to a constructor are copied into a new AttributesImpl, so later
 * addAttribute calls leave the caller's set unchanged. Every addAttribute overload returns this
 * for chaining.
 */
package sk.selvanor.util.xml;

import java.util.Date;

import org.xml.sax.helpers.AttributesImpl;

public class XmlElement
{

  private String prefix;
  private String name;
  private AttributesImpl attributes;

  public XmlElement(String prefix, String name, AttributesImpl attributes)
  {
    this.prefix = prefix;
    this.name = name;
    if (attributes == null)
      this.attributes = new AttributesImpl();
    else
      this.attributes = new AttributesImpl(attributes);
  }

  public XmlElement(String name, AttributesImpl attributes)
  {
    this(null, name, attributes);
  }

  public XmlElement(String prefix, String name)
  {
    this(prefix, name, null);
  }

  public XmlElement(String name)
  {
    this(null, name);
  }

  public XmlElement addAttribute(String prefix, String aName, String aValue)
  {
    String fullName = null;

    if (prefix != null)
      fullName = prefix + ":" + aName;
    else
      fullName = aName;
    // Attributes get an empty namespace URI, no local name and type "string"; with prefix "xsi"
    // and name "type" the qualified name is "xsi:type".
    attributes.addAttribute("", fullName, null, "string", aValue);
    return this;
  }

  public XmlElement addAttribute(String aName, String aValue)
  {
    return addAttribute(null, aName, aValue);
  }

  public XmlElement addAttribute(String aName, int aValue)
  {
    // Numbers are turned into text by string concatenation, so 5 becomes "5".
    return addAttribute(null, aName, "" + aValue);
  }

  public XmlElement addAttribute(String aName, float aValue)
  {
    return addAttribute(null, aName, "" + aValue);
  }

  public XmlElement addAttribute(String aName, long aValue)
  {
    return addAttribute(null, aName, "" + aValue);
  }

  public XmlElement addAttribute(String aName, double aValue)
  {
    return addAttribute(null, aName, "" + aValue);
  }

  public XmlElement addAttribute(String aName, Date aValue)
  {
    // A Date goes in as its toString text, and a null Date as "null".
    return addAttribute(null, aName, "" + aValue);
  }

  public String getFullName() {
    if (prefix != null)
      return prefix + ":" + name;
    else
      return name;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getName()
  {
    return name;
  }

  public AttributesImpl getAttributesImpl()
  {
    return attributes;
  }
}
