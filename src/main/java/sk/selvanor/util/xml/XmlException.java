/*
 * Checked exception with the four standard Exception constructors, which XmlWriter uses to report
 * SAX and I/O failures.
 */
package sk.selvanor.util.xml;

public class XmlException
  extends Exception {

  private static final long serialVersionUID = -6413273163322444227L;

  public XmlException() {
    super();
  }

  public XmlException(String message) {
    super(message);
  }

  public XmlException(Throwable cause) {
    super(cause);
  }

  public XmlException(String message, Throwable cause) {
    super(message, cause);
  }

}
