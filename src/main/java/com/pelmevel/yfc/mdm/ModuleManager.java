package com.pelmevel.yfc.mdm;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the installed modules, read once from the classpath resource /yantra_modules.xml (the file
 * YFCRuntimeBuilder.addModules writes): one Module element with Id, Name and Config per module,
 * Config being the classpath path of the module's own config. Modules keep the file order.
 */
public class ModuleManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(ModuleManager.class);

	public static final String MODULES_RESOURCE = "/yantra_modules.xml";

	private static ModuleManager instance = null;

	private final Map<String, Module> modules = new LinkedHashMap<String, Module>();

	private boolean initialized = false;

	ModuleManager(InputStream in) {
		try {
			if (in == null) {
				return;
			}
			YFCElement root = YFCDocument.parse(in).getDocumentElement();
			for (YFCElement e : root.getChildren("Module")) {
				String config = e.getAttribute("Config");
				YFCElement configElem = null;
				if (!YFCCommon.isVoid(config)) {
					InputStream cin = ModuleManager.class.getResourceAsStream(config);
					if (cin == null) {
						cat.warn("Config " + config + " of module " + e.getAttribute("Id") + " not found");
					} else {
						try {
							configElem = YFCDocument.parse(cin).getDocumentElement();
						} finally {
							cin.close();
						}
					}
				}
				Module m = new Module(e.getAttribute("Id"), e.getAttribute("Name"), config, configElem);
				modules.put(m.getId(), m);
			}
		} catch (Exception ex) {
			throw new YFCException(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	public static synchronized ModuleManager getInstance() {
		if (instance == null) {
			instance = new ModuleManager(ModuleManager.class.getResourceAsStream(MODULES_RESOURCE));
		}
		return instance;
	}

	public Collection<Module> modules() {
		return Collections.unmodifiableCollection(modules.values());
	}

	public Iterator<Module> moduleIterator() {
		return modules().iterator();
	}

	/** The module with the given id (any case), or null. */
	public Module getModule(String id) {
		for (Module m : modules.values()) {
			if (m.getId() != null && m.getId().equalsIgnoreCase(id)) {
				return m;
			}
		}
		return null;
	}

	/** The UIJars value of each module that has one; a value may list several jars, comma separated. */
	public List<String> getModuleUIJars() {
		List<String> l = new ArrayList<String>();
		for (Module m : modules.values()) {
			if (!YFCCommon.isVoid(m.getUIJars())) {
				l.add(m.getUIJars());
			}
		}
		return l;
	}

	/** The IconJars value of each module that has one; a value may list several jars, comma separated. */
	public List<String> getModuleIconJars() {
		List<String> l = new ArrayList<String>();
		for (Module m : modules.values()) {
			if (!YFCCommon.isVoid(m.getIconJars())) {
				l.add(m.getIconJars());
			}
		}
		return l;
	}

	/** Bundle names under resources/, one per module that names one. */
	public List<String> getModuleResourceBundles() {
		List<String> l = new ArrayList<String>();
		for (Module m : modules.values()) {
			if (!YFCCommon.isVoid(m.getResourceBundle())) {
				l.add(m.getResourceBundle());
			}
		}
		return l;
	}

	/**
	 * Creates and runs the initializers of every module, in module order, once. A class that cannot
	 * be loaded or fails stops the startup.
	 */
	public synchronized void initializeApplication() {
		if (initialized) {
			return;
		}
		for (Module m : modules.values()) {
			for (String className : m.getInitializers()) {
				try {
					cat.debug("Initializing module " + m.getId() + " with " + className);
					YFCModuleInitializer init = (YFCModuleInitializer) Class.forName(className).getDeclaredConstructor().newInstance();
					init.initialize();
				} catch (YFCException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new YFCException(ex);
				}
			}
		}
		initialized = true;
	}
}
