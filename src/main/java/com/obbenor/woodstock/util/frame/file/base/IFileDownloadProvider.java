package com.obbenor.woodstock.util.frame.file.base;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a stored file attachment to a client: init once, then per request preDownload (checks)
 * and download; a failure of either goes to sendException.
 */
public interface IFileDownloadProvider {

	void init(ServletContext context) throws Exception;

	void preDownload(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void download(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void sendException(HttpServletRequest request, HttpServletResponse response, Exception e);
}
