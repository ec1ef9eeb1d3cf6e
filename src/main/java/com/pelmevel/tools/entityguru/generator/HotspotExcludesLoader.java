package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the hotspot exclude files (every .xml file) of a folder, in file name order.
 */
public class HotspotExcludesLoader {

	public List<YFCDocument> loadFromDirectory(File dir) {
		final List<YFCDocument> docs = new ArrayList<YFCDocument>();
		new ResourceBrowser().scanDirectory(dir, new ResourceBrowser.ResourceCallback() {
			public boolean acceptFile(String baseName) {
				return baseName.toLowerCase().endsWith(".xml");
			}

			public void handleStream(String baseName, InputStream in) throws Exception {
				docs.add(YFCDocument.parse(in));
			}
		});
		return docs;
	}
}
