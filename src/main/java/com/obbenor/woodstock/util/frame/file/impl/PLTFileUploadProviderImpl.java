/*
 * Handles the server side of a file upload: it checks that the request comes from a logged-in
 * session with a CurrentUser, checks each file's name, size and type, and writes an XML reply to
 * the client. Success and failure replies are both text/xml with a plt_file_upload_response header
 * of "success" or "failure", so the client can tell them apart. Property checks, login checks,
 * user id lookup and upload location are delegated to PLTFileAttachmentUtil2.
 */
package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.woodstock.util.frame.file.base.PLTFileAttachmentException;
import com.obbenor.woodstock.util.frame.file.base.PLTFileAttachmentUtil;
import com.obbenor.woodstock.util.frame.file.base.PLTFileHandlerObj;
import com.obbenor.woodstock.util.frame.file.base.PLTFileUploadProvider;
import com.obbenor.woodstock.util.frame.file.base.PLTFileUploadResponse;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of <code>PLTFileUploadProvider</code>. Default behavior.
 * To use your own authentication and authorization mechanism extend
 * <code>PLTFileUploadProvider</code> class.
 * 
 */
public class PLTFileUploadProviderImpl extends PLTFileUploadProvider {

	/**
	 * One static logger shared by all instances, used for validation debug output and session
	 * errors.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(PLTFileUploadProviderImpl.class);

	public void init(ServletContext context) throws Exception {
		// Any exception from the property check propagates out of init.
		PLTFileAttachmentUtil2.validateYfsProperties();
	}

	public void sendResponse(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, PLTFileUploadResponse> responseMap) {
		// One FileAttachment child is added per map entry, and the map key becomes FileUploadId.
		// An empty map still produces a bare FileAttachments root marked as success.
		YFCDocument doc = YFCDocument.createDocument("FileAttachments");
		Iterator<String> fileNameIt = responseMap.keySet().iterator();
		while (fileNameIt.hasNext()) {
			String fileID = fileNameIt.next();
			PLTFileUploadResponse fileUploadResponse = responseMap
					.get(fileID);
			YFCElement ele = doc.getDocumentElement().createChild(
					"FileAttachment");
			ele
					.setAttribute("FileName", fileUploadResponse.getFileName());
			ele
					.setAttribute("FileLocation",
							fileUploadResponse.getFileLocationOnServer());
			ele.setAttribute("FileContentType", fileUploadResponse
					.getFileType());
			ele.setAttribute("FileSize", fileUploadResponse.getFileSizeOnDisk());
			ele.setAttribute("FileUploadId", fileID);
		}
		// Content type and header are set before the body is written, because headers cannot
		// change once the response output is committed.
		response.setContentType("text/xml");
		response.setHeader("plt_file_upload_response", "success");
		PLTFileAttachmentUtil.writeXML(response, doc.getDocument());
	}

	/**
	 * Checks run in the order name, size, type, and the first failure throws (PLTF010, PLTF009,
	 * PLTF011). A file that is both too large and of a disallowed type reports only the size
	 * error.
	 */
	public void performValidations(String fileName, long fileSize)
			throws Exception {
		boolean valid = false;
		valid = isFileNameValid(fileName);
		if (!valid) {
			throw new YFCException("PLTF010", new StringBuffer(
					"Cannot proceed with File Upload." + "File name not valid : ")
					.append(fileName).toString());
		}

		valid = validateSize(fileSize);
		if (!valid) {
			throw new YFCException("PLTF009", new StringBuffer(
					"Cannot proceed with File Upload."
							+ "Maximum file size exceeded for file : ").append(
					fileName).append(" Maximum file size allowed(bytes) : ")
					.append(String.valueOf(getMaxFileSize())).toString());
		}

		valid = validateForType(fileName);
		if (!valid) {
			throw new YFCException(
					"PLTF011",
					new StringBuffer(
							"Cannot proceed with File Upload."
									+ "File type not allowed. File : ").append(
							fileName).append(" .Allowed file types : ").append(
							getAllowedFileTypesAsString()).toString());
		}
		if (valid) {
			cat.debug(new StringBuffer("File Validations successful. "
					+ "File : ").append(fileName).toString());
		}
	}

	public void validateRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The login check runs before the session is read, so PLTF006 covers requests with no
		// valid session.
		if (!PLTFileAttachmentUtil2.checkLogin(request)) {
			YFCException e = new YFCException("PLTF006", "InvalidSession");
			cat.error(e);
			throw e;
		}
		cat.debug(" Session is valid ");
		// Passing false means no new session is created; only the existing session's attributes
		// are read.
		HttpSession session = request.getSession(false);
		YFCElement elm = (YFCElement) session.getAttribute("CurrentUser");
		// A session can pass checkLogin and still fail here with PLTF007 when it has no
		// CurrentUser attribute.
		if (elm == null) {
			YFCException e = new YFCException("PLTF007",
					"File Upload - Authentication Failed.");
			cat.error(e);
			throw e;
		}
		cat.debug(" File upload in progress. User Authenticated. ");
	}

	protected String getUserId(HttpServletRequest request) {
		return PLTFileAttachmentUtil2.getUserId(request);
	}

	public void sendException(HttpServletRequest request,
			HttpServletResponse response, Exception ex) {
		YFCDocument doc = null;
		// A PLTFileAttachmentException is rebuilt as a YFCException, keeping the wrapped cause
		// when present, so it goes through the same cleaning as a YFCException.
		if (ex instanceof PLTFileAttachmentException) {
			PLTFileAttachmentException e = (PLTFileAttachmentException) ex;
			YFCException exception;
			if (e.getWrappedException() != null) {
				exception = new YFCException(e.getWrappedException(), e
						.getErrorCode(), e.getErrorMessage());
			} else {
				exception = new YFCException(e.getErrorCode(), e
						.getErrorMessage());
			}
			doc = cleanException(exception);
		} else if (ex instanceof YFCException) {
			YFCException exception = (YFCException) ex;
			doc = cleanException(exception);
		} else {
			// Any other exception gets a minimal Errors/Error document carrying only its message,
			// which may be null.
			doc = YFCDocument.createDocument("Errors");
			YFCElement ele = doc.getDocumentElement().createChild("Error");
			ele.setAttribute("ErrorDescription", ex.getMessage());
		}

		sendException(response, doc);
	}

	/**
	 * Strips stack traces, extra info and database related attributes from
	 * the error document before it is sent to the client.
	 */
	private YFCDocument cleanException(YFCException exception) {
		// Only documents whose root is Errors are scrubbed; any other root is returned as it is.
		YFCDocument doc = exception.getXML();
		if (YFCObject.equals("Errors", doc.getDocumentElement()
				.getNodeName())) {
			Iterator<YFCElement> itr = doc.getDocumentElement()
					.getChildren();
			while (itr.hasNext()) {
				YFCElement error = itr.next();
				if (error.hasAttribute("ErrorRelatedMoreInfo")) {
					error.removeAttribute("ErrorRelatedMoreInfo");
				}
				// Inside each Error, Stack children are dropped, and so are children whose Name is
				// empty, DBErrorCode, or starts with SQL/sql. For example, Name="SQLState" is
				// removed while Name="OrderNo" is kept.
				if ("Error".equals(error.getNodeName())) {
					Iterator<YFCElement> iterator = error
							.getChildren();
					while (iterator.hasNext()) {
						YFCElement elem = iterator.next();
						if (elem.getNodeName().equals("Stack")) {
							error.removeChild(elem);
							// The Stack element is already removed, so its Name check is skipped.
							continue;
						}
						String name = elem
								.getAttribute("Name");
						// isVoid is tested first, so startsWith is never called on a null name.
						if (YFCObject.isVoid(name)
								|| "DBErrorCode".equals(name)
								|| name.startsWith("SQL")
								|| name.startsWith("sql")) {
							error.removeChild(elem);
						}
					}
				}
			}
		}
		return doc;
	}

	/**
	 * Protected overload that subclasses can override to change how failure documents are written.
	 */
	protected void sendException(HttpServletResponse response, YFCDocument doc) {
		response.setContentType("text/xml");
		response.setHeader("plt_file_upload_response", "failure");
		PLTFileAttachmentUtil.writeXML(response, doc.getDocument());
	}

	/**
	 * File attachment properties are read from YFSSystem properties.
	 */
	protected String getFileAttachmentProperty(String propertyKey) {
		return YFSSystem.getProperty(propertyKey);
	}

	public String getFileUploadLocation(HttpServletRequest request,
			PLTFileHandlerObj fileUploadHandler) {
		return PLTFileAttachmentUtil2.getFileUploadLocation(request,
				fileUploadHandler);
	}

	protected boolean checkLogin(HttpServletRequest req) {
		return PLTFileAttachmentUtil2.checkLogin(req);
	}

}
