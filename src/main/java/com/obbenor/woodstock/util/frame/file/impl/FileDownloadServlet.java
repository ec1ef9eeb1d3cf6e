package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.woodstock.util.frame.file.base.IFileDownloadProvider;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The file download of the clients (/FileDownloadServlet): the parameter FileDownloadInput
 * (&lt;FileAttachment FileAttachmentKey="..."/&gt;) names the file attachment; the provider checks
 * the session and the authorization (preDownload), then sends the file. A failure is answered
 * with its errors and the header FileDownloadMsg.
 */
public class FileDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final IFileDownloadProvider provider = new PLTFileDownloadProviderImpl();

	@Override
	public void init() throws ServletException {
		try {
			provider.init(getServletContext());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) {
		try {
			provider.preDownload(req, res);
			provider.download(req, res);
		} catch (Exception e) {
			provider.sendException(req, res, e);
		}
	}
}
