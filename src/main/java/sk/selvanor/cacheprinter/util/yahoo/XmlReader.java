package sk.selvanor.cacheprinter.util.yahoo;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Reads a Yahoo reply into a DOM document. */
public class XmlReader
{
  private InputStream in;

  public XmlReader(InputStream in)
  {
    this.in = in;
  }

  /** Parses the stream; a parser error comes as an IOException. */
  public Document getDOMDocument() throws IOException
  {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    } catch (IOException ioe) {
      throw ioe;
    } catch (Exception e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
