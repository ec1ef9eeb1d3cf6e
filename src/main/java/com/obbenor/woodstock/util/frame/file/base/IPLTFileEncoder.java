package com.obbenor.woodstock.util.frame.file.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes uploaded files as they are stored and decodes them on download; named by class in
 * sc.file.upload.encoder.
 */
public interface IPLTFileEncoder {

	void encode(InputStream is, OutputStream os) throws IOException;

	void decode(InputStream is, OutputStream os) throws IOException;
}
