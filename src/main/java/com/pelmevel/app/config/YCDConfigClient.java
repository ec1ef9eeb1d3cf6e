/*
 * Channel Application Manager variant of StandaloneConfigClient that supplies its own bundles,
 * icon jars and module code, and leaves every other parameter to the parent.
 */
package com.pelmevel.app.config;

class YCDConfigClient extends StandaloneConfigClient {

	static final String MODE = "YCD";
	private static final long serialVersionUID = 1L;
	public String getParameter(String name) {
		if ("ModuleResourceBundles".equals(name)) {
			return readFromOptions(name, "ycdbundle,yscpapibundle,ycpapibundle");
		} else if ("ModuleIconJars".equals(name)) {
			// The fallback puts ycdicons.jar in front of the parent's icon list.
			return readFromOptions(name, "ycdicons.jar,"+ super.getParameter(name));
		} else if ("PCAModuleCode".equals(name)) {
			return readFromOptions(name, "SAA");
		}
		return super.getParameter(name);
	}
	
	public String name() {
		return "Channel Application Manager";
	}
}
