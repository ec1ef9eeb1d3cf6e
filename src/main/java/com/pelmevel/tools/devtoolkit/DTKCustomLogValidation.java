package com.pelmevel.tools.devtoolkit;

import com.ibm.sterling.Utils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This class is to do validations on custom log4j config file
 * Validations done here to ensure that the custom out-of-box log4j config 
 * elements (appenders and categories) are of correct values.
 * If no custom log4j config file present then no validation is needed.
 */
public class DTKCustomLogValidation extends Task {
    private String _rt = null;
    public static final String EXTNDIR = "/resources/extn/";

    //out-of-box maps
    private Map<String, Map<String,String>> _oobAppenderMap = new HashMap<String, Map<String,String>>();
    private Map<String, Map<String,Object>> _oobCategoryMap = new HashMap<String, Map<String,Object>>();

    //custom maps
    private Map<String, Map<String,String>> _oAppenderMap = new HashMap<String, Map<String,String>>();
    private Map<String, Map<String,Object>> _oCategoryMap = new HashMap<String, Map<String,Object>>();

    //list holding validation error messages
    private List<String> errorList = new ArrayList<String>();

    public String getRuntime() {
        return _rt;
    }

    public void setRuntime(String runtime) {
        _rt = runtime;
    }

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
	
	// Every path below is built by appending to _rt, so setRuntime must be called before execute.
	File rt = new File(_rt);
	if(rt == null || ! rt.exists() || ! rt.isDirectory()) {
	    throw new BuildException("Runtime specified does not exist");
	}

	//set these properties to allow XML parsing
	YFCConfigurator.getInstance().setProperty("yantra.document.allow.dtd", "true");
	// Both properties are set before the first YFCDocument parse, which reads the out-of-box file
	// a few lines below.
	YFCConfigurator.getInstance().setProperty("yantra.document.ignore.dtd", "true");
	
	// This is null when the property is unset, and null is then handled by the custom-file branch.
	String log4jconfig = YFSSystem.getProperty("log4j.configuration");
	boolean completed = false;
	
	try {
	    //custom log4j configuration filename
	    String customfile = null;

	    //custom log4j configuration file
	    File log4jfile = null;

	    //out-of-box log4j configuration file
	    YFCDocument oobDoc = YFCDocument.getDocumentForXMLFile(_rt + "/resources/log4jconfig.xml");
	    
	    // Only this exact path counts as the out-of-box file. Any other value, including null, is
	    // treated as a custom file.
	    if(! "/resources/log4jconfig.xml".equals(log4jconfig)) {
		//custom log4j configuration file being used
		if(log4jconfig == null || log4jconfig.indexOf(EXTNDIR) == -1 || !log4jconfig.toLowerCase().endsWith(".xml")) {
		    errorList.add("log4j.configuration property ("+log4jconfig+
			    ") must be of the form "+EXTNDIR+"<customfilename.xml>");
		}

		//custom log4j config file name after /resources/extn/
		String basefile = log4jconfig.substring(log4jconfig.indexOf(EXTNDIR)+EXTNDIR.length());

		//custom log4j config file name must be present in global overide directory
		customfile = _rt + "/extensions/global/resources/" + basefile;
		// For example, "/resources/extn/mylog4j.xml" yields basefile "mylog4j.xml", so the file
		// checked is <runtime>/extensions/global/resources/mylog4j.xml.
		log4jfile = new File(customfile);
		    
	    } else {
		//out-of-box file being used but do validate custom log4j config file exists
		if (new File(_rt + "/extensions/global/resources/deltalog4jconfig").exists()) {
		    // The out-of-box config is read from the classpath, not from the runtime, and written
		    // under tmp so the same File-based checks below apply to it.
		    URL url = DTKCustomLogValidation.class.getResource("/resources/log4jconfig.xml");
		    log4jfile = new File(_rt + "/tmp/mergedlog4jconfig.xml");
		    try {
			// copyURLToFile creates missing parent directories and overwrites an existing file.
			FileUtils.copyURLToFile(url, log4jfile);
		    } catch (IOException ex) {
			throw new BuildException(ex);
		    }
		} else {
		    System.out.println("No custom log4j config file found. No validation to do");
		    completed = true;
		    // The finally block still runs on this return; with no errors collected it prints the
		    // success line.
		    return;
		}
	    }
	    
	    System.out.println("Validating custom log4j file: "+customfile);
	    // A file that is missing or not named .xml is not parsed; it is reported by the else
	    // branch at the end.
	    if(log4jfile.exists() && log4jfile.getName().toLowerCase().endsWith(".xml")) {
		
		//custom log4j config document
		YFCDocument cDoc = YFCDocument.getDocumentFor(log4jfile);
		
		//load out-of-box appender and category map mapping part of out-of-box log4j file
		for(YFCElement appender: oobDoc.getDocumentElement().getChildren("appender")) {
		    // Names are map keys, so an appender name repeated in the out-of-box file keeps only
		    // its last definition.
		    _oobAppenderMap.put(appender.getAttribute("name"), loadAppenderMap(appender));
		}
		for(YFCElement category: oobDoc.getDocumentElement().getChildren("category")) {
		    _oobCategoryMap.put(category.getAttribute("name"), loadCategoryMap(category));
		}

		//load custom appender and category map mapping part of custom log4j file
		for(YFCElement appender: cDoc.getDocumentElement().getChildren("appender")) {
		    String name = appender.getAttribute("name");
		    // For a duplicate name, the first definition is the one kept for all later
		    // comparisons.
		    if(_oAppenderMap.containsKey(name)) {
			errorList.add("Log4j appender " +name+ " must not be defined more than once.");
		    } else {
			_oAppenderMap.put(name, loadAppenderMap(appender));
		    }
		}
		for(YFCElement category: cDoc.getDocumentElement().getChildren("category")) {
		    String name = category.getAttribute("name");
		    if(_oCategoryMap.containsKey(name)) {
			errorList.add("Log4j category " +name+ " must not be defined more than once.");
		    } else {
			// The appender loop must run first, because this check accepts only appender names
			// already in _oAppenderMap.
			_oCategoryMap.put(category.getAttribute("name"), loadCategoryMap(category, _oAppenderMap.keySet()));
		    }
		}

		/***********************************************************
		 * Start of appenders validations
		 * ********************************************************/
		for(YFCElement appender: cDoc.getDocumentElement().getChildren("appender")) {

		    //custom appender name
		    String name = appender.getAttribute("name");
		    
		    //corresponding out-of-box appender
		    Map<String, String> oobappenderMap = _oobAppenderMap.get(name);

		    //custom appender
		    Map<String, String> appenderMap = _oAppenderMap.get(name);

		    // An appender that reuses an out-of-box name must repeat every out-of-box key with the
		    // same value; extra keys are allowed. A repeated name is checked this way only once,
		    // because the entry is removed below.
		    if(oobappenderMap != null) {
			//mandatory request attributes to be present for out-of-box appenders
			for(String attrib: oobappenderMap.keySet()) {
			    if(! appenderMap.containsKey(attrib)) {
				errorList.add("Custom log4j appender "+name+" does not contain mandatory out-of-box attibute "+attrib);
			    } else {
				//values must be same for out-of-box provided log4j appender attributes
				String oobval = oobappenderMap.get(attrib);
				String val = appenderMap.get(attrib);
				if(! oobval.equals(val)) {
				    if("file".equals(attrib)) {
					//for file the prefix must remain same if it is variable
					String filename = val.lastIndexOf(File.separator) == -1 ? val:val.substring(val.lastIndexOf(File.separator) +1);
					String oobfilename = oobval.lastIndexOf(File.separator) == -1 ? oobval:oobval.substring(oobval.lastIndexOf(File.separator) +1);
					// Only the text up to and including the placeholder must appear, anywhere in
					// the name. For example, with '/' as separator, out-of-box
					// "logs/sci${IBM_LOG_FILE}.log" gives prefix "sci${IBM_LOG_FILE}", and custom
					// "/var/x/sci${IBM_LOG_FILE}_a.log" passes.
					if(oobfilename.contains("${IBM_LOG_FILE}")) {
					    String oobprefix = oobfilename.substring(0, oobfilename.indexOf("${IBM_LOG_FILE}")) + "${IBM_LOG_FILE}";
					    if(! filename.contains(oobprefix)) {
						errorList.add("Custom log4j appender "+name+" must have custom file name ("+filename+
							") containing out-of-box file name prefix "+oobprefix);
					    }
					} else if (! oobfilename.equals(filename)) {
					    errorList.add("Custom log4j appender "+name+" cannot have different file name ("+filename+") from out-of-box file name "+oobfilename);
					}
				    } else {
					errorList.add("Out-of-box log4j appender "+name+" cannot have different custom value ("+val+") for out-of-box attibute:value- "+attrib+":"+oobval);
				    }
				}
			    }
			}
		    } else {
			//custom (non out-of-box) appenders being defined
			//validate rotateLogs configuration
			String classname = appenderMap.get("class");
			if("com.obbenor.woodstock.util.frame.logex.SCIAppender".equals(classname)) {
			    //logs should be rotated; so any custom SCIAppender must have rotateLogs be 'true'
			    String rotateLogs = appenderMap.get("rotateLogs");
			    if(rotateLogs == null || ! Utils.isTrue(rotateLogs)) {
				errorList.add("Custom log4j SCIAppender "+name+" must have rotateLogs set to true.");
			    }
			    //product of maxLogSize and maxNumLogs must not be larger than 1M
			    String maxLogSize = appenderMap.get("maxLogSize");
			    String maxNumLogs = appenderMap.get("maxNumLogs");
			    // Long.parseLong throws on non-numeric text. If errors were already collected, the
			    // finally block replaces that exception with the error list. Example: 100000 and
			    // 10 give exactly 1,000,000, which passes; 11 files would fail.
			    if(maxLogSize == null || maxNumLogs == null || Long.parseLong(maxLogSize) * Long.parseLong(maxNumLogs) > 1000000) {
				errorList.add("Custom log4j SCIAppender "+name+" must have both maxLogSize and maxNumLogs set and their product not more than 1,000,000.");
			    }
			} else if ("org.apache.log4j.RollingFileAppender".equals(classname)) {
			    String maxFileSize = appenderMap.get("maxFileSize");
			    String maxBackupIndex = appenderMap.get("maxBackupIndex");
			    // An absent or unparsable maxFileSize falls back to 10485760 bytes. log4j accepts
			    // KB, MB and GB suffixes, as in "10MB".
			    long filesize = OptionConverter.toFileSize(maxFileSize, 10485760); //10MB
			    // An absent maxBackupIndex counts as one file.
			    long backupindex = 1;
			    if (maxBackupIndex != null) {
				backupindex = Long.parseLong(maxBackupIndex);
			    }
			    // The limit is 104857600 bytes. For example, 10MB with 10 backups equals it and
			    // passes; 11 backups fail.
			    if (filesize * backupindex > 100 * 1024 * 1024) {
				errorList.add("Custom log4j RollingFileAppender "+name+" must have MaxFileSize and MaxBackupIndex set such that their product is not more than 100MB.");
			    }
			    
			}
		    }
		    //removal once processed since the lookup map must have left over out-of-box values only
		    _oobAppenderMap.remove(name);
		}
		
		// Entries left here were never matched by a custom appender name, so they are the
		// out-of-box appenders the custom file omits.
		if(_oobAppenderMap.size() > 0) {
		    errorList.add("All out-of-box appenders must be present in custom log4j config file. The following are not present: "+_oobAppenderMap.keySet());
		}
		
		/***********************************************************
		 * Start of categories validations
		 * ********************************************************/
		for(YFCElement category: cDoc.getDocumentElement().getChildren("category")) {
		    String name = category.getAttribute("name");

		    Map<String, Object> oobcategoryMap = _oobCategoryMap.get(name);

		    // Categories not present in the out-of-box file are accepted without checks.
		    if(oobcategoryMap != null) {
			Map<String, Object> categoryMap = _oCategoryMap.get(name);
		    
			//mandatory request attributes to be present for out-of-box categories
			for(String attrib: oobcategoryMap.keySet()) {
			    Object oobval = oobcategoryMap.get(attrib);
			    // A null out-of-box value sets no requirement, such as a category with no
			    // appender-ref children.
			    if(oobval == null) {
				continue;
			    }
			    Object val = categoryMap.get(attrib);
			    // This also fires when one file uses priority and the other uses level, since they
			    // are stored under different keys.
			    if(val == null) {
				errorList.add("Custom log4j appender "+name+" does not contain mandatory out-of-box attibute:value "+attrib+":"+oobval);
			    } else {
				//values must be same for out-of-box provided log4j category attributes
				if ("priority".equals(attrib) || "level".equals(attrib)) {
				    String oobclass = ((YFCElement)oobval).getAttribute("class");
				    String oobclassval = ((YFCElement)oobval).getAttribute("value");
				    String oclass = ((YFCElement)val).getAttribute("class");
				    String oclassval = ((YFCElement)val).getAttribute("value");
				    if(! oobclass.equals(oclass) || ! oobclassval.equals(oclassval)) {
					errorList.add("Out-of-box log4j category "+name+" cannot have different custom priority/level  ("+oclass+":"+oclassval+") for out-of-box priority/level- "+oobclass+":"+oobclassval);
				    }
				} else if ("appender-ref".equals(attrib)){
				    // The custom list may add references. References that failed the existence
				    // check are not in the list, so they are reported here again.
				    for(String ref: (List<String>)oobval) {
					if(! ((List)val).contains(ref)) {
					    errorList.add("Out-of-box log4j category "+name+" must contain appender reference "+ref);
					}
				    }
				    
				} else if(! oobval.equals(val)) {
				    errorList.add("Out-of-box log4j category "+name+" cannot have different custom value ("+val+") for out-of-box attibute:value- "+attrib+":"+oobval);
				}
			    }
			}
		    }
		    //removal once processed since the lookup map must have left over out-of-box values only
		    _oobCategoryMap.remove(name);
		}
	       	    
		if(_oobCategoryMap.size() > 0) {
		    errorList.add("All out-of-box categories must be present in custom log4j config file. The following are not present: "+_oobCategoryMap.keySet());
		}
	    } else {
		errorList.add("File " + customfile + ", specified by log4j.configuration property ("+log4jconfig+") doesnot exist.");
	    }
	    
	    completed = true;
	} finally {
	    //show validation error list irrespective of how validations ended
	    if(errorList.size() > 0) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("\n------------------------------------------------------------------------------------");
		sbf.append("\n######## Custom Log4j Config Validation failed. Rectify and run task again. ########");
		sbf.append("\n------------------------------------------------------------------------------------");
		for (int i = 0; i < errorList.size();i++ ) {
		    sbf.append("\n"+(i+1)+ ". " + errorList.get(i));
		}
		sbf.append("\n------------------------------------------------------------------------------------");
		throw new BuildException(sbf.toString());
	    } 
	    if(completed) {
		System.out.println("Validations for custom log4j config file done successfully.");
	    }
	}
    }

    /**
     * Load the appender map with following;
     * name, class and all allowed attributes against the elements present
     * attributes and corresponding values.
     * @param appender
     * @return map
     */
    private Map<String, String> loadAppenderMap(YFCElement appender) {
	// Only these param names are kept. Matching ignores case but stores fixed keys, so
	// "MaxFileSize" and "maxFileSize" share one key and the later param wins.
	Map<String, String> map = new HashMap<String, String>();
	map.put("name", appender.getAttribute("name"));
	map.put("class", appender.getAttribute("class"));
	for (YFCElement param: appender.getChildren("param")) {
	    if("rotateLogs".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("rotateLogs", param.getAttribute("value"));
	    } else if("maxLogSize".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("maxLogSize", param.getAttribute("value"));
	    } else if("maxNumLogs".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("maxNumLogs", param.getAttribute("value"));
	    } else if("maxFileSize".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("maxFileSize", param.getAttribute("value"));
	    } else if("maxBackupIndex".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("maxBackupIndex", param.getAttribute("value"));
	    } else if("file".equalsIgnoreCase(param.getAttribute("name"))) {
		map.put("file", param.getAttribute("value"));
	    }
	}
	return map;
    }

    /**
     * Load the category map mapping the name, class and all allowed attributes
     * against the elements present attributes and corresponding values.
     * @param category
     * @return map
     */
    private Map<String, Object> loadCategoryMap(YFCElement category) {
	// A null appender set skips the existence check on references; this form is used for the
	// out-of-box file.
	return loadCategoryMap(category, null);
    }
    
    /**
     * Load the category map mapping the name, class and all allowed attributes
     * against the elements present attributes and corresponding values.
     * If appenders are passed then this confirms that the referred appenders exist.
     * @param category
     * @param appenders
     * @return map
     */
    private Map<String, Object> loadCategoryMap(YFCElement category, Set<String> appenders) {
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("name", category.getAttribute("name"));
	map.put("class", category.getAttribute("class"));
	map.put("additivity", category.getAttribute("additivity"));
	// When both are present, priority is recorded and level is ignored.
	if(category.getChildElement("priority") != null) {
	    map.put("priority", category.getChildElement("priority"));
	} else if(category.getChildElement("level") != null) {
	    map.put("level", category.getChildElement("level"));
	}
	// The list stays null when there are no appender-ref children. Once any appear, it is non-null
	// even if every reference is rejected.
	List<Object> refList = null;
	for (YFCElement refelem: category.getChildren("appender-ref")) {
	    if(refList == null) {
		refList = new ArrayList<Object>();
	    }
	    // A reference to an unknown appender is reported and left out of the list.
	    if(appenders != null && ! appenders.contains(refelem.getAttribute("ref"))) {
		errorList.add("log4j appender " +refelem.getAttribute("ref") + " being referred from log4j category "+category.getAttribute("name") +" does not exist.");
	    } else {
		refList.add(refelem.getAttribute("ref"));
	    }
	}
	map.put("appender-ref", refList);
	return map;
    }

    
    public static void main(String[] args) {
	DTKCustomLogValidation dclv = new DTKCustomLogValidation();
	dclv.setRuntime("/data/sterling/systest/apps/cddev/devtoolkit/runtime");
	// Ant sets the runtime through setRuntime and then calls execute; this entry point does the
	// same by hand.
	dclv.execute();
    }

}
