package com.pelmevel.yfc.mdm;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One Module entry of yantra_modules.xml (Id, Name, Config) with what its config resource holds:
 * a root element with the attributes VersionDescription, PCA, ApiInterface, UIJars, IconJars and
 * ResourceBundle, and ApiImpl, Initializer and WebComponents children. A module without a config
 * has only its id and name.
 */
public class Module {

	private final String id;
	private final String name;
	private final String config;
	private YFCElement configElem;

	Module(String id, String name, String config, YFCElement configElem) {
		this.id = id;
		this.name = name;
		this.config = config;
		this.configElem = configElem;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getConfig() {
		return config;
	}

	private String getConfigAttribute(String attr) {
		return configElem == null ? null : configElem.getAttribute(attr);
	}

	private List<String> getClassNames(String tag) {
		List<String> l = new ArrayList<String>();
		if (configElem != null) {
			for (YFCElement e : configElem.getChildren(tag)) {
				if (!YFCCommon.isVoid(e.getAttribute("ClassName"))) {
					l.add(e.getAttribute("ClassName"));
				}
			}
		}
		return l;
	}

	public String getModuleVersionDescription() {
		return getConfigAttribute("VersionDescription");
	}

	public boolean hasVersionDetails() {
		return !YFCCommon.isVoid(getModuleVersionDescription());
	}

	public boolean isPCAModule() {
		return configElem != null && configElem.getBooleanAttribute("PCA", false);
	}

	public String getApiInterface() {
		return getConfigAttribute("ApiInterface");
	}

	public Iterator<String> getApiImpls() {
		return getClassNames("ApiImpl").iterator();
	}

	public List<String> getInitializers() {
		return getClassNames("Initializer");
	}

	/** Comma separated jar names, or null. */
	public String getUIJars() {
		return getConfigAttribute("UIJars");
	}

	/** Comma separated jar names, or null. */
	public String getIconJars() {
		return getConfigAttribute("IconJars");
	}

	public String getResourceBundle() {
		return getConfigAttribute("ResourceBundle");
	}

	public List<YFCElement> getAllWebComponents() {
		List<YFCElement> l = new ArrayList<YFCElement>();
		if (configElem != null) {
			for (YFCElement e : configElem.getChildren("WebComponents")) {
				l.add(e);
			}
		}
		return l;
	}
}
