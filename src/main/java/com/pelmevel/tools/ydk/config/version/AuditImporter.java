/*
 * Reads an audit XML file and feeds each audit element to the analyzer. The parse callback
 * declines to capture the root element and captures the elements after it. For each parsed
 * element, the audit key, table name, table key and operation attributes, together with the
 * AuditDetail child, are passed to the analyzer's handleAudit.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.tools.ydk.config.ConfigSynchEntityManager;
import com.pelmevel.tools.ydk.util.YDKSAXHandler;
import com.pelmevel.tools.ydk.util.YDKUtil;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;

public class AuditImporter {
	public static void importAudits(AuditAnalyzer analyzer, File f) {
		ConfigSynchEntityManager.initialize();
		AuditXMLCallback callback = new AuditXMLCallback(analyzer);
		YDKUtil.getInstance().parse(f, callback);
	}
	
	private final static class AuditXMLCallback implements YDKSAXHandler.Callback {
		private final AuditAnalyzer analyzer;
		
		private AuditXMLCallback(AuditAnalyzer analyzer) {
			this.analyzer = analyzer;
		}
		
		int depth = 0;
		/**
		 * The first call, for the root, returns false and raises depth to one. Every later call
		 * returns true, because depth never changes after that.
		 */
		public boolean captureElement(String tagName) {
			if (depth == 0) {
				depth++;
				return false;
			}
			return true;
		}

		public void skippedElement(String tagName) {
		}

		public void parsedElement(YFCElement elem) throws Exception {
			YFCElement eAuditDetail = elem.getChildElement("AuditDetail");
			String auditKey = elem.getAttribute("AuditKey");
			String tableName = elem.getAttribute("TableName");
			String tableKey = elem.getAttribute("TableKey");
			String operation = elem.getAttribute("Operation");
			analyzer.handleAudit(operation, tableName, tableKey, eAuditDetail, auditKey);
		}

		public void startParsing() throws Exception {
		}

		public void endParsing() throws Exception {
		}
	}
}
