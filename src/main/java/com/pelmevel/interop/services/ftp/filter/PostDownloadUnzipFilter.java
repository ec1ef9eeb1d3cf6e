/*
 * Extracts every entry of a downloaded zip archive into a fixed completion directory, recreating
 * the entry paths beneath it. Each call streams one archive to the end, so finish has nothing to
 * release.
 */
package com.pelmevel.interop.services.ftp.filter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PostDownloadUnzipFilter implements FTPFilter {

	private final File _completionDirectory;
	/**
	 * Bytes copied per read; one buffer is reused for every entry of the archive.
	 */
	private final int DATA_BLOCK_READ_SIZE = 2048;

	public PostDownloadUnzipFilter(File completionDirectory) {
		this._completionDirectory = completionDirectory;
	}

	@Override
	public File doFilter(File zipFile) throws IOException {
		ZipInputStream sourceStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry entry = null;
			byte[] buffer = new byte[DATA_BLOCK_READ_SIZE];
			while ((entry = sourceStream.getNextEntry()) != null) {
				String entryName = entry.getName();
				// The entry name is joined as-is, so a/b.txt lands in subdirectory a. With
				// directory /data/in, an entry ../x resolves to /data/x and fails the check below,
				// and the appended separator also rejects a sibling path such as /data/inbox/y.
				File targetFile = new File(_completionDirectory.getAbsolutePath() + File.separatorChar + entryName);
				// Refuse entries that would be written outside the completion directory
				if (!targetFile.getCanonicalPath().startsWith(_completionDirectory.getCanonicalPath() + File.separator)) {
					sourceStream.close();
					throw new IOException("Zip entry is outside of the target directory: " + entryName);
				}
				if (entry.isDirectory()) {
					targetFile.mkdirs();
					continue;
				}
				// Parent directories are created here too, for file entries whose directory
				// entries are absent or come later in the archive.
				targetFile.getParentFile().mkdirs();
				OutputStream targetStream = new BufferedOutputStream(new FileOutputStream(targetFile));
				try {
					int count = -1;
					while ((count = sourceStream.read(buffer, 0, DATA_BLOCK_READ_SIZE)) != -1) {
						targetStream.write(buffer, 0, count);
					}
					targetStream.flush();
				} finally {
					targetStream.close();
				}
				sourceStream.closeEntry();
			}
		} finally {
			sourceStream.close();
		}
		// Always null: the extracted files exist only on disk under the completion directory.
		return null;
	}

	@Override
	public void finish() throws IOException {
		// Do nothing
	}
}
