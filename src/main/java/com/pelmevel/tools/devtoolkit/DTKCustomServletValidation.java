/*
 * Scans a runtime directory for applications that have extension build properties. For each
 * application it compares the servlet names declared in its extension web.xml with those in the
 * web.xml.sample beside it, and prints a warning block listing any names the sample lacks. It runs
 * as an Ant task: the runtime path is set through setRuntime before execute, and execute passes
 * each name from getDeployableApps to validateWebXml. An application with no extension web.xml is
 * reported as skipped, and no case raises a BuildException.
 */
package com.pelmevel.tools.devtoolkit;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DTKCustomServletValidation extends Task {

	/**
	 * Runtime root directory that every path in this task is built from by plain string
	 * concatenation, so it must be set before execute.
	 */
	private String _rt = null;

	public String getRuntime() {
		return _rt;
	}

	public void setRuntime(String runtime) {
		_rt = runtime;
	}

	@Override
	public void execute() throws BuildException {
		// Being a HashSet, the set gives the per-application reports in no fixed order.
		HashSet<String> apps = getDeployableApps();

		String customServlets = null;
		for (String app : apps) {
			File customwebxml = new File(_rt + "/repository/eardata/" + app
					+ "/extn/web.xml");
			if (customwebxml.exists()) {
				File oobwebxml = new File(_rt + "/repository/eardata/" + app
						+ "/extn/web.xml.sample");
				// An empty result means every servlet in the extension file is also declared in
				// the sample.
				customServlets = validateWebXml(customwebxml, oobwebxml);
				if (!YFCCommon.isVoid(customServlets)) {
					System.out
							.println("------------------------------------------------------------------------------------");
					System.out
							.println("---WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING--");
					System.out
							.println("######## Custom Servlets found in application - "
									+ app);
					System.out
							.println("######## Unauthenticated access to these servlets will not be supported in future releases.");
					System.out
							.println("######## Please avoid configuring any bypass urls for these servlets.");
					System.out
							.println("######## Use REST apis/Integration server for 3rd party integration instead");

					System.out.println("######## Custom Servlets -"
							+ customServlets);
					System.out
							.println("---WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING--");
					System.out
							.println("------------------------------------------------------------------------------------");
				} else {
					System.out.println("");
					System.out
							.println("------------------------------------------------------------------------------------");
					System.out
							.println("######## Validation succeeded, no custom Servlets found in custom web.xml for - "
									+ app);
					System.out
							.println("------------------------------------------------------------------------------------");
					System.out.println("");
				}
			} else {
				System.out.println("");
				System.out
						.println("------------------------------------------------------------------------------------");
				System.out
						.println("######## Validation skipped, no custom web.xml found for - "
								+ app);
				System.out
						.println("------------------------------------------------------------------------------------");
				System.out.println("");
			}
		}
	}

	/**
	 * Returns a comma-separated list of the servlet names found in customwebxml but not in
	 * oobwebxml, in customwebxml order, or an empty string when there are none. For example, a
	 * sample declaring A and B and a custom file declaring A, C and D gives "C,D"; a custom name
	 * declared twice is listed twice.
	 */
	private String validateWebXml(File customwebxml, File oobwebxml) {
		StringBuffer customServlets = new StringBuffer();
		YFCDocument custom = YFCDocument.getDocumentFor(customwebxml);
		YFCDocument validator = YFCDocument.getDocumentFor(oobwebxml);

		YFCIterable<YFCElement> it = validator.getDocumentElement()
				.getChildren("servlet");
		// Only the servlet-name text of each servlet child of the root is kept, and later lookups
		// match it exactly and case-sensitively.
		HashSet<String> oobServlets = new HashSet<String>();
		while (it.hasNext()) {
			YFCElement el = it.next();
			oobServlets.add(el.getChildElement("servlet-name").getNodeValue());
		}

		it = custom.getDocumentElement().getChildren("servlet");
		// The separator is written before every name except the first one appended, so the list
		// never starts with a comma.
		boolean isfirst = true;
		while (it.hasNext()) {
			YFCElement el = it.next();
			String servletName = el.getChildElement("servlet-name")
					.getNodeValue();
			if (!oobServlets.contains(servletName)) {
				if (!isfirst)
					customServlets.append(",");
				customServlets.append(servletName);
				if (isfirst)
					isfirst = false;
			}
		}
		return customServlets.toString();
	}

	/**
	 * Application names come from file names in the runtime bin directory shaped
	 * build.properties_<app>_ext, and the set collapses repeats.
	 */
	private HashSet<String> getDeployableApps() {
		HashSet<String> apps = new HashSet<String>();

		File rtbin = new File(_rt + "/bin/");
		File[] files = rtbin.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith("build.properties_") && name
						.endsWith("_ext"));
			}
		});
		for (File file : files) {
			// replaceFirst takes a regex: the first call removes the leading prefix, which the
			// filter has already guaranteed, and the second is anchored with $ so only the
			// trailing _ext goes, e.g. build.properties_my_ext_app_ext gives my_ext_app.
			String appname = file.getName()
					.replaceFirst("build.properties_", "").replaceFirst("_ext$",
							"");
			apps.add(appname);
		}

		return apps;

	}

	/**
	 * Entry point that runs the same check against a fixed runtime path without Ant.
	 */
	public static void main(String[] args) {
		DTKCustomServletValidation dcsv = new DTKCustomServletValidation();
		dcsv.setRuntime("C:/oms191ega/");
		dcsv.execute();
	}
}
