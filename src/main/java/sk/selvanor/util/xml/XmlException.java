package sk.selvanor.util.xml;

/**
 * Checked exception that XmlWriter uses to wrap SAX and I/O failures.
 */
public class XmlException
  extends Exception {

  private static final long serialVersionUID = -6413273163322444227L;

  public XmlException() {
    super();
  }

  public XmlException(String arg0) {
    super(arg0);
  }

  public XmlException(Throwable arg0) {
    super(arg0);
  }

  public XmlException(String arg0, Throwable arg1) {
    super(arg0, arg1);
  }

}
