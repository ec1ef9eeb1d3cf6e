/*
 * Ant task that walks the DynamicClassLoader search path and keeps each existing file that lies
 * beneath basedir and whose file name has not been seen yet. For every kept file it rebuilds the
 * path relative to basedir; unless an exclude regex matches, that relative path is appended to a
 * comma-separated list and the original search-path entry to a path-separator list. The two lists
 * are stored in the project properties named by includesproperty and pathproperty.
 */
package com.pelmevel.tools.ant;

import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Constructs the webapp lib "include" list for residual
 * jars that might get missed in an include loop.
 * 
 * 
 */

public class ClassPathHelper extends Task {
	public static class Exclude {
		private String pattern;
		public void setPattern(String pattern){
			this.pattern=pattern;
		}
	}
	private File basedir = null;
	public void setBaseDir(File f){
		// Made absolute so it can equal the absolute parents walked in execute.
		basedir = f.getAbsoluteFile();
	}
	private String includesproperty = null;
	public void setIncludesProperty(String s) {
		// A blank name leaves the field null, which execute rejects.
		if (s.trim().length()!=0)
			includesproperty = s;
	}
	private String pathproperty = null;
	public void setPathProperty(String s) {
		if (s.trim().length()!=0)
			pathproperty = s;
	}
	
	private List<String> excludePatterns= new ArrayList<String>();
	
	public void addConfiguredExclude(Exclude ex){
		log("Adding exclude pattern: "+ex.pattern,Project.MSG_VERBOSE);
		excludePatterns.add(ex.pattern);
		
	}
	
	public void execute() throws BuildException {
		if (basedir==null) throw new BuildException("basedir is required");
		if (includesproperty==null) throw new BuildException("property is required");
		if (pathproperty==null) throw new BuildException("pathproperty is required");
		
		StringBuffer includesbuff = new StringBuffer();
		StringBuffer pathbuff = new StringBuffer();
		
		// Dedupes by bare file name: the first entry wins, and a name is claimed even if that file
		// is later excluded.
		Set jarSet = new HashSet<String>();
		
		String searchPath = DynamicClassLoader.getSearchPath();
		StringTokenizer tokenizer = new StringTokenizer(searchPath,File.pathSeparator);
		while (tokenizer.hasMoreTokens()){
			String path = tokenizer.nextToken();
			File file = new File(path).getAbsoluteFile();
			if (!file.exists()){
				log("Ignoring missing entry: "+file,Project.MSG_DEBUG);
				continue;
			}
			if (!file.isFile()){
				// directories aren't useful for a jar loop.
				log("Ignoring non-file: "+file,Project.MSG_DEBUG);
				continue;
			}
			File parent = file.getParentFile();
			Stack pathStack = new Stack();
			
			// Walks up from the file, stacking directory names until basedir; reaching the
			// filesystem root yields null. For basedir /b and file /b/lib/ext/x.jar the stack
			// holds ext then lib, and popping gives lib/ext/x.jar.
			while (parent!=null&&!basedir.equals(parent)){
				pathStack.push(parent.getName());
				parent=parent.getParentFile();
			}
			if (parent==null) {
				log("File not child of basedir: "+file,Project.MSG_DEBUG);
				continue;
			}
			if (!jarSet.add(file.getName())){
				log("Ignoring duplicate file name: "+file,Project.MSG_DEBUG);
				continue;
			}
			log("Processing entry: "+file, Project.MSG_DEBUG);
			StringBuffer relbuff=new StringBuffer();
			// reconstruct the relative path
			while (!pathStack.isEmpty()){
				relbuff.append(pathStack.pop())
					.append(File.separatorChar);
			}
			relbuff.append(file.getName());
			String thisFile = relbuff.toString();
			if (includeFile(thisFile)) {
				if (includesbuff.length()>0)
					includesbuff.append(",");
				includesbuff.append(thisFile);
				
				if (pathbuff.length()>0)
					pathbuff.append(File.pathSeparatorChar);
				// Appends the search-path token as given, not its absolute or relative form.
				pathbuff.append(path);
				
			} else
				log("Skipping File "+thisFile,Project.MSG_VERBOSE);
		}
		getProject().setProperty(includesproperty, includesbuff.toString());
		getProject().setProperty(pathproperty, pathbuff.toString());
		
	}
	/**
	 * Returns false if the path matches any exclude pattern.
	 */
	boolean includeFile(String thisFile) {
		boolean includeFile = true;
		for (Iterator<String> i = excludePatterns.iterator();i.hasNext() && includeFile;){
			String expat = i.next();
			if (thisFile.replace('\\', '/').matches(expat)){
				includeFile=false;
			}
		}
		return includeFile;
	}
}
