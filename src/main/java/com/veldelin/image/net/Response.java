/*
 * Holds the raw bytes of one server answer and parses them into a fresh DOM Document on each
 * asDocument call. Parse errors reach the caller as exceptions.
 */
package com.veldelin.image.net;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The body of one answer of the content server, an XML document.
 */
public class Response {
	private byte[] mBody;

	public Response(byte[] body) {
		mBody = body;
	}

	public Document asDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(mBody));
	}
}
