/*
 * Merges shipped log4j XML files with matching delta files under the runtime's deltalog4jconfig
 * directory and writes each result to an output directory. execute checks the runtime directory,
 * merges the main file when the yfs log4j.configuration property names it, then merges each
 * logService fragment. mergeFile matches delta appender and category elements to shipped ones by
 * name, and mergeElem merges the children of each matched pair. setRt must be called before
 * execute; setOutdir is optional.
 */
package com.pelmevel.yfc.util.rtbuild;

import com.pelmevel.tools.util.ArgumentParser;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Utility to merge out of box log4j xml with any new additions / changes.
 * 
 * Covers: 1. main log4j.xml 2. fragments - fragments from the same package.
 * 
 * Note: fragments from olm/extn will still have to be handled manually.
 */
public class Log4jConfigMerge {
	
	/**
	 * These paths are appended as plain strings to the runtime directory.
	 */
	public static final String OOBLOG4J="/resources/log4jconfig.xml";
	public static final String DELTALOG4JDIR = "/extensions/global/resources/deltalog4jconfig";
	public static final String DELTALOG4J= DELTALOG4JDIR+"/log4jconfig.xml";
	public static final String TMPLOC = "/tmp/mergedlog4jconfig";
	
	private String _rt = null;
	private String _outdir = null;
	
	
	public void setRt(String rt) {
		this._rt = rt;
	}
	
	public void setOutdir(String out) {
		this._outdir = out;
	}

	public void execute() throws Exception {
		File rt = _rt == null ? null : new File(_rt);
		if (rt == null || !rt.exists() || !rt.isDirectory())
			throw new Exception("Runtime specified does not exist");

		// The main file is merged only when the property equals OOBLOG4J exactly.
		if (OOBLOG4J.equals(Manager.getProperty("yfs", "log4j.configuration")))
			mergeFile(rt+OOBLOG4J, rt+DELTALOG4J);

		Properties logSvcProp = Manager.getProperties("logService");
		for (String _prop : logSvcProp.stringPropertyNames()) {
			if (_prop.startsWith("log4j.configuration.fragment.")) {
				String fragment = _prop.substring("log4j.configuration.fragment.".length());
				String value = Manager.getProperty("logService", _prop);
				// Skipping values without a slash also keeps lastIndexOf below from returning -1.
				if (value.indexOf("/extn/") > -1 || value.indexOf("/") == -1)
					continue;
				String oobLog4j = rt + value;
				String basename = value.substring(value.lastIndexOf("/"));
				// basename keeps its leading slash, so value /resources/x.xml with fragment abc
				// gives .../deltalog4jconfig/abc/x.xml under the runtime.
				String deltaLog4j =  rt + "/extensions/global/resources/deltalog4jconfig/" + fragment+basename;
				mergeFile(oobLog4j, deltaLog4j);
			}
		}

	}

	private void mergeFile(String oobLog4j, String deltaLog4j) throws Exception {
		// A missing delta means nothing to merge and returns silently; a missing shipped file is
		// reported on standard out.
		if (!new File(deltaLog4j).exists())
			return;
		if (!new File(oobLog4j).exists()) {
			System.out.println("File " + oobLog4j + " does not exist. Cannot merge.");
			return;
		}

		// Set before parsing, since they govern how the DTD declared in these files is treated.
		YFCConfigurator.getInstance().setProperty("yantra.document.allow.dtd", "true");
		YFCConfigurator.getInstance().setProperty("yantra.document.ignore.dtd", "true");
		YFCDocument oobDoc = YFCDocument.getDocumentForXMLFile(oobLog4j);
		YFCDocument deltaDoc = YFCDocument.getDocumentForXMLFile(deltaLog4j);
		Map<String,YFCElement> _oAppenderMap = new HashMap<String, YFCElement>();
		YFCElement lastAppender = null;
		// With duplicate names the map keeps the last element; lastAppender ends as the final
		// appender in document order.
		for (YFCElement appender : oobDoc.getDocumentElement().getChildren("appender")){
			_oAppenderMap.put(appender.getAttribute("name"), appender);
			lastAppender= appender;
		}
		Map<String,YFCElement> _oCategoryMap = new HashMap<String, YFCElement>();
		YFCElement lastCategory = null;
		for (YFCElement category : oobDoc.getDocumentElement().getChildren("category")) {
			_oCategoryMap.put(category.getAttribute("name"), category);
			lastCategory = category;
		}
		
		for (YFCElement appender : deltaDoc.getDocumentElement().getChildren("appender")){
			String name = appender.getAttribute("name");
			if (_oAppenderMap.containsKey(name)) {
				//merge
				mergeElem(_oAppenderMap.get(name), appender);
			}else {
				// New appenders go before the last shipped appender, not after it.
				oobDoc.getDocumentElement().insertBefore(oobDoc.getDocumentElement().importNode(appender), lastAppender);
			}
		}
		for (YFCElement category : deltaDoc.getDocumentElement().getChildren("category")) {
			String name = category.getAttribute("name");
			if (_oCategoryMap.containsKey(name)) {
				//merge
				mergeElem(_oCategoryMap.get(name), category);
			}else {
				oobDoc.getDocumentElement().insertBefore(oobDoc.getDocumentElement().importNode(category), lastCategory);
			}
		}
		//write merged document to the output directory
		String basename = oobLog4j.substring(oobLog4j.lastIndexOf("/"));
		// The merged file keeps the shipped file's name; FileWriter does not create a missing
		// output directory.
		String mergedLog4j = (_outdir != null ? _outdir : _rt+TMPLOC)+basename;
		try (FileWriter fw = new FileWriter(mergedLog4j)) {
			oobDoc.serialize(fw, true);
			System.out.println("Merge Log4j config xml generated- " + mergedLog4j);
		} catch (IOException e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Children are keyed by name, else class, else ref; _oLastElemMap holds the last shipped child
	 * per element name as the insertion anchor. Example: shipped params File and MaxFileSize,
	 * delta param File: the delta copy goes before MaxFileSize and the shipped File is removed. A
	 * delta child with remove="true" is never imported, so it only deletes its match.
	 */
	private void mergeElem(YFCElement oobelem, YFCElement elem) {
		Map<String,YFCNode> _oElemMap = new HashMap<String, YFCNode>();
		Map<String,YFCNode> _oLastElemMap = new HashMap<String, YFCNode>();
		
		for (YFCElement child : oobelem.getChildren()){
			String key = child.getAttribute("name");
			if (YFCCommon.isVoid(key)) key = child.getAttribute("class");
			if (YFCCommon.isVoid(key)) key = child.getAttribute("ref");
			_oElemMap.put(key, child);
			_oLastElemMap.put(child.getNodeName(), child);
		}
		
		
		for (YFCElement child : elem.getChildren()){
			String key = child.getAttribute("name");
			if (YFCCommon.isVoid(key)) key = child.getAttribute("class");
			if (YFCCommon.isVoid(key)) key = child.getAttribute("ref");
			//add
			YFCNode impchild = null;
			// Without an anchor of the same element name, the imported child is not inserted here.
			if (!child.getBooleanAttribute("remove")){
				impchild = oobelem.importNode(child);
				if (_oLastElemMap.get(child.getNodeName()) != null)
					oobelem.insertBefore(impchild, _oLastElemMap.get(child.getNodeName()));
			}
			//remove
			if(_oElemMap.containsKey(key)) {
				oobelem.removeChild(_oElemMap.get(key));
				// If the removed child was the anchor, the imported replacement becomes the new
				// anchor.
				if (_oLastElemMap.containsValue(_oElemMap.get(key)))
					_oLastElemMap.remove(child.getNodeName());
				if (impchild != null)
					_oLastElemMap.put(child.getNodeName(), impchild);
			}
		}
	}
	
	/**
	 * RT gives the runtime directory, OUT the optional output directory.
	 */
	public static void main(String[] args) throws Exception {
		Log4jConfigMerge lcmt = new Log4jConfigMerge();
		ArgumentParser parser = new ArgumentParser(args);
        Map<String, String> options = parser.getOptions();
        lcmt.setRt(options.get("RT"));
        lcmt.setOutdir(options.get("OUT"));
        lcmt.execute();
	}
	
}
