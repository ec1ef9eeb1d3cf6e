package com.obbenor.woodstock.util.frame.file.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * A virus scanner, named by class in sc.file.upload.virus.scanner. On success it leaves the
 * scanned copy at the handler's scanned file (see PLTFileHandlerObj.getScannedFile).
 */
public interface IPLTVirusScanner {

	PLTVirusScanResponse scan(InputStream is, PLTFileHandlerObj fileHandler) throws IOException;
}
