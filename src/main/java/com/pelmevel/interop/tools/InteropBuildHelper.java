/*
 * Builds the XML description of exposed APIs. It reads command-line options, optionally narrows
 * the API set with a filter XML, and collects the public methods of each module's API interface by
 * name. It then hands that map to InteropHTMLGenerator, whose document is written to the dxml
 * path. The debug field, set by build, controls tracing in findApiNames, so build sets it before
 * any module is scanned.
 */
package com.pelmevel.interop.tools;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InteropBuildHelper {

	private boolean debug = false;

	public void build(String[] args) throws Exception {

		ArgumentParser parser = new ArgumentParser(args);
		Map options = parser.getOptions();

		String xmlFile = (String) options.get("dxml");
		String apiOnlyStr = (String) options.get("API");
		// API and DEBUG are on only for the exact value Y; a missing or other value leaves them
		// off.
		boolean apiOnly = apiOnlyStr == null ? false : "Y".equals(apiOnlyStr);
		String debugStr = (String) options.get("DEBUG");
		debug = debugStr == null ? false : "Y".equals(debugStr);

		String filterFile = (String) options.get("filter");
		Set<String> filterSet = null;
		// A null filterSet means no filtering. It is created only when the filter file exists and
		// its root does not set ExposeAllAPIs true, and then holds the Name of each Api child, so
		// a filter with no Api children skips every method.
		if(filterFile != null) {
			File filter = new File(filterFile);
			if(filter.isFile()) {
				YFCDocument doc = YFCDocument.getDocumentForXMLFile(filterFile);
				boolean exposeAll = doc.getDocumentElement().getBooleanAttribute("ExposeAllAPIs", false);
				if(debug) {
					System.out.println("ExposeAllAPIs is " + exposeAll);
				}
				if(!exposeAll) {
					filterSet = new HashSet<String>();
					for(YFCElement child : doc.getDocumentElement().getChildren()) {
						if("Api".equals(child.getTagName())) {
							String name = child.getAttribute("Name");
							filterSet.add(name);
						}
					}
				}
			} else if(debug) {
				System.out.println("Filter file " + filterFile + " is missing");
			}
		}

		Map<String, Method> apiMap = new HashMap<String, Method>();

		for (Module mod : ModuleManager.getInstance().modules()) {
			findApiNames(mod, apiMap,filterSet);
		}

		InteropHTMLGenerator htmlGen = new InteropHTMLGenerator(apiMap);
		htmlGen.setApiOnly(apiOnly);
		// Without a dxml option the page is never generated and nothing is written.
		if (null != xmlFile) {
			PrintWriter xmlOut = new PrintWriter(new FileWriter(xmlFile));
			xmlOut.print(htmlGen.generateHTMLPage().getString());
			xmlOut.close();
		}

	}

	private void findApiNames(Module mod, Map<String,Method> apiMap, Set<String> filterSet) {
		try {
			if (!YFCCommon.isVoid(mod.getApiInterface())) {
				// Loads the interface without running its static initializers.
				Class clazz = Class.forName(mod.getApiInterface(), false, this
						.getClass().getClassLoader());
				for (Method oMth : clazz.getMethods()) {
					if(debug) {
						System.out.println("ApiName " + oMth.getName());
					}
					if(filterSet != null && !filterSet.contains(oMth.getName())) {
						if(debug) {
							System.out.println("    (Skipped)");
						}
						continue;
					}
					// Keyed by method name, so among overloads, or same-named methods in several
					// modules, the last one seen replaces the earlier ones.
					apiMap.put(oMth.getName(), oMth);
				}
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static void main(String[] args) throws Exception {

		long startTime = 0L;
		long endTime = 0L;
		startTime = System.currentTimeMillis();
		InteropBuildHelper builder = new InteropBuildHelper();
		builder.build(args);
		endTime = System.currentTimeMillis();
		// Integer division reports whole seconds, so a run under one second prints 0.
		System.out.println("[TIMING] - InteropBuildHelper completed: "
				+ ((endTime - startTime) / 1000) + " seconds.");
	}
}
