/*
 * Parses XML from files or strings into DOM documents and writes documents back out as indented
 * UTF-8 text. The factory, builder and entity resolver are created lazily on the first parse and
 * kept in static fields, so every later parse reuses the same builder. Both parse methods call
 * prepareDocumentBuilder first, which makes sure those pieces exist.
 */
package ams.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

	private static DocumentBuilder document_builder;
	private static DocumentBuilderFactory document_builder_factory;
	private static EntityResolver entity_resolver;
	
	public static Document getXmlDOM(File file) throws ParserConfigurationException, SAXException, IOException {
		prepareDocumentBuilder();
		return document_builder.parse(file);
	}
	public static Document getXmlDOM(String contents) throws SAXException, IOException, ParserConfigurationException {
		prepareDocumentBuilder();
		// The string is turned into bytes with the platform default charset, and the parser then
		// decodes those bytes using the XML declaration or its own detection.
		return document_builder.parse(new ByteArrayInputStream(contents.getBytes()));
	}
	
	/**
	 * Each piece is built once and kept; the factory options only affect builders created after
	 * they are set, which is why they are applied before newDocumentBuilder is called.
	 */
	private static void prepareDocumentBuilder() throws ParserConfigurationException {
		if (document_builder_factory == null) {
			document_builder_factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			document_builder_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			document_builder_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document_builder_factory.setExpandEntityReferences(false);
		}
		if (document_builder == null)
			document_builder = document_builder_factory.newDocumentBuilder();
		
		if (entity_resolver == null) {
			entity_resolver = new EntityResolver() {
			    @Override
			    public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
			        // An external entity whose system id contains ".dtd" is answered with empty
			        // content, so DOCTYPE references parse without loading the DTD; for other
			        // entities null lets the parser fall back to its default resolution.
			        if (systemID.contains(".dtd")) {
			            return new InputSource(new StringReader(""));
			        } else {
			            return null;
			        }
			    }
			};
			// The resolver is attached only when it is first made, which is the same first call
			// that creates the single shared builder.
			document_builder.setEntityResolver(entity_resolver);
		}
	}
	
	public static void xmlToFile(Document doc, File file) throws IOException {
		// transform first, so that a failure leaves the file as it was
		String xml = xmlToString(doc);
		if (xml == null)
			throw new IOException("Cannot write the document to " + file);
		FileWriter fw = null;
		try {
			// Append is false, so the file is truncated and replaced by the whole document.
			fw = new FileWriter(file, false);
			fw.write(xml);
		} finally {
			if (fw != null)
				fw.close();
		}
	}
	/**
	 * Serializes with an XML declaration, indentation and a UTF-8 encoding label; any failure is
	 * printed and reported as null, which xmlToFile turns into an IOException.
	 */
	public static String xmlToString(Document doc) {
		StringWriter sw = new StringWriter();

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t;
		try {
			t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(sw));
	        return sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
