/*
 * Holds one XML document in memory and converts it between DOM, text and bytes. call maps a
 * command name to load (parse a file or URI), to fromByte or fromXML (parse bytes or a string
 * through an identity transform), or to toByte (serialize the current node). node holds the
 * document and content caches its bytes; fromByte and fromXML reset that cache, so getValue
 * serializes again on demand. Failures are printed, and earlier state stays in place.
 */
package com.ibm.agent.soliddb.samples.airticket;

import com.ibm.agent.tool.solid.pmeasure.PMObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLObject implements PMObject {

	/**
	 * Command names that call checks without regard to case; an unrecognised command does nothing.
	 */
	public static final String LOAD = "load";

	public static final String TOBYTE = "tobyte";

	public static final String FROMBYTE = "frombyte";

	public static final String FROMXML = "fromxml";

	/**
	 * Value names for getValue; any name other than these two yields the serialized bytes.
	 */
	public static final String SIZE = "size";

	public static final String XML = "xml";

	/**
	 * Bytes from the last successful toByte run; getValue reads it for size and byte requests.
	 */
	private byte[] content = null;

	private Node node = null;

	@Override
	public void call(String command, List<Object> args) {
		if (command.equalsIgnoreCase(LOAD)) {
			load(args);
			return;
		}
		if (command.equalsIgnoreCase(TOBYTE)) {
			toByte(args);
			return;
		}
		if (command.equalsIgnoreCase(FROMBYTE)) {
			fromByte(args);
			return;
		}
		if (command.equalsIgnoreCase(FROMXML)) {
			fromXML(args);
			return;
		}
	}

	/**
	 * The first argument goes to DocumentBuilder.parse(String), which takes it as a URI; if
	 * parsing fails, the previous node is kept.
	 */
	private void load(List<Object> args) {
		try {
			// Obtain the first arg and use it as the XML file
			String xmlFile = (String) args.get(0);

			// Now use the XML file in the DOM document parser
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(xmlFile);
			node = document;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toByte(List<Object> args) {
		// With no document, content keeps its old value; args is never read, so getValue may pass
		// null.
		if (node == null)
			return;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			// A Transformer built without a stylesheet is an identity transform, which writes the
			// DOM tree out unchanged.
			Transformer transformer = factory.newTransformer();

			Source source = new DOMSource(node);
			Result result = new StreamResult(bout);
			transformer.transform(source, result);

			content = bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses by running an identity transform from a byte stream into a DOMResult.
	 */
	private void fromByte(List<Object> args) {
		try {
			byte[] b = (byte[]) args.get(0);
			ByteArrayInputStream bin = new ByteArrayInputStream(b);
			TransformerFactory factory = TransformerFactory.newInstance();
			// Do not load external DTDs or entities
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer transformer = factory.newTransformer();

			Source source = new StreamSource(bin);
			DOMResult result = new DOMResult();
			transformer.transform(source, result);
			node = result.getNode();
			// Dropping the old bytes makes the next size or byte request serialize the new node.
			content = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same path as fromByte, but the source is a String read through a StringReader.
	 */
	private void fromXML(List<Object> args) {
		try {
			String b = (String) args.get(0);
			StringReader sr = new StringReader(b);
			TransformerFactory factory = TransformerFactory.newInstance();
			// Do not load external DTDs or entities
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer transformer = factory.newTransformer();

			Source source = new StreamSource(sr);
			DOMResult result = new DOMResult();
			transformer.transform(source, result);
			node = result.getNode();
			content = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getValue(String name) {
		try {
			// Without a document, size reports 0 and xml reports null; any other name falls
			// through to the byte path.
			if (node == null) {
				if (name.equalsIgnoreCase(SIZE))
					return 0;
				if (name.equalsIgnoreCase(XML))
					return null;
			}
			if (name.equalsIgnoreCase(XML))
				return toXML(node);
			if (name.equalsIgnoreCase(SIZE)) {
				// Size serializes only when no bytes are cached; for example, right after fromXML
				// content is null, so toByte fills it and its length is returned.
				if (content == null)
					toByte(null);
				return content.length;
			}
			// Other names always serialize again and return the byte array held in content.
			toByte(null);
			return content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setParam(String name, Object value) {

	}

	private String toXML(byte[] b) throws Exception {
		ByteArrayInputStream bin = new ByteArrayInputStream(b);
		StringWriter sw = new StringWriter();
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		Source source = new StreamSource(bin);
		Result result = new StreamResult(sw);
		transformer.transform(source, result);
		return sw.toString();
	}

	private String toXML(Node node) throws Exception {
		StringWriter sw = new StringWriter();
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		Source source1 = new DOMSource(node);
		Result result1 = new StreamResult(sw);
		transformer.transform(source1, result1);
		return sw.toString();
	}

}
