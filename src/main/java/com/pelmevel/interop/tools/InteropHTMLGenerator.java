/*
 * Turns a map of API method names to reflected methods into an Apis XML document with one Api
 * element per exposed method, describing its return and argument types. In API-only mode it walks
 * the map directly. Otherwise it walks each module's implementation classes, asks
 * InteropApiGenerator for their APIs and keeps those named in the map, prefixing each name with
 * the upper-cased module id. setApiOnly must be called before generateHTMLPage to pick the mode.
 */
package com.pelmevel.interop.tools;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class InteropHTMLGenerator {

	private InteropApiGenerator apiGen = new InteropApiGenerator();
	private final Map<String, Method> apiMap;
	private boolean apiOnly;

	public InteropHTMLGenerator(Map<String,Method> apiMap) {
		this.apiMap = apiMap;
	}

	private void buildHTMLCollection(String prefix, Collection<ExposedApi> apis, String className, YFCElement root) {
		for(ExposedApi api : apis) {
			String apiName = api.getName();
			// Only names present in the map get an element; e.g. module id abc and API getX give
			// the name ABC.getX.
			if(apiMap.containsKey(apiName)) {
				YFCElement optionElem = root.createChild("Api");
				optionElem.setAttribute("name", prefix + apiName);
				optionElem.setAttribute("className", className);
				formApiXML(api, apiName, optionElem);
			}
		}
	}

	private void formApiXML(ExposedApi api, String apiName, YFCElement optionElem) {
		optionElem.setAttribute("value", apiName);
		optionElem.setAttribute("return", api.getReturnFullClassName());
		optionElem.setAttribute("safeReturn", getSafeClassName(api.getReturnFullClassName()));
		optionElem.setAttribute("isDoc", "org.w3c.dom.Document".equals(api.getReturnFullClassName()) ? "Y" : "N");
		for(ExposedApi.Arg arg : api.getArgList()) {
			YFCElement eArg = optionElem.createChild("Arg");
			eArg.setAttribute("className", arg.getFullClassName());
			eArg.setAttribute("safeClassName", getSafeClassName(arg.getFullClassName()));
			eArg.setAttribute("name", arg.getArgumentName());
			eArg.setAttribute("isDoc", "org.w3c.dom.Document".equals(arg.getFullClassName()) ? "Y" : "N");
		}
		// isPlainDocApi becomes true only for a Document-returning method with exactly two
		// arguments, an environment first and a Document second.
		optionElem.setAttribute("isPlainDocApi", "false");
		if(optionElem.getBooleanAttribute("isDoc")) {
			if(api.getArgList().size() == 2
			&& "com.pelmevel.yfs.japi.YFSEnvironment".equals(api.getArgList().get(0).getFullClassName())
			&& "org.w3c.dom.Document".equals(api.getArgList().get(1).getFullClassName())
			) {
				optionElem.setAttribute("isPlainDocApi", "true");
			}
		}
	}

	/**
	 * Matches environment types by suffix, so any class name ending in YFSEnvironment maps to
	 * String, while a type such as java.lang.String stays unchanged.
	 */
	private String getSafeClassName(String fullClassName) {
		if("org.w3c.dom.Document".equals(fullClassName))
        {
			return "String";
        }
        else if(fullClassName.endsWith("YFSEnvironment"))
        {
            return "String";
        }
        else
        {
            return fullClassName;
        }
    }

	public YFCDocument generateHTMLPage() {

		YFCDocument htmlDoc = YFCDocument.createDocument("Apis");

		if(apiOnly) {
			YFCElement root = htmlDoc.getDocumentElement();
			for(Map.Entry<String,Method> entry : apiMap.entrySet()) {
				String apiName = entry.getKey();
				// These four names are left out in API-only mode, compared ignoring case; entries
				// follow the map's iteration order and get no name or className attribute.
				if(!"createEnvironment".equalsIgnoreCase(apiName)
					&& !"executeFlow".equalsIgnoreCase(apiName)
					&& !"releaseEnvironment".equalsIgnoreCase(apiName)
					&& !"invoke".equalsIgnoreCase(apiName)) {
					ExposedApi api = new ExposedApi(entry.getValue());
					YFCElement optionElem = root.createChild("Api");
					formApiXML(api, apiName, optionElem);
				}
			}
		}
		else {
			ModuleManager oMgr = ModuleManager.getInstance();
			for (Iterator i = oMgr.moduleIterator(); i.hasNext();) {
				Module oMdl = (Module) i.next();
				String moduleName = oMdl.getId();
				for (Iterator j = oMdl.getApiImpls(); j.hasNext();) {
					String className = (String) j.next();
					try {
						// A class that fails to load or inspect is reported and skipped, so one
						// bad class does not stop the others.
						Collection<ExposedApi> apis = apiGen.getStandardApis(apiMap, Class.forName(className, false, this.getClass().getClassLoader()));
						buildHTMLCollection(moduleName.toUpperCase()+".", apis, className, htmlDoc.getDocumentElement());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return htmlDoc;
	}

	public void setApiOnly(boolean apiOnly) {
		this.apiOnly = apiOnly;
	}
}
