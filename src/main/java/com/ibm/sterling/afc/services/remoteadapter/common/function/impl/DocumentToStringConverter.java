package com.ibm.sterling.afc.services.remoteadapter.common.function.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Serializes a DOM Document to an XML string. It throws only unchecked exceptions, so E may be any
 * RuntimeException a chain declares.
 */
public class DocumentToStringConverter<E extends RuntimeException> implements Function<Document, String, E>{

	@Override
	public String execute(Document input) {
		try {
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(input), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException("Document to String conversion failed", e);
		}
	}

	@Override
	public String toString() {
		return "Document To String Converter";
	}
}
