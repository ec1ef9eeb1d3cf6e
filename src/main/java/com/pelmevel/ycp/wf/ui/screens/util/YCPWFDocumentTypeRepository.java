package com.pelmevel.ycp.wf.ui.screens.util;

import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The document type tabs of the process modeling screen and the edit form of each base process type,
 * read once from YCPWFDocumentTypes.properties beside this class: "tab.N=DocumentType,LiteralKey[,IconName]"
 * lines (tabs in the order of N) and "baseprocesstype.BaseProcessType=FormId" lines.
 */
public class YCPWFDocumentTypeRepository {

	private static YCPWFDocumentTypeRepository instance;

	/** A tab: the base document type it shows, the literal of its title and its icon (may be null). */
	public static class DocumentTypeTab {
		public final String documentType;
		public final String literalKey;
		public final String iconName;

		DocumentTypeTab(String documentType, String literalKey, String iconName) {
			this.documentType = documentType;
			this.literalKey = literalKey;
			this.iconName = iconName;
		}
	}

	private final List tabs = new ArrayList();
	private final Map baseProcessTypeToResourceId = new HashMap();

	private YCPWFDocumentTypeRepository(Properties p) {
		List numbers = new ArrayList();
		for (Object k : p.keySet()) {
			String key = (String) k;
			if (key.startsWith("tab.")) {
				numbers.add(Integer.valueOf(key.substring(4)));
			} else if (key.startsWith("baseprocesstype.")) {
				baseProcessTypeToResourceId.put(key.substring(16), p.getProperty(key).trim());
			}
		}
		Collections.sort(numbers);
		for (Object n : numbers) {
			String[] parts = p.getProperty("tab." + n).split(",");
			tabs.add(new DocumentTypeTab(parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim(),
					parts.length > 2 ? parts[2].trim() : null));
		}
	}

	public static synchronized YCPWFDocumentTypeRepository getInstance() {
		if (instance == null) {
			Properties p = new Properties();
			try (InputStream in = YCPWFDocumentTypeRepository.class.getResourceAsStream("YCPWFDocumentTypes.properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (Exception ex) {
				throw new YFCException(ex);
			}
			instance = new YCPWFDocumentTypeRepository(p);
		}
		return instance;
	}

	public List getDocumentTypeTabs() {
		return tabs;
	}

	public Map getBaseProcessTypeToResourceId() {
		return baseProcessTypeToResourceId;
	}
}
