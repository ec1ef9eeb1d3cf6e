/*
 * Drives PLTFileUploadProviderImpl and a PLTFileDownloadProvider through proxies for the session,
 * request, part and response. The response proxy records headers into headers and body bytes into
 * body, and both are emptied each time response() builds one, so they hold only the latest call's
 * output. setUp points the upload directory at a fresh temporary directory, caps size at 100 bytes
 * and allows txt and pdf. One test uploads a file, records its FileLocation in a
 * PLT_File_Attachment, reads the bytes back with PLTJDBCInputStream and downloads them by
 * attachment key. The other checks the error codes for a refused type, size and name, a location
 * with .., and an unknown key.
 */
package com.obbenor.woodstock.util.frame.file.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

/**
 * A file uploaded through the upload provider, recorded as a file attachment (its data goes to
 * PLT_FILE_DATA) and read back through the download provider; refused names, types and sizes.
 */
public class PLTFileUploadDownloadDerbyTest {

	/**
	 * Headers set on the latest response.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Bytes written to the latest response.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		// A new directory per test, so uploads from one test cannot collide with another's.
		File dir = Files.createTempDirectory("upload").toFile();
		YFCConfigurator.getInstance().setProperty("sc.file.upload.dir", dir.getPath());
		// With 100 as the limit, the 101-byte big.pdf is refused.
		YFCConfigurator.getInstance().setProperty("sc.file.upload.max.size", "100");
		// The list mixes txt without a dot and .pdf with a dot after a space. big.pdf fails on
		// size (PLTF009) rather than type, which shows .pdf was matched.
		YFCConfigurator.getInstance().setProperty("sc.file.upload.allowed.types", "txt, .pdf");
	}

	/**
	 * getAttribute answers CurrentUser, UserId and ProgId from the map. Every other method returns
	 * null.
	 */
	private HttpSession session() {
		YFCElement user = YFCDocument.createDocument("User").getDocumentElement();
		user.setAttribute("Loginid", "filetest");
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("CurrentUser", user);
		attrs.put("UserId", "filetest");
		attrs.put("ProgId", "FileTest");
		return (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0]) : null);
	}

	/**
	 * getParts wraps the one part, a null part for download included. getParameter reads params,
	 * and every other method returns null.
	 */
	private HttpServletRequest request(Part part, Map<String, String> params) {
		HttpSession session = session();
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getParts": return Collections.singletonList(part);
					case "getParameter": return params.get(a[0]);
					default: return null;
					}
				});
	}

	/**
	 * getSize is boxed as a long to match Part's return type. Each getInputStream call gets a new
	 * stream from the start of data.
	 */
	private Part part(String fileName, byte[] data) {
		return (Part) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Part.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getSubmittedFileName": return fileName;
			case "getName": return "upload1";
			case "getSize": return (long) data.length;
			case "getInputStream": return new ByteArrayInputStream(data);
			default: return null;
			}
		});
	}

	/**
	 * Clears the captured state first, then builds a response whose output stream writes into
	 * body. Only setHeader and getOutputStream do anything.
	 */
	private HttpServletResponse response() {
		headers.clear();
		body.reset();
		ServletOutputStream os = new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "setHeader": headers.put((String) a[0], (String) a[1]); return null;
					case "getOutputStream": return os;
					default: return null;
					}
				});
	}

	/**
	 * Runs one upload with init(null) and no request parameters, and parses the response body as
	 * UTF-8 XML.
	 */
	private YFCElement upload(String fileName, byte[] data) throws Exception {
		PLTFileUploadProviderImpl provider = new PLTFileUploadProviderImpl();
		provider.init(null);
		provider.upload(request(part(fileName, data), Collections.emptyMap()), response());
		return YFCDocument.getDocumentFor(new String(body.toByteArray(), "UTF-8")).getDocumentElement();
	}

	@Test
	void uploadRecordAndDownload() throws Exception {
		byte[] data = "line one\nline two\n".getBytes("UTF-8");
		// A Windows path with backslashes, so the FileName check shows the directory part is
		// dropped.
		YFCElement out = upload("C:\\docs\\notes.txt", data);
		assertEquals("success", headers.get("plt_file_upload_response"));
		YFCElement att = out.getChildElement("FileAttachment");
		assertEquals("notes.txt", att.getAttribute("FileName"));
		// FileUploadId comes from the part's name, upload1.
		assertEquals("upload1", att.getAttribute("FileUploadId"));
		// line one, a newline, line two, a newline: 8+1+8+1 gives 18.
		assertEquals(String.valueOf(data.length), att.getAttribute("FileSize"));

		YCPContext ctx = new YCPContext("filetest", "FileTest");
		String key;
		try {
			PLT_File_Attachment a = PLT_File_Attachment.newInstance(ctx);
			a.setFile_Name("notes.txt");
			// Links the recorded attachment to the stored data through the returned FileLocation.
			a.setFile_Location(att.getAttribute("FileLocation"));
			a.insert();
			// Commits so the row exists before it is read by key.
			ctx.commit();
			key = a.getFile_Attachment_Key();
			try (PLTJDBCInputStream is = new PLTJDBCInputStream(ctx, key)) {
				assertArrayEquals(data, is.readAllBytes());
			}
		} finally {
			ctx.close();
		}

		// An anonymous subclass with no overrides, so the provider's own download code runs.
		PLTFileDownloadProvider download = new PLTFileDownloadProvider() { };
		Map<String, String> params = new HashMap<String, String>();
		// The attachment key travels as a FileAttachment element in the FileDownloadInput
		// parameter.
		params.put("FileDownloadInput", "<FileAttachment FileAttachmentKey=\"" + key + "\"/>");
		download.download(request(null, params), response());
		assertArrayEquals(data, body.toByteArray());
		assertEquals("attachment; filename=\"notes.txt\"", headers.get("Content-Disposition"));
	}

	@Test
	void refusedUploads() throws Exception {
		// exe is not on the allowed list: the failure header and PLTF011.
		YFCElement out = upload("setup.exe", new byte[10]);
		assertEquals("failure", headers.get("plt_file_upload_response"));
		assertEquals("PLTF011", out.getChildElement("Error").getAttribute("ErrorCode"));

		out = upload("big.pdf", new byte[101]);
		assertEquals("PLTF009", out.getChildElement("Error").getAttribute("ErrorCode"));

		// A name of .. gets PLTF010.
		out = upload("..", new byte[1]);
		assertEquals("PLTF010", out.getChildElement("Error").getAttribute("ErrorCode"));

		YCPContext ctx = new YCPContext("filetest", "FileTest");
		try {
			PLT_File_Attachment a = PLT_File_Attachment.newInstance(ctx);
			// The setter itself refuses a location that climbs out with ...
			assertThrows(YFCException.class, () -> a.setFile_Location("../outside"));
			// The stream's constructor fails with IOException when no attachment has the key.
			assertThrows(java.io.IOException.class, () -> new PLTJDBCInputStream(ctx, "NO_SUCH_KEY"));
		} finally {
			ctx.close();
		}
	}
}
