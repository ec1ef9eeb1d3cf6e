package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads entity XML files into an EntityFileSet, then builds an EntityRepository from it. Files
 * are processed in the order found; for a scan, files whose name starts with "extn" come after
 * the others, as they extend them.
 */
public class EntityRepositoryLoader {

	/** The parsed entity documents, each with the folder it came from ("" at the top). */
	public static class EntityFileSet {
		private final List<String> dirs = new ArrayList<String>();
		private final List<YFCDocument> docs = new ArrayList<YFCDocument>();

		void add(String dir, YFCDocument doc) {
			dirs.add(dir);
			docs.add(doc);
		}

		/** Drops the documents of the folder (and of its subfolders). */
		public void removeDir(String dir) {
			for (int i = dirs.size() - 1; i >= 0; i--) {
				String d = dirs.get(i);
				if (d.equals(dir) || d.startsWith(dir + "/")) {
					dirs.remove(i);
					docs.remove(i);
				}
			}
		}

		public List<YFCDocument> getDocuments() {
			return docs;
		}
	}

	private static class EntityCallback implements ResourceBrowser.ResourceCallback {
		private final List<YFCDocument> base = new ArrayList<YFCDocument>();
		private final List<YFCDocument> extn = new ArrayList<YFCDocument>();

		public boolean acceptFile(String baseName) {
			String n = baseName.toLowerCase();
			return n.endsWith(".xml") && !n.endsWith("datatypes.xml") && !n.endsWith("_views.xml");
		}

		public void handleStream(String baseName, InputStream in) throws Exception {
			(baseName.startsWith("extn") ? extn : base).add(YFCDocument.parse(in));
		}

		EntityFileSet toFileSet() {
			EntityFileSet fs = new EntityFileSet();
			for (YFCDocument d : base)
				fs.add("", d);
			for (YFCDocument d : extn)
				fs.add("", d);
			return fs;
		}
	}

	public EntityFileSet loadFromDirectory(File dir) {
		EntityCallback cb = new EntityCallback();
		new ResourceBrowser().scanDirectory(dir, cb);
		return cb.toFileSet();
	}

	public EntityFileSet loadFromJarFiles(File dir, String prefixPath) {
		EntityCallback cb = new EntityCallback();
		new ResourceBrowser().scanJarsInDirectory(dir, new ResourceBrowser.Prefix(prefixPath), cb);
		return cb.toFileSet();
	}

	public EntityFileSet loadFromClasspathScan(String prefixPath) {
		EntityCallback cb = new EntityCallback();
		new ResourceBrowser().scanClasspath(new ResourceBrowser.Prefix(prefixPath), cb);
		return cb.toFileSet();
	}

	public EntityFileSet loadFromPathScan(String prefixPath, String pathToScan) {
		EntityCallback cb = new EntityCallback();
		new ResourceBrowser().scanPath(new ResourceBrowser.Prefix(prefixPath), pathToScan, cb);
		return cb.toFileSet();
	}

	/**
	 * Reads the class-path resource dir/entities.txt: one file a line, relative to dir, e.g.
	 * "extensions/x_entities.xml"; blank lines and lines starting with # are skipped.
	 */
	public EntityFileSet loadFromEntitiesTxt(String dir) {
		EntityFileSet fs = new EntityFileSet();
		String base = dir.endsWith("/") ? dir : dir + "/";
		try (InputStream list = EntityRepositoryLoader.class.getResourceAsStream(base + "entities.txt")) {
			if (list == null)
				throw missing(base + "entities.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(list, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				try (InputStream in = EntityRepositoryLoader.class.getResourceAsStream(base + line)) {
					if (in == null)
						throw missing(base + line);
					int slash = line.lastIndexOf('/');
					fs.add(slash < 0 ? "" : line.substring(0, slash), YFCDocument.parse(in));
				}
			}
		} catch (YFCException ex) {
			throw ex;
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("Resource", base + "entities.txt");
			throw yex;
		}
		return fs;
	}

	private static YFCException missing(String resource) {
		YFCException ex = new YFCException("Entity resource not found");
		ex.setAttribute("Resource", resource);
		return ex;
	}

	public static EntityRepository getEntityRepository(EntityFileSet fs) {
		return getEntityRepository(fs, true);
	}

	/** @param requiresClassGeneration false skips the checks only class generation needs */
	public static EntityRepository getEntityRepository(EntityFileSet fs, boolean requiresClassGeneration) {
		EntityRepository er = new EntityRepository();
		er.setRequiresClassGeneration(requiresClassGeneration);
		for (Iterator<YFCDocument> i = fs.getDocuments().iterator(); i.hasNext();)
			er.processXML(i.next());
		return er;
	}
}
