/*
 * Compresses one local file per call into its own single-entry zip in a staging directory and
 * returns that zip. doFilter may run several times before finish, which deletes every zip produced
 * so far.
 */
package com.pelmevel.interop.services.ftp.filter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PreUploadZipFilter implements FTPFilter {

	private File _zipFile = null;
	private final List<File> _zipFiles = new ArrayList<File>();
	private String _localZipDir;

	private final int DATA_BLOCK_READ_SIZE = 2048;

	public PreUploadZipFilter(String localZipDir) {
		this._localZipDir = localZipDir;
	}

	@Override
	public File doFilter(File fileToZip) throws IOException {
		String fileToZipName = fileToZip.getName();
		InputStream sourceStream = new BufferedInputStream(new FileInputStream(fileToZip));
		byte[] buffer = new byte[DATA_BLOCK_READ_SIZE];
		// For example, report.csv becomes report.csv.zip in the staging directory, holding one
		// entry named report.csv; an existing zip of that name is overwritten.
		File targetFile = new File(_localZipDir + File.separator + fileToZipName + ".zip");
		try {
			ZipOutputStream targetStream = new ZipOutputStream(new FileOutputStream(targetFile));
			try {
				ZipEntry targetEntry = new ZipEntry(fileToZipName);
				targetStream.putNextEntry(targetEntry);
				int count = -1;
				while ((count = sourceStream.read(buffer, 0, DATA_BLOCK_READ_SIZE)) != -1) {
					targetStream.write(buffer, 0, count);
				}
				targetStream.flush();
				targetStream.closeEntry();
			} finally {
				targetStream.close();
			}
		} finally {
			sourceStream.close();
		}
		// Every zip created is remembered, so finish deletes all of them.
		_zipFile = targetFile;
		// Reached only after both streams close without error, so a zip whose writing threw is not
		// listed for deletion.
		_zipFiles.add(targetFile);
		return targetFile;
	}

	@Override
	public void finish() throws IOException {
		// This is empty when doFilter never ran, and finish then does nothing.
		for (File zipFile : _zipFiles) {
			zipFile.delete();
		}
		// Clearing lets the same filter be reused for a later batch; the result of each delete is
		// ignored.
		_zipFiles.clear();
	}
}
