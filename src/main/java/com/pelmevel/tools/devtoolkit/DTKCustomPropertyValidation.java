/*
 * Ant task that checks each entry of the runtime's customer_overrides.properties against an
 * allow-list of prefixes before the build goes on. It turns allowedVendors into a
 * prefix-to-pattern map, decides whether database property management is on from sandbox.cfg or,
 * failing that, the si_config setting, then scans every prefix.property=value line. Prefixes with
 * no pattern are accepted unless they turn on logall or name a database-managed property; prefixes
 * with a pattern need the property name to match it; any other prefix is rejected. All errors are
 * gathered in errorList and raised as one BuildException from the finally block.
 */
package com.pelmevel.tools.devtoolkit;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.property.converter.PropertyLookup;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This class is to do validations on custom properties
 * Validations performed here to ensure that customers can override only 
 * the allowed properties.
 * If no customer_overrides.properties present then no validation is needed.
 *
 */
public class DTKCustomPropertyValidation extends Task{
	
    //allowed vendor and their custom overrideable properties
    //for properties representing regular expression use format vendor + pSep + pattern + vSep
    public final static String vSep = "\u2016\u2016";
    public final static String pSep = "\u2021\u2021";
    /**
     * Entries are split on vSep, and an entry holding pSep maps its prefix to the regex after it;
     * here only jdbcService gets a pattern, so "jdbcService.pool.prop_x" passes while
     * "jdbcService.pool.size" does not.
     */
    private final static String allowedVendors = "yfs" + vSep +
					"xapirest" + vSep +
					"elasticsearch" + vSep +
					"logfilter" + vSep +
					"dbclassCache" + vSep +
					"jdbcService" + pSep +
					".*" + "\\." + "prop_" + ".*" + vSep;
		

    private String _rt = null;

    //list holding validation error messages
    private List<String> errorList = new ArrayList<String>();
    
    public String getRuntime() {
	return _rt;
    }

    /**
     * Must be called before execute, since new File(null) throws a NullPointerException.
     */
    public void setRuntime(String runtime) {
	_rt = runtime;
    }

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
		File rt = new File(_rt);
		if(rt == null || ! rt.exists() || ! rt.isDirectory()) {
		    throw new BuildException("Runtime specified does not exist");
		}
	
		//set these properties to allow XML parsing
		YFCConfigurator.getInstance().setProperty("yantra.document.allow.dtd", "true");
		YFCConfigurator.getInstance().setProperty("yantra.document.ignore.dtd", "true");
	
		File copfile = new File(_rt + "/properties/customer_overrides.properties");
		if(copfile.exists()) {
				System.out.println("Starting customer_override.properties validations.....");
				try (BufferedReader br = new BufferedReader(new FileReader(copfile))) {		
				    boolean dpm = false;
				    boolean dpmset = false;
				    Map<String, String> avMap = new HashMap<String, String>();
				    // split drops the empty string after the trailing vSep, so no blank prefix
				    // enters the map.
				    for(String av: allowedVendors.split(vSep)) {
					String pattern = null;
					if(av.indexOf(pSep) != -1) {
					    pattern = av.substring(av.indexOf(pSep) + pSep.length());
					    av = av.substring(0, av.indexOf(pSep));
					}
					avMap.put(av, pattern);
				    }
			
				    try (BufferedReader br2 = new BufferedReader(new FileReader(new File(_rt + "/properties/sandbox.cfg")))) {		
					String sCurrentLine;
					while ((sCurrentLine = br2.readLine()) != null) {
					    // Only the first line starting with this key is used; later duplicates are
					    // ignored because of the break.
					    if(! YFCCommon.isStringVoid(sCurrentLine) && sCurrentLine.startsWith("DATABASE_PROPERTY_MANAGEMENT=")) {
						//skip over the prefix
						dpm = Utils.isTrue(sCurrentLine.substring("DATABASE_PROPERTY_MANAGEMENT=".length()).trim());
						dpmset = true;
						break;
					    }
					}
				    }
		     
				    // dpm can only be true once dpmset is, so this fallback runs exactly when the
				    // key is absent from sandbox.cfg, and then defaults to true.
				    if (dpm == false && dpmset == false) {
						//sandbox.cfg property not set, fall back to the si_config property
						dpm = Manager.getBooleanProperty("si_config", "DATABASE_PROPERTY_MANAGEMENT", true);
				    }
				    
				    PropertyLookup pl = null;
				    if(dpm) {
					pl = PropertyLookup.getInstance("");
				    }
				    
				    String sCurrentLine;
				    // Lines are trimmed first, so indented comments and keys are handled the same
				    // as unindented ones.
				    while ((sCurrentLine = br.readLine()) != null) {
						sCurrentLine = sCurrentLine.trim();
						
						//only non-comment lines of the form prefix.property=value
						if(! YFCCommon.isStringVoid(sCurrentLine) && 
								! sCurrentLine.startsWith("#") && 
								sCurrentLine.indexOf(".") != -1 &&
								sCurrentLine.indexOf("=") != -1 && 
								sCurrentLine.indexOf(".") < sCurrentLine.indexOf("=")) {
							//split into vendor prefix, property name and value
							String pref = sCurrentLine.substring(0,sCurrentLine.indexOf("."));
							// The prefix ends at the first dot, so "yfs.yfs.logall.x=true" gives
							// pref "yfs" and prop "yfs.logall.x".
							String prop = sCurrentLine.substring(sCurrentLine.indexOf(".") + 1,sCurrentLine.indexOf("=")).trim();
							String value = sCurrentLine.substring(sCurrentLine.indexOf("=") + 1).trim();
							String property = pref + "." + prop;
							if(avMap.keySet().contains(pref) && avMap.get(pref) == null) {
							    if("yfs".equals(pref) && prop.startsWith("yfs.logall") && Utils.isTrue(value)) {
								errorList.add("yfs.yfs.logall properties cannot be turned on.");
							    }
							    // pl is only created when dpm is true, and the && stops before pl
							    // is used otherwise.
							    if(dpm && pl.IsManagedInDatabase(property)) {
								errorList.add("This property (\""+property+"\") is managed in database. It can be modified only through Property Management console in SMA UI.");						
							    }
							} else if(avMap.get(pref) != null) {
								// Several regexes can be joined with pSep; String.matches needs
								// the whole property name to match one of them.
								String[] patterns = avMap.get(pref).split(pSep);
								boolean match = false;
								for(String pattern: patterns) {
								    if(prop.matches(pattern)){
									match = true;
								    }
								}
								if(! match) {
								    errorList.add("Custom override for following property not supported: "+sCurrentLine);
								}

							} else {
								errorList.add("Custom override for following property not supported: "+sCurrentLine);
							}
						}
				    }
				} catch (IOException ex) {
				    // A missing sandbox.cfg also lands here; if errors were already collected, the
				    // exception thrown from finally replaces this one.
				    throw new BuildException(ex.getMessage());
				} finally {
					//show validation error list irrespective of how validations ended
					if(errorList.size() > 0) {
					    StringBuffer sbf = new StringBuffer();
					    sbf.append("\n-----------------------------------------------------------------------------------");
					    sbf.append("\n######## Custom Property Validation failed. Rectify and run task again. ########");
					    sbf.append("\n-----------------------------------------------------------------------------------");
					    for (int i = 0; i < errorList.size();i++ ) {
							sbf.append("\n"+(i+1)+ ". " + errorList.get(i));
					    }
					    sbf.append("\n-----------------------------------------------------------------------------------");
					    throw new BuildException(sbf.toString());
					} 
			    }
				// Reached only when errorList was empty, since otherwise finally throws.
				System.out.println("Validations for customer_override.properties done successfully.");
		} else {
	    	System.out.println("No customer_override.properties present. No validations to do.");
		}
    }

    

	/**
	 * Runs the task outside Ant against a fixed runtime directory.
	 */
	public static void main(String[] args) {
	DTKCustomPropertyValidation dcpv = new DTKCustomPropertyValidation();
	dcpv.setRuntime("/data/sterling/systest/apps/cddev/devtoolkit/runtime");
	dcpv.execute();
    }
}
