package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.woodstock.util.frame.file.base.PLTFileUploadProvider;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The file upload of the clients (/FileUploadServlet): a multipart post of the session's
 * logged-in user. The provider checks the session and each file's name, size
 * (sc.file.upload.max.size) and type (sc.file.upload.allowed.types), stores the files under
 * sc.file.upload.dir and answers their FileAttachments (header plt_file_upload_response success),
 * or the errors (failure).
 */
public class FileUploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final PLTFileUploadProvider provider = new PLTFileUploadProviderImpl();

	@Override
	public void init() throws ServletException {
		try {
			provider.init(getServletContext());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) {
		provider.upload(req, res);
	}
}
