package com.pelmevel.yfc.ui.backend.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;

import org.w3c.dom.Document;

/**
 * Fills a report with XML and writes it as PDF. The report design of a report name is the class
 * path resource /reports/&lt;name&gt;.jrxml, compiled once; its rows are the nodes the select
 * expression (an XPath) selects in the XML, its fields read from each row by their descriptions.
 */
public class YFCJasperServletUtil {
	private static final Map<String, JasperReport> reports = new HashMap<String, JasperReport>();

	/** Null when the PDF was written, else the error. */
	public static String exportReportToPdfStream(String selectExpression, String reportName, Document xml,
			OutputStream out, Map params) {
		try {
			JasperPrint print = JasperFillManager.fillReport(getReport(reportName),
					params == null ? new HashMap() : new HashMap(params), new JRXmlDataSource(xml, selectExpression));
			JasperExportManager.exportReportToPdfStream(print, out);
			return null;
		} catch (JRException e) {
			return "Report " + reportName + " failed: " + e.getMessage();
		}
	}

	private static synchronized JasperReport getReport(String reportName) throws JRException {
		JasperReport report = reports.get(reportName);
		if (report == null) {
			InputStream in = YFCJasperServletUtil.class.getResourceAsStream("/reports/" + reportName + ".jrxml");
			if (in == null)
				throw new JRException("no report design " + reportName);
			try {
				report = JasperCompileManager.compileReport(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			reports.put(reportName, report);
		}
		return report;
	}
}
