package com.obbenor.woodstock.util.frame.file.base;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Helpers of the file upload and download providers.
 */
public class PLTFileAttachmentUtil {

	public static String getParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}

	/** Writes the document as UTF-8 XML to the response body. */
	public static void writeXML(HttpServletResponse response, Document doc) {
		try {
			response.setCharacterEncoding("UTF-8");
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			OutputStream os = response.getOutputStream();
			t.transform(new DOMSource(doc), new StreamResult(os));
			os.flush();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * A handler with the scanner and encoder of the given class names (none where a name is
	 * empty).
	 */
	public static PLTFileHandlerObj initializeFileHandler(String uploadDir, String quarantineDir,
			String virusScannerClass, String fileEncoderClass, String fileId) {
		IPLTVirusScanner scanner = (IPLTVirusScanner) newInstance(virusScannerClass);
		IPLTFileEncoder encoder = (IPLTFileEncoder) newInstance(fileEncoderClass);
		return new PLTFileHandlerObj(uploadDir, quarantineDir, scanner, encoder, fileId);
	}

	private static Object newInstance(String className) {
		if (YFCCommon.isStringVoid(className)) {
			return null;
		}
		try {
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/** Copies the stream to its end; neither stream is closed. */
	public static void writeToStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) != -1;) {
			os.write(buf, 0, n);
		}
		os.flush();
	}
}
