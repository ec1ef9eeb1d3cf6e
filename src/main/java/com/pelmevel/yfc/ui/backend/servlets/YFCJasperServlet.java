/*
 * Renders a Jasper report as PDF for any HTTP method by overriding service. The report name, an
 * XML DOM input, a select expression and a parameter map are read from request attributes and
 * passed to YFCJasperServletUtil. That util writes the report to the response stream.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import com.pelmevel.yfc.ui.backend.util.YFCJasperServletUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class YFCJasperServlet extends HttpServlet {

	public static void main(String[] args) {
	}
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String reportName = (String) request.getAttribute("ReportName");
		Document doc = (Document) request.getAttribute("XMLInput");
		String selectExpression = (String) request.getAttribute("SelectExpression");
		Map reportParameters = (Map) request.getAttribute("ReportParameters");
		OutputStream outputStream = response.getOutputStream();
		// A non-null return is an error message, which is then written as an HTML page to the same
		// output stream.
		String errorString = YFCJasperServletUtil.exportReportToPdfStream(selectExpression, reportName, doc, outputStream, reportParameters);
		if (errorString != null) {
			String errorHTML = "<html>" +
								"<head>" +
									"<title><yfc:i18n>Jasper Print Demo</yfc:i18n></title>" +
								"</head>" +
								"<body bgcolor=\"#8C92C6\">" +
									"<center>" +
										"<font color=\"white\">" +
											"<h2>" + errorString + "</h2>" +
										"</font>" +
									"</center>" +
								"</body>"
								+ "</html>";
			// The page is encoded with the platform default charset, and no content type is set
			// here.
			outputStream.write(errorHTML.getBytes());
		}
	}
}
