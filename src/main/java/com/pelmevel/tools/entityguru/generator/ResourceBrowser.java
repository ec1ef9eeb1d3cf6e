package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds resource files in directories, in jar files and on a class path, and hands each one the
 * callback accepts to the callback as a stream, in name order within each directory or jar.
 */
public class ResourceBrowser {

	/** A resource folder such as "/entity": matched without its leading slash. */
	public static class Prefix {
		private final String path;

		public Prefix(String path) {
			String p = path.replace('\\', '/');
			while (p.startsWith("/"))
				p = p.substring(1);
			this.path = p.length() == 0 || p.endsWith("/") ? p : p + "/";
		}

		public String getPath() {
			return path;
		}
	}

	public interface ResourceCallback {
		boolean acceptFile(String baseName);

		void handleStream(String baseName, InputStream in) throws Exception;
	}

	/** Scans java.class.path. */
	public void scanClasspath(Prefix prefix, ResourceCallback cb) {
		scanPath(prefix, System.getProperty("java.class.path", ""), cb);
	}

	/** Scans each entry of a path list: the prefix folder of a directory, or of a jar file. */
	public void scanPath(Prefix prefix, String path, ResourceCallback cb) {
		for (String entry : path.split(File.pathSeparator)) {
			if (entry.length() == 0)
				continue;
			File f = new File(entry);
			if (f.isDirectory())
				scanDirectory(new File(f, prefix.getPath()), cb);
			else if (f.isFile() && entry.toLowerCase().endsWith(".jar"))
				scanJar(f, prefix, cb);
		}
	}

	/** The accepted files of the directory (not its subdirectories). */
	public void scanDirectory(File dir, ResourceCallback cb) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile() && cb.acceptFile(f.getName())) {
				try (InputStream in = new FileInputStream(f)) {
					handle(cb, f.getName(), in);
				} catch (java.io.IOException ex) {
					throw fileError(ex, f.getPath());
				}
			}
		}
	}

	/** The prefix folder of every jar file in the directory. */
	public void scanJarsInDirectory(File dir, Prefix prefix, ResourceCallback cb) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files)
			if (f.isFile() && f.getName().toLowerCase().endsWith(".jar"))
				scanJar(f, prefix, cb);
	}

	private void scanJar(File jar, Prefix prefix, ResourceCallback cb) {
		try (JarFile jf = new JarFile(jar)) {
			String[] names = jf.stream().map(JarEntry::getName).sorted().toArray(String[]::new);
			for (String name : names) {
				if (!name.startsWith(prefix.getPath()) || name.endsWith("/"))
					continue;
				String rest = name.substring(prefix.getPath().length());
				if (rest.indexOf('/') >= 0 || !cb.acceptFile(rest))
					continue;
				try (InputStream in = jf.getInputStream(jf.getEntry(name))) {
					handle(cb, rest, in);
				}
			}
		} catch (java.io.IOException ex) {
			throw fileError(ex, jar.getPath());
		}
	}

	private void handle(ResourceCallback cb, String name, InputStream in) {
		try {
			cb.handleStream(name, in);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw fileError(ex, name);
		}
	}

	private static YFCException fileError(Exception ex, String file) {
		YFCException yex = new YFCException(ex);
		yex.setAttribute("File", file);
		return yex;
	}
}
