package com.pelmevel.interop.services.ftp.filter;

import java.io.File;
import java.io.IOException;

/**
 * Implementations are called once per file through doFilter, then finish runs once after the whole
 * transfer has completed.
 */
public interface FTPFilter {

	/**
	 * This method is responsible for performing the actual filtering operation
	 * such as Zipping local file or UnZipping downloaded file.
	 * 
	 * @param fileToFilter
	 * @return File
	 * @throws IOException
	 */
	public File doFilter(File fileToFilter) throws IOException;

	/**
	 * This method is invoked after upload/download is completed.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException;
}
