package com.pelmevel.ycp.japi;

import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * Interface to be used for Custom Blob Handler
 *
 */
public interface YCPCustomBlobHandler {

	/**
	 * Converts the blob read from the stream to a string.
	 * @param elemBlobHandler
	 * @param blobInputStream
	 */
	public String blobToString(Element elemBlobHandler, InputStream blobInputStream) throws IOException, YFSException;

	/**
	 * Writes the string as a blob to the stream.
	 * @param elemBlobHandler
	 * @param value
	 * @param blobOutputStream
	 */
	public void stringToBlob(Element elemBlobHandler, String value, OutputStream blobOutputStream) throws IOException, YFSException;

}
