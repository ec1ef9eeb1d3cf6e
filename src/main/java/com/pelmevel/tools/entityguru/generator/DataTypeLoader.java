/*
 * Collects the data type XML files found by a ResourceBrowser scan into a keyed dependency graph
 * and returns the graph's values. The public methods differ only in where they scan: the
 * classpath, a path, a directory, or the jars in a directory. Each call builds a fresh graph, so
 * calls share no state. Within one scan, files are keyed by their Name attribute and linked
 * through Depends and through the fixed extn and __NONE__ nodes.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.ycp.solver.PLTKeyedDigraph;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

public class DataTypeLoader {

	private class DataTypeCallback implements ResourceBrowser.ResourceCallback {
		
		private final PLTKeyedDigraph<String, YFCDocument> dataTypeGraph;
		
		private DataTypeCallback(PLTKeyedDigraph<String, YFCDocument> dataTypeGraph) {
			this.dataTypeGraph = dataTypeGraph;
		}
		
		@Override
		public boolean acceptFile(String baseName) {
			// Matching is case-insensitive, so a file such as CoreDataTypes.xml is accepted.
			return baseName.toLowerCase().endsWith("datatypes.xml");
		}

		@Override
		public void handleStream(String baseName, InputStream in) throws Exception {
			// This prefix test is case-sensitive, unlike the name match in acceptFile.
			boolean isExtn = baseName.startsWith("extn");
			YFCDocument doc = YFCDocument.parse(in);
			String name = doc.getDocumentElement().getAttribute("Name");
			if (YFCCommon.isVoid(name)) {
				// A file without a Name is keyed extn if it is an extension file and __NONE__
				// otherwise.
				name = isExtn ? "extn" : "__NONE__";
			}
			String depends = doc.getDocumentElement().getAttribute("Depends", "");
			dataTypeGraph.addNode(name, doc);
			// Depends entries may be separated by commas, spaces or both; a value of a, b yields
			// one edge to a and one to b.
			StringTokenizer tkr = new StringTokenizer(depends, ", ");
			while (tkr.hasMoreTokens()) {
				dataTypeGraph.addDependency(name, tkr.nextToken());
			}
			// A non-extension file gets edges from extn and from __NONE__, while a named extension
			// file gets an edge to extn; the guards keep a node from being linked to itself.
			if (isExtn) {
				if (!"extn".equals(name))
					dataTypeGraph.addDependency(name, "extn");
			} else {
				dataTypeGraph.addDependency("extn", name);	
				if (!"__NONE__".equals(name)) {
					dataTypeGraph.addDependency("__NONE__", name);
				}
			}
		}
		
	}
	
	public List<YFCDocument> loadFromClasspathScan(String prefixPath) {
		PLTKeyedDigraph<String, YFCDocument> dataTypeGraph = new PLTKeyedDigraph<String, YFCDocument>();
		ResourceBrowser.Prefix prefix = new ResourceBrowser.Prefix(prefixPath);
		new ResourceBrowser().scanClasspath(prefix, new DataTypeCallback(dataTypeGraph));
		return dataTypeGraph.getValues();
	}
	
	public List<YFCDocument> loadFromPathScan(String prefixPath, String pathToScan) {
		PLTKeyedDigraph<String, YFCDocument> dataTypeGraph = new PLTKeyedDigraph<String, YFCDocument>();
		ResourceBrowser.Prefix prefix = new ResourceBrowser.Prefix(prefixPath);
		new ResourceBrowser().scanPath(prefix, pathToScan, new DataTypeCallback(dataTypeGraph));
		return dataTypeGraph.getValues();
	}

	public List<YFCDocument> loadFromDirectory(File dir) {
		PLTKeyedDigraph<String, YFCDocument> dataTypeGraph = new PLTKeyedDigraph<String, YFCDocument>();
		ResourceBrowser browser = new ResourceBrowser();
		browser.scanDirectory(dir, new DataTypeCallback(dataTypeGraph));
		return dataTypeGraph.getValues();
	}
	
	public List<YFCDocument> loadFromJarFiles(File dir, String prefixPath) {
		PLTKeyedDigraph<String, YFCDocument> dataTypeGraph = new PLTKeyedDigraph<String, YFCDocument>();
		ResourceBrowser.Prefix prefix = new ResourceBrowser.Prefix(prefixPath);
		ResourceBrowser browser = new ResourceBrowser();
		browser.scanJarsInDirectory(dir, prefix, new DataTypeCallback(dataTypeGraph));
		return dataTypeGraph.getValues();
	}
	
}
