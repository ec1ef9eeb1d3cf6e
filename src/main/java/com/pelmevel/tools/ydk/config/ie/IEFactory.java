/*
 * Holds import/export settings per resource type, filled by loadEntityDefinition: primary-key
 * attribute names, ignored attributes and element matchers, encrypted element matchers, the Delete
 * element and sort attributes per sub-resource. Lookups fall back to empty lists or null for types
 * never loaded. getConfigXml asks an export proxy for the available types, orders them so each
 * follows its dependencies, writes a CDT tree of Group and Driver elements and records the driver
 * names for getKeyNameMap, which throws while enabled until that has run. main logs drivers
 * lacking exporter or importer classes or a primary key.
 */
package com.pelmevel.tools.ydk.config.ie;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ie.IExport;
import com.pelmevel.tools.ydk.config.ConfigEntityLoader;
import com.pelmevel.tools.ydk.config.ConfigSyncMaster;
import com.pelmevel.tools.ydk.config.ie.model.IEMatcher;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class IEFactory
{
	private static final YFCLogCategory cat = YFCLogCategory.instance(IEFactory.class);
	/**
	 * Created eagerly; all settings live on this one instance, so definitions loaded once are seen
	 * by every caller of getInstance.
	 */
	private static IEFactory instance = new IEFactory();

	public static IEFactory getInstance()
	{
		return instance;
	}

	/**
	 * Keys are the resource types of the drivers in the last built configuration xml and values are TRUE.
	 */
    private Map keyNameMap = null;
    /**
     * Returns a new empty map when disabled; when enabled it throws until getConfigXml has run,
     * then returns the map built by the latest call itself, not a copy.
     */
    public Map getKeyNameMap()
    {
    	// if not enabled, then return an empty structure
        if(!isEnabled) return new HashMap();

        // ensure it has been initialized
        if(keyNameMap == null)
        {
        	throw new IllegalStateException("keyNameMap is not populated");
        }

        return keyNameMap;
    }

	/**
	 * Defaults to false; while false, getConfigXml and getKeyNameMap return empty results without
	 * calling the export proxy.
	 */
	public boolean isEnabled = false;

	/**
	 * Each map below is keyed by the ResourceType attribute. Loading the same type again replaces
	 * its pkMap, deleteMap and sortMap entries, but ignore and encrypted entries are replaced only
	 * when the new definition has some.
	 */
	private Map pkMap = new HashMap();
	private Map ignoreMap = new HashMap();
	private Map ignoreElemMap = new HashMap();
	private Map deleteMap = new HashMap();
	private Map sortMap = new HashMap();
    private Map encryptedElemMap = new HashMap();

	public void loadEntityDefinition(YFCElement elem)
	{
		String resourceType = elem.getAttribute("ResourceType");
		YFCElement eIgnore = elem.getChildElement("Ignore");
		// Under Ignore, Attribute children give plain attribute names and Element children become
		// IEMatcher objects; children with any other tag are skipped.
		if(eIgnore != null) {
		    ArrayList ignoreList = new ArrayList();
		    ArrayList ignoreElemList = new ArrayList();
		    for(Iterator ignoreIter = eIgnore.getChildren(); ignoreIter.hasNext(); ) {
		        YFCElement eAttr = (YFCElement) ignoreIter.next();
		        if("Attribute".equals(eAttr.getTagName())) {
		            ignoreList.add(eAttr.getAttribute("Name"));
		        } else if("Element".equals(eAttr.getTagName())) {
		            ignoreElemList.add(IEMatcher.getMatcher(eAttr));
		        }
		    }
		    if(ignoreList.size() > 0) {
		        ignoreMap.put(resourceType, Collections.unmodifiableList(ignoreList));
		    }
		    if(ignoreElemList.size() > 0) {
		        ignoreElemMap.put(resourceType, Collections.unmodifiableList(ignoreElemList));
		    }
		}

		ArrayList pkList = new ArrayList();
		// A PrimaryKey child must be present; only its Attribute children are kept, in document
		// order, and getPKPath later returns just the first.
		YFCElement ePK = elem.getChildElement("PrimaryKey");
		for(Iterator pkIter = ePK.getChildren(); pkIter.hasNext(); ) {
		    YFCElement eAttr = (YFCElement) pkIter.next();
		    if("Attribute".equals(eAttr.getTagName())) {
		        pkList.add(eAttr.getAttribute("Name"));
		    }
		}
		pkMap.put(resourceType, Collections.unmodifiableList(pkList));

		// Build the mapping of which elements should be encrypted
		YFCElement eEncrypted = elem.getChildElement("Encrypted");
        if(eEncrypted != null) {
            ArrayList encList = new ArrayList();
            for(Iterator encIter = eEncrypted.getChildren(); encIter.hasNext(); ) {
                YFCElement eAttr = (YFCElement) encIter.next();
                // Unlike Ignore, every child of Encrypted becomes a matcher whatever its tag name.
                encList.add(IEMatcher.getMatcher(eAttr));
            }
            if(encList.size() > 0) {
                encryptedElemMap.put(resourceType, encList);
            }
        }
        
		//Store delete configurations
		YFCElement eDel = elem.getChildElement("Delete");
		// The Delete element is stored as is, null when absent, so getDeleteConfig(String) returns
		// null both for an unknown type and for a type without Delete.
		deleteMap.put(resourceType,getDeleteConfig(eDel));

		Map sortMapForRes = new HashMap();
		// Each Sort child maps its SubResource to its Attribute names; for example Sort
		// SubResource "Line" with Attribute Name "LineNo" makes getSortAttrs(type, "Line") return
		// [LineNo]. A repeated SubResource keeps only the later list.
		for(Iterator elemIter = elem.getChildren(); elemIter.hasNext(); ) {
		    YFCElement eSort = (YFCElement) elemIter.next();
		    if("Sort".equals(eSort.getTagName())) {
		        ArrayList attList = new ArrayList();
		        for(Iterator j = eSort.getChildren(); j.hasNext(); ) {
		            YFCElement eAttr = (YFCElement) j.next();
		            if("Attribute".equals(eAttr.getTagName())) {
		                attList.add(eAttr.getAttribute("Name"));
		            }
		        }
		        sortMapForRes.put(eSort.getAttribute("SubResource"), attList);
		    }
		}
		sortMap.put(resourceType, sortMapForRes);
	}

	/**
	 * Returns the same element object it is given, so the stored config is the element from the
	 * definition document.
	 */
	private Object getDeleteConfig(YFCElement elem)
	{
	    return elem;
	}

	public YFCElement getDeleteConfig(String type)
	{
		return (YFCElement)deleteMap.get(type);
	}

	/**
	 * Returns only the first primary-key attribute name, or null when the type was never loaded or
	 * its PrimaryKey had no Attribute children; main uses this to spot types without a key.
	 */
	public String getPKPath(String resourceType)
	{
		List lst = (List) pkMap.get(resourceType);
		if(lst == null || lst.size() == 0)
		  return null;
		return (String) lst.get(0);
	}

    /**
     * Unknown types get the shared immutable empty list, so callers can iterate without a null
     * check; stored ignore lists are unmodifiable too.
     */
    public List getIgnoreList(String resourceType)
    {
        if(ignoreMap.containsKey(resourceType)) {
            return (List) ignoreMap.get(resourceType);
        }
        return Collections.EMPTY_LIST;
    }
    
    public List getIgnoreElemMatchers(String resourceType)
    {
        if(ignoreElemMap.containsKey(resourceType)) {
            return (List) ignoreElemMap.get(resourceType);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the path to elements which should be encrypted
     *
     * @param resourceType
     * @return List
     */
    public List getEncryptedElemMatchers(String resourceType)
    {
        if(encryptedElemMap.containsKey(resourceType)) {
            return (List) encryptedElemMap.get(resourceType);
        }
        return Collections.EMPTY_LIST;
    }

	/**
	 * Empty list when either the type or the sub-resource path has no Sort entry.
	 */
	public List getSortAttrs(String resourceType, String path)
	{
		if(sortMap.containsKey(resourceType)) {
			Map pathToAttMap = (Map) sortMap.get(resourceType);
			if(pathToAttMap.containsKey(path)) {
				return (List) pathToAttMap.get(path);
			}
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Return the configuration xml listing the available resources. This returns only valid resources.
	 */
	public YFCElement getConfigXml(YFCDocument doc)
	{
		return getConfigXml(doc, false);
	}

	/**
	 * Return the configuration xml listing the available resources. This returns only valid resources unless the
	 * parameter is specified otherwise.
	 * @param returnInvalid If true, then return all resources regardless of validity. Otherwise, only return valid
	 * ones.
	 */
	public YFCElement getConfigXml(YFCDocument doc, final boolean returnInvalid)
	{
	    // Disabled: returns the root of a new standalone CDT document, not an element of doc, and
	    // leaves keyNameMap untouched.
	    if(!isEnabled) return YFCDocument.createDocument("CDT").getDocumentElement();

		final IExport export = IEProxy.newExport();

		// queue starts with every type export reports; only types also in baseResources become
		// top-level entries in the output below.
		final LinkedList queue = new LinkedList(export.getAllAvailableResourceTypes());
		final List baseResources = export.getAvailableResourceTypes();
		// Anything added to allList is also added to queue and baseResources.
		List allList = (List) Proxy.newProxyInstance(
                IEFactory.class.getClassLoader(),
                new Class[] { List.class },
                new InvocationHandler() {
                    // Fetched once when the handler is created; contains checks from
                    // needProcessDependency see this list, so each missing dependency is added,
                    // and queued, at most once.
                    ArrayList origAllList = export.getAllAvailableResourceTypes();
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if("add".equals(method.getName())) {
                            method.invoke(queue, args);
                            method.invoke(baseResources, args);
                        }
                        return method.invoke(origAllList, args);
                    }
                }
            );
		// Expand resource types list taking resource dependency into account
		ArrayList doneList = new ArrayList();
		// count caps how many deferrals in a row are allowed, reset after each completed type.
		// Example: queue [A, B] with A depending on B: count 4, A goes to the back, B completes
		// and count resets to 2, then A completes, giving doneList [B, A].
		int count = queue.size() * 2; // Number of times it'll go through each element
		while(!queue.isEmpty() && count-- >= 0) {
		    String resourceType = (String) queue.removeFirst();
		    if(needProcessDependency(export, resourceType, doneList, allList)) {
		        queue.addLast(resourceType);
		    } else {
                count = queue.size() * 2; // Number of times it'll go through each element
		        doneList.add(resourceType);
		    }
		}
		// Types still queued when count runs out, such as two that depend on each other, never
		// reach doneList and so never appear in the output.
		if(!queue.isEmpty()) {
		    cat.warn("Found resources with unmet dependencies. They will not be available.");
		}
		for(Iterator skippedIter = queue.iterator(); skippedIter.hasNext(); ) {
            String resourceType = (String) skippedIter.next();
		    cat.warn("Skipped resource: " + resourceType);
		}

		YFCElement parent = doc.createElement("CDT");
		YFCElement elem = parent.createChild("Group");
		elem.setAttribute("Name", "Resources");

		for(Iterator doneIter = doneList.iterator(); doneIter.hasNext(); ) {

			String resourceType = (String) doneIter.next();
			// Walking doneList keeps dependency order. A base type with sub-types becomes a Group
			// whose Drivers are its sub-types in doneList order; a base type without sub-types
			// becomes a Driver itself.
			if(baseResources.contains(resourceType)) {
				List subResourceList = export.getAvailableResourceSubTypes(resourceType);

				if(subResourceList != null && subResourceList.size() > 0) {
					YFCElement group = elem.createChild("Group");
					group.setAttribute("Name", resourceType);

					for(Iterator j = doneList.iterator(); j.hasNext(); ) {
						String subType = (String) j.next();
						if(subResourceList.contains(subType)) {
							// With returnInvalid true the deployability check is skipped and every
							// completed sub-type is listed.
							if(!returnInvalid && !isDeployable(subType)) continue;
							YFCElement driver = group.createChild("Driver");
							driver.setAttribute("Name", subType);
						}
					}
					// A group whose sub-types were all filtered out is dropped rather than left
					// empty.
					if(group.getFirstChildElement() == null) {
						elem.removeChild(group);
					}
				} else {
					if(!returnInvalid && !isDeployable(resourceType)) continue;
					YFCElement group = elem.createChild("Driver");
					group.setAttribute("Name", resourceType);
				}

			}
		}

        // Rebuilt on each call from every Driver in the tree, nested or top-level, so with
        // returnInvalid true it also lists types isDeployable would reject.
        keyNameMap = new HashMap();
		YFCNodeList driverList = parent.getElementsByTagName("Driver");
		for(int index=0; index<driverList.getLength(); index++) {
            YFCElement driver = (YFCElement) driverList.item(index);
            keyNameMap.put(driver.getAttribute("Name"), Boolean.TRUE);
		}

		return parent;
	}

	/**
	 * True when the type must wait because a listed dependency is not yet in doneList; only the
	 * first such dependency is added to allList, which also queues it. A null dependency list
	 * means the type is ready.
	 */
	private boolean needProcessDependency(IExport export, String resourceType, List doneList, List allList) {
	    boolean ret = false;
	    ArrayList dependencyList;
	    dependencyList = export.getDependencyList(resourceType);
	    if(dependencyList != null) {
		    if(doneList != null) {
			    for(Iterator it = dependencyList.iterator(); it.hasNext(); ) {
                    String depResourceName = (String) it.next();
			    	if(!doneList.contains(depResourceName)) {
                        if(!allList.contains(depResourceName)) {
                        	allList.add(depResourceName);
                        }
                        ret = true;
				        break;
			    	}
			    }
		    } else {
			    ret = true;
		    }
	    }
        return ret;
    }

	/**
	 * Check if a given object type can be deployed or not. This is being done by checking if
	 * the primary key definition is present in the config file and if an import exporter exists.
	 * @param resourceType the object type to check
	 * @return true if it is deployable
	 */
	private boolean isDeployable(String resourceType) {
		boolean	isDeployable = true;

		// 1. Check config file
		isDeployable = pkMap.containsKey(resourceType);

		// 2. Check exists of exporter/importer
		String exClassName = Manager.getProperty("tp_import_export", "resource.export." + resourceType);
		String imClassName = Manager.getProperty("tp_import_export", "resource.import." + resourceType);
		// Both classes must load. If either is missing or not configured (a null name), the type
		// is not deployable even with a primary key entry.
		try {
			// Class.forName also initializes each class, so static initializers of the exporter
			// and importer run during this check.
			Class.forName(exClassName);
			Class.forName(imClassName);
		} catch(ClassNotFoundException | NullPointerException e) {
			isDeployable = false;
		}

		return isDeployable;
	}

    /**
     * Builds with returnInvalid true so keyNameMap covers every driver, then reads class names
     * straight from the tp_import_export properties.
     */
    public static void main(String[] args) throws Exception {
        final File entityDir = new File(ConfigSyncMaster.getConfigDir(), "entities");
        ConfigEntityLoader.getInstance().initialize(entityDir);

        getInstance().getConfigXml(YFCDocument.createDocument(), true);
        Set missingClasses = new HashSet();

        Properties props = Manager.getProperties("tp_import_export");
        // First pass: reports each type whose exporter or importer class is unconfigured or cannot
        // be loaded, and remembers it.
        for(Iterator keyIter = getInstance().getKeyNameMap().keySet().iterator(); keyIter.hasNext(); ) {
            String resourceType = (String) keyIter.next();
    		String exClassName = props.getProperty("resource.export." + resourceType);
    		String imClassName = props.getProperty("resource.import." + resourceType);
            try
            {
    			Class.forName(exClassName);
    			Class.forName(imClassName);
            }
            catch(ClassNotFoundException | NullPointerException e)
            {
            	println(1, "MISSING CLASSES FOR " + resourceType);
            	println(2, exClassName);
            	println(2, imClassName);
            	missingClasses.add(resourceType);
            }
        }

        println(0, "");
        // Second pass: for types without a primary key that were not already reported, logs an
        // IEResource skeleton with empty Ignore and PrimaryKey attribute names.
        for(Iterator resourceIter = getInstance().getKeyNameMap().keySet().iterator(); resourceIter.hasNext(); ) {
            String resourceType = (String) resourceIter.next();
            String pkPath = getInstance().getPKPath(resourceType);
            if(YFCCommon.isVoid(pkPath))
            {
	            if(missingClasses.contains(resourceType))
	              continue;

            	println(1, "<IEResource ResourceType=\"" + resourceType + "\">");
            	println(2, "<Ignore>");
            	println(3, "<Attribute Name=\"\" />");
            	println(2, "</Ignore>");
            	println(2, "<PrimaryKey>");
            	println(3, "<Attribute Name=\"\" />");
            	println(2, "</PrimaryKey>");
            	println(1, "</IEResource>");
            }
        }
    }

    /**
     * Indentation is logged as depth separate four-space entries before the text entry; depth 2
     * gives three info calls.
     */
    static private void println(int depth, String text)
    {
    	for(int i=0; i<depth; i++)
    	  cat.info("    ");

    	cat.info(text);
    }
}
