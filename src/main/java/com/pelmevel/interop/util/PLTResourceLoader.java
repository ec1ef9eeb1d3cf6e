package com.pelmevel.interop.util;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds a named resource (an XSL, a template) as a file or on the class path. With template lookup
 * on, a variant in a folder named by the EnterpriseCode, then by EnterpriseCode/DocumentType,
 * beside the named file wins over the file itself: for "xsl/a.xsl", "xsl/DEFAULT/0001/a.xsl",
 * then "xsl/DEFAULT/a.xsl", then "xsl/a.xsl".
 */
public class PLTResourceLoader {
	private final String name;
	private boolean useTemplateLookup;

	public PLTResourceLoader(String name) {
		this.name = name;
	}

	public void setUseTemplateLookup(boolean useTemplateLookup) {
		this.useTemplateLookup = useTemplateLookup;
	}

	/** The first candidate found, or null. */
	public URL getResource(YFCDBContext ctx, Map<String, String> params) throws MalformedURLException {
		if (YFCCommon.isVoid(name)) {
			return null;
		}
		for (String candidate : getCandidates(params)) {
			URL url = find(candidate);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	private List<String> getCandidates(Map<String, String> params) {
		List<String> list = new ArrayList<String>();
		String enterprise = params == null ? null : params.get("EnterpriseCode");
		String docType = params == null ? null : params.get("DocumentType");
		if (useTemplateLookup && !YFCCommon.isVoid(enterprise)) {
			String n = name.replace('\\', '/');
			int slash = n.lastIndexOf('/');
			String dir = n.substring(0, slash + 1);
			String file = n.substring(slash + 1);
			if (!YFCCommon.isVoid(docType)) {
				list.add(dir + enterprise + "/" + docType + "/" + file);
			}
			list.add(dir + enterprise + "/" + file);
		}
		list.add(name);
		return list;
	}

	private static URL find(String candidate) throws MalformedURLException {
		File f = new File(candidate);
		if (f.isFile()) {
			return f.toURI().toURL();
		}
		String res = candidate.startsWith("/") ? candidate.substring(1) : candidate;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL url = cl == null ? null : cl.getResource(res);
		return url != null ? url : PLTResourceLoader.class.getClassLoader().getResource(res);
	}

	public byte[] getBytes(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
