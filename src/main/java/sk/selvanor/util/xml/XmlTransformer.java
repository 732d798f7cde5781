package sk.selvanor.util.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlTransformer {

  /**
   * A new listener replaces this one on clearErrors, so callers must fetch it again with
   * getErrorListener afterwards.
   */
  private XMLTErrorListener errorListener = new XMLTErrorListener();

  /** returns error listerner */
  public XMLTErrorListener getErrorListener() {
    return errorListener;
  }

  /** restarts error listener */
  public void clearErrors() {
    errorListener = new XMLTErrorListener();
  }


  /**
   * Transforms input xml to output using xslt.
   */
  public void transform(Source inXML, Source inXSL, Result out) throws
    TransformerConfigurationException, TransformerException {
    // Use the TransformerFactory to instantiate a Transformer that will work with
    // the stylesheet you specify.

    TransformerFactory factory = TransformerFactory.newInstance();
    // A new factory and transformer are created on every call; nothing is cached between
    // transforms.
    Transformer transformer = factory.newTransformer(inXSL);
    // error listener
    transformer.setErrorListener(errorListener);
    // Apply the stylesheet to the input and write to the result
    transformer.transform(inXML, out);
  }

  /**
   * Transforms @in xml to @out using @xsl.
   */
  public void transform(File in, File xsl, File out) throws
    TransformerConfigurationException, TransformerException {
	  transform(
	      new StreamSource(in),
        new StreamSource(xsl),
        new StreamResult(out)
      );
  }

  /**
   * Transforms @in xml uisng @xsl
   * Throws IOException, as result is written directly to input file
   */
  public void transform(File in, File xsl) throws
    TransformerConfigurationException, TransformerException, IOException {
    File out = File.createTempFile("xslt", "xml");
    try {
      transform(
          new StreamSource(in),
        new StreamSource(xsl),
        new StreamResult(out)
      );
      copyFile(out, in);
    }
    finally {
      out.delete();
    }
  }

  /**
   * Copys a file
   * @param from
   * @param to
   * @throws IOException
   */
  public static void copyFile(File from, File to) throws IOException {
    if (!to.exists()) {
      to.createNewFile();
    }
    // copyStream closes both streams; the try closes the input when the output does not open.
    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(from));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to))) {
      copyStream(bis, bos);
    }
  }

  /** Copies between streams */
  public static void copyStream(BufferedInputStream bis, BufferedOutputStream bos) throws
  IOException {
    byte[] buffer = new byte[2048];
    int nr = 0;
    // Closing the output flushes the buffer, and must happen before the file is read again; the
    // try closes the output, then the input, also when the copy fails.
    try (bis; bos) {
      // Copying stops at end of stream, when read returns -1.
      while ( (nr = bis.read(buffer)) > 0) {
        bos.write(buffer, 0, nr);
      }
    }
  }

  /** Listener of xslt errors */
  public static class XMLTErrorListener
    implements ErrorListener {

    private StringBuffer errors = new StringBuffer();

    public String getErrors() {
      return errors.toString();
    }

    public boolean isEmpty() {
      if (errors.length() == 0) return true;
      return false;
    }
    /**
     * Every callback records the problem and then rethrows it, so even a warning stops the
     * transform.
     */
    public void warning(TransformerException e) throws TransformerException {
      show("Warning", e);
      throw e;
    }

    public void error(TransformerException e) throws TransformerException {
      show("Error", e);
      throw e;
    }

    public void fatalError(TransformerException e) throws TransformerException {
      show("Fatal Error", e);
      throw e;
    }

    /**
     * Appends one line with the type and message, plus a location line when one is known.
     */
    private void show(String type, TransformerException e) {
      errors.append(type + ": " + e.getMessage() + "\n");
      if (e.getLocationAsString() != null) {
        errors.append(e.getLocationAsString() + "\n");
      }
    }
  }

  public static void main(String[] args) throws Exception {
    XmlTransformer xt = new XmlTransformer();
    try {
      xt.transform(
          new StreamSource(new File("test/a2.xml")),
          new StreamSource(new File("test/simple-list-html.xsl")),
          new StreamResult(System.out)
        );
      System.out.println(xt.getErrorListener().getErrors());
      System.out.println("DONE");
    }
    catch (Exception e) {
      System.out.println(xt.getErrorListener().getErrors());
      e.printStackTrace();
    }
  }
}
