package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Reads the value of a column that an entity may store compressed. A compressed value is the GZIP of
 * the UTF-8 text in base64, so it always starts with the base64 form of the GZIP header ("H4sI");
 * the runtime attribute carries no compression flag, so that prefix is what marks it. Any other
 * value comes back as it is.
 */
public class YFCCompressionHelper {

	private static final String GZIP_BASE64_PREFIX = "H4sI";

	public static String decompress(String value, YFCEntityDBHome.Attribute attr) {
		if (value == null || !value.startsWith(GZIP_BASE64_PREFIX)) {
			return value;
		}
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(value)))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException | IllegalArgumentException e) {
			YFCException ex = new YFCException(e);
			if (attr != null) {
				ex.setAttribute("Attribute", attr.getName());
			}
			throw ex;
		}
	}
}
