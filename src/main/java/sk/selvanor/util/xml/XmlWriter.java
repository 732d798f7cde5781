/*
 * Writes indented XML through a SAX XMLWriter, tracking open elements on a stack so it can indent
 * each tag by depth and report unclosed elements. Calls go startDocument, then startElement,
 * writeCharacters and endElement (or the writeElement shortcuts), then endDocument, which closes
 * the underlying Writer. The flags hadChildren and hadBodyText carry state from one call to the
 * next. They decide whether a closing tag goes on a new indented line or right after its content.
 */
package sk.selvanor.util.xml;

import com.megginson.sax.XMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XmlWriter {
  private Writer writer;
  private XMLWriter xmlWriter;
  /**
   * Maps prefix to URI in insertion order; the declarations themselves are forced on the XMLWriter
   * in addNamespace.
   */
  private HashMap nameSpaces;
  /**
   * Added as an xmlns attribute to each element started while the stack is empty, that is, each
   * top-level element.
   */
  private String defaultNamespace = null;
  private final String encoding;
  /**
   * Open XmlElements, innermost on top; the stack size is the indentation depth.
   */
  private Stack elementStack;
  private boolean hadChildren;
  private boolean hadBodyText;

  private boolean newlines;
  private boolean intend;
  private String intendChars = "\t";

  public XmlWriter(Writer writer, boolean newlines, boolean intend, String encoding) {
    this.writer = writer;
    this.newlines = newlines;
    this.intend = intend;
    this.encoding = encoding;
    xmlWriter = new XMLWriter(writer);
    nameSpaces = new LinkedHashMap();
    elementStack = new Stack();
  }

  public XmlWriter(Writer writer, String encoding) {
    this(writer, true, true, encoding);
  }

  public XmlWriter addNamespace(String prefix, String uri) {
    nameSpaces.put(prefix, uri);
    xmlWriter.forceNSDecl(uri, prefix);
    return this;
  }

  public XmlWriter setDefaultNamespace(String uri) {
    defaultNamespace = uri;
    return this;
  }

  public XmlWriter startDocument() throws XmlException {
    try {
      // elements left open by an abandoned document are dropped
      elementStack.clear();
      // the declaration is written here, as XMLWriter's own has no encoding
      xmlWriter.reset();
      // The declaration goes straight to the Writer, ahead of any element XMLWriter emits.
      writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
      return this;
    }
    catch (IOException e) {
      throw new XmlException(e);
    }
  }

  public XmlWriter endDocument() throws XmlException  {
    try {
      xmlWriter.endDocument();
      // With root and child still open, popping yields the message "<child><root>", innermost
      // first, and the Writer is left open.
      if (!elementStack.isEmpty()) {
        String openElements = "";
        while (!elementStack.isEmpty()) {
          openElements += "<" + ((XmlElement)elementStack.pop()).getFullName() + ">";
        }
        throw new XmlException("Elemets not closed: " + openElements);
      }
      writer.close();
      return this;
    }
    catch (SAXException e) {
      throw new XmlException(e);
    }
    catch (IOException ioe) {
      throw new XmlException(ioe);
    }
  }

  public XmlWriter startElement(XmlElement element) throws XmlException  {
    try {
      hadChildren = false;
      hadBodyText = false;
      // The xmlns attribute is added to the caller's XmlElement object itself, and only for a
      // top-level element.
      if (elementStack.isEmpty() && defaultNamespace != null) {
        element.addAttribute("xmlns", defaultNamespace);
      }
      elementStack.push(element);
      if (newlines) xmlWriter.characters("\n");
      // Depth is counted after the push: the root gets no indent, and each child gets one more
      // copy of intendChars than its parent.
      if (intend) xmlWriter.characters(createIntend(intendChars, elementStack.size() - 1));
      xmlWriter.startElement("", element.getFullName(), null, element.getAttributesImpl());
      return this;
    }
    catch (SAXException e) {
      throw new XmlException(e);
    }
  }

  public XmlWriter startElement(String prefix, String name, AttributesImpl attributes) throws XmlException {
    return startElement(new XmlElement(prefix, name, attributes));
  }

  public XmlWriter startElement(String prefix, String name) throws XmlException {
    return startElement(prefix, name, null);
  }

  public XmlWriter startElement(String name, AttributesImpl attributes) throws XmlException {
    return startElement(null, name, attributes);
  }

  public XmlWriter startElement(String name) throws XmlException {
    return startElement(null, name);
  }

  public XmlWriter endElement() throws XmlException  {
    // Popping an empty Stack throws EmptyStackException, so every endElement needs a matching
    // startElement.
    XmlElement element = (XmlElement)elementStack.pop();
    try {
      // For <a><b>x</b></a>: b had text, so "</b>" follows x directly. The end of b then sets
      // hadChildren, so "</a>" goes on a new line indented to the depth of a, which is the stack
      // size after the pop.
      if (!hadBodyText && hadChildren) {
        if (newlines) xmlWriter.characters("\n");
        if (intend) xmlWriter.characters(createIntend(intendChars, elementStack.size()));
      }
      xmlWriter.endElement(element.getFullName());
      // Marks the parent as having children and no text of its own, so the parent's closing tag
      // goes on its own line.
      hadChildren = true;
      hadBodyText = false;
      return this;
    }
    catch (SAXException e) {
      throw new XmlException(e);
    }
  }

  /**
   * Text is written even when bodyChars is null, so the closing tag always stays on the same line
   * as the opening tag.
   */
  public XmlWriter writeElement(XmlElement element, String bodyChars) throws XmlException {
    startElement(element);
    writeCharacters(bodyChars);
    endElement();
    return this;
  }

  public XmlWriter writeElement(String prefix, String name, String bodyChars) throws XmlException {
    startElement(prefix, name);
    writeCharacters(bodyChars);
    endElement();
    return this;
  }

  public XmlWriter writeEmptyElement(XmlElement element) throws XmlException {
    startElement(element);
    endElement();
    return this;
  }

  public XmlWriter writeEmptyElement(String prefix, String name) throws XmlException {
    startElement(prefix, name);
    endElement();
    return this;
  }

  public XmlWriter writeEmptyElement(String name) throws XmlException {
    startElement(name);
    endElement();
    return this;
  }

  public XmlWriter writeCharacters(String chars) throws XmlException  {
    // Null is written as empty text but still counts as body text.
    if (chars == null) chars = "";
    try {
      hadBodyText = true;
			xmlWriter.characters(chars);
      return this;
		}
    catch (SAXException e) {
			throw new XmlException(e);
		}
  }

  public XmlWriter writeCharacters(char[] chars, int start, int length) throws XmlException  {
    try {
      hadBodyText = true;
			xmlWriter.characters(chars, start, length);
      return this;
		}
    catch (SAXException e) {
			throw new XmlException(e);
		}
	}

  public XmlWriter writeElement(String name, String bodyChars) throws XmlException {
    startElement(name);
    writeCharacters(bodyChars);
    endElement();
    return this;
  }

  /**
   * Repeats chars size times; for example, "\t" with 2 gives two tabs, and size 0 gives an empty
   * string.
   */
  private static String createIntend(String chars, int size) {
    StringBuffer sb = new StringBuffer(chars.length() * size);
    for (int i = 0; i < size; i++) {
      sb.append(chars);
    }
    return sb.toString();
  }

  public boolean isIntend() {
    return intend;
  }

  public void setIntend(boolean intend) {
    this.intend = intend;
  }

  public String getIntendChars() {
    return intendChars;
  }

  /**
   * Applies to tags written after the call; indents already written stay as they are.
   */
  public void setIntendChars(String intendChars) {
    this.intendChars = intendChars;
  }

  public boolean isNewlines() {
    return newlines;
  }

  public void setNewlines(boolean newlines) {
    this.newlines = newlines;
  }
}
