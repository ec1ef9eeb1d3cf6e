package com.pelmevel.interop.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses message text for the wire: the UTF-8 bytes of a string in GZIP format, and back.
 */
public class StringZipUtil {

	public static byte[] zipString(String s) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream zos = new GZIPOutputStream(bos)) {
			zos.write(s.getBytes(StandardCharsets.UTF_8));
		}
		return bos.toByteArray();
	}

	public static String unZipByteStream(InputStream in) throws IOException {
		try (GZIPInputStream zis = new GZIPInputStream(in)) {
			return new String(zis.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
