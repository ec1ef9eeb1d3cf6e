/*
 * Runs one target of the current build file repeatedly through an inner ant task created in init,
 * setting a chosen property to a different value on each run. If list is set, the values are its
 * delimited tokens; otherwise they are the relative paths of the files in the nested filesets,
 * followed by the directories in the nested dirsets. execute fills in the target, base directory
 * and build file on the inner task, so init must already have run, and targetName and propertyName
 * are expected to be set before execute.
 */
package com.pelmevel.tools.ant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;

/**
 * Calls a target once per entry of a delimited list or of the nested filesets and dirsets.
 */
public class ForEach extends Task{
	
	/**
	 * A fixed name and value pair, added through addProperty, that the fileset and dirset loops
	 * pass to every call along with the changing property; the list loop does not pass these
	 * pairs.
	 */
	public static class StaticProperty{
		private String name;
		private String value;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		
	}
	
	private String list = null;

	public void setList(String newVal){
		list = newVal;
	}
	
	public String getList() {
		return list;
	}
	
	private String delimiter = ",";
	
	public void setDelimiter(String newVal){
		delimiter = newVal;
	}

	public String getDelimiter() {
		return delimiter;
	}
	
	private String propertyName;
	private String targetName;
	private Ant callee;
	

	
    public void init(){
		callee = (Ant)project.createTask("ant");
		callee.setOwningTarget(target);
		callee.setTaskName(getTaskName());
		callee.setLocation(location);
		callee.init();
	}

	/**
	 * The method <code>execute</code> executes the work of the task.
	 */
	public void execute() throws BuildException{
		callee.setTarget(targetName);
		callee.setDir(project.getBaseDir());
		callee.setAntfile(project.getProperty( "ant.file" ));
		// A non-null list takes precedence, and the filesets and dirsets are then ignored.
		if (list != null)
			loopListInput();
		else
			loopFileSets();
	}
	
	private void loopListInput(){
		// StringTokenizer treats each character of delimiter as a separator and drops empty
		// tokens, so list "a, b,,c" with "," yields a, b and c after trimming, which gives three
		// calls.
		StringTokenizer st = new StringTokenizer(list,delimiter);
		while(st.hasMoreTokens()){
			String nextToken = st.nextToken();
			if(nextToken == null){
				continue;
			}
			nextToken = nextToken.trim();
			Property prop = callee.createProperty();
			prop.setName(propertyName);
			prop.setValue(nextToken);
			callee.execute();			
		}
	}

	private void loopFileSets(){
    	for (int i=0; i< filesets.size();i++){
			FileSet fs = (FileSet)filesets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(project);
			fs.getDir(project);
			// These paths are relative to the fileset's directory, for example src/Foo.java rather
			// than an absolute path.
			String[] srcFiles = ds.getIncludedFiles();
			for (int j=0;j<srcFiles.length;j++) {
				String file = srcFiles[j];
				Property prop = callee.createProperty();
				prop.setName(propertyName);
				prop.setValue(file);
				
				for(Iterator k = staticProps.iterator(); k.hasNext();){
					StaticProperty sp = (StaticProperty)k.next();
					Property sprop = callee.createProperty();
					sprop.setName(sp.getName());
					sprop.setValue(sp.getValue());
				}
				
				callee.execute();
			}
    	}
				
		//for loop for dirsets
    	for (int i=0; i< dirsets.size();i++){
			DirSet dirSet = (DirSet)dirsets.get(i);
			DirectoryScanner ds = dirSet.getDirectoryScanner(getProject());
			// Directory paths are likewise relative to the dirset's base directory.
			String[] srcDirs = ds.getIncludedDirectories();
			for (int j=0;j<srcDirs.length;j++) {
				String dir = srcDirs[j];
				Property prop = callee.createProperty();
				prop.setName(propertyName);
				prop.setValue(dir);
				
				for(Iterator k = staticProps.iterator(); k.hasNext();){
					StaticProperty sp = (StaticProperty)k.next();
					Property sprop = callee.createProperty();
					sprop.setName(sp.getName());
					sprop.setValue(sp.getValue());
				}
				
				callee.execute();
			}
    	}    	
	}

	public void setPropertyName(String propName) {
		propertyName = propName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	List filesets = new ArrayList();

    public void addFileset(FileSet set) {
        filesets.add(set);
    }	
    
	List dirsets = new ArrayList();

	public void addDirset(DirSet set) {
    	dirsets.add(set);
   }
    
    List staticProps=new ArrayList();

    public void addProperty(StaticProperty prop){
    	staticProps.add(prop);
    }
}
