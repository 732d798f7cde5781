/*
 * Builds empty DOM documents and writes DOM trees to files through JAXP. writeDOM can apply an
 * optional XSLT source and sets the output encoding, declaration and indentation on the
 * transformer before writing.
 */
package sk.selvanor.cacheprinter.util;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlHelper {
    
    public static Document createDocument(String rootElem) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The root element is made by parsing text, so rootElem must be a valid XML name. On
            // any failure an error is printed and null is returned.
            String str = "<?xml version='1.0' ?><" + rootElem + "></" + rootElem + ">";
            doc = db.parse(new ByteArrayInputStream(str.getBytes()));
        } catch (Exception e) {
            System.err.println("XmlHelper.createDocument:ERROR");
        }
        return doc;
    }
    
    public static void writeDOM(Document doc,
            File file,
            String encoding,
            Source transformSource,
            boolean declaration,
            boolean indent) throws TransformerConfigurationException, TransformerException
            {
        // A null encoding defaults to UTF-16.
        if (encoding == null) {
            encoding = "UTF-16";
        }

        //Set up the transformer
        Transformer xformer = null;
        if (transformSource != null) {
            xformer = TransformerFactory.newInstance().newTransformer(transformSource);
        } else {
            xformer = TransformerFactory.newInstance().newTransformer();
        }
        // Output properties set here take precedence over any xsl:output settings in the
        // stylesheet. The declaration flag is inverted because the property asks whether to omit
        // it: true gives "no".
        xformer.setOutputProperty(OutputKeys.METHOD, "xml");
        xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, (declaration ? "no" : "yes"));
        xformer.setOutputProperty(OutputKeys.INDENT, (indent ? "yes" : "no"));

        //Set up the source
        Source source = new DOMSource(doc);

        //Set up the target
        Result result = new StreamResult(file);

        //Write it...
        xformer.transform(source, result);
            }

}
