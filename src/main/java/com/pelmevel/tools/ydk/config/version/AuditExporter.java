/*
 * Writes the analyzer's audit elements into one UTF-8 file named ydkversionexport.xml in the given
 * directory, wrapped in an AuditList root element. The task count is set to the number of elements
 * up front, and one task is reported per element written. I/O failures are rethrown as an
 * unchecked exception.
 */
package com.pelmevel.tools.ydk.config.version;

import com.obbenor.woodstock.util.BaseFrameUtil;
import com.pelmevel.tools.ydk.config.ConfigBlobHandler;
import com.pelmevel.tools.ydk.config.ConfigStatusReporter;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class AuditExporter {
	public static void export(ConfigStatusReporter oRpt, File outDir, AuditAnalyzer analyzer, ConfigBlobHandler blobHandler) {
		List<YFCElement> auditList = analyzer.getAuditData();
		oRpt.setNumberOfTasks(auditList.size());
		try {
			File outFile = new File(outDir, "ydkversionexport.xml");
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), StandardCharsets.UTF_8));
			try {
				w.write("<AuditList>" + BaseFrameUtil.newLine);
				for (YFCElement elem : auditList) {
					String data = elem.getString();
					// Each element serializes as its own document, so its XML declaration is
					// removed before it is nested under AuditList.
					data = YFCUtils.replace(data, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", "");
					w.write(data);
					oRpt.taskCompleted(1);
				}
				w.write("</AuditList>" + BaseFrameUtil.newLine);
			} finally {
				// Closing in finally releases the file even when a write fails partway.
				w.close();
			}
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}
}
