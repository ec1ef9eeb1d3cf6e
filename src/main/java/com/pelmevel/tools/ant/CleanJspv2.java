/*
 * Collects nested filesets and, on execute, passes each included file to CleanJsp.main as its only
 * argument, built from dirName, the platform separator and the file's path relative to its
 * fileset. An inner ant task is set up in init and given the base directory and build file in
 * execute. Any exception from CleanJsp stops the build as a BuildException.
 */
package com.pelmevel.tools.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.types.FileSet;

/**
 * Runs CleanJsp on every file of the nested filesets, resolved against dirName.
 */
public class CleanJspv2 extends Task{

	private String dirName;
	private Ant callee;
	
	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void init(){
		callee = (Ant)project.createTask("ant");
		callee.setOwningTarget(target);
		callee.setTaskName(getTaskName());
		callee.setLocation(location);
		callee.init();
	}

	
	public void execute() throws BuildException{
		callee.setDir(project.getBaseDir());
		callee.setAntfile(project.getProperty( "ant.file" ));
    	for (int i=0; i< filesets.size();i++){
    		FileSet fs = (FileSet)filesets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(project);
			fs.getDir(project);
			String[] srcFiles = ds.getIncludedFiles();
			for (int j=0;j<srcFiles.length;j++) {
				String file = srcFiles[j];
				try {
					// The scanner's relative name is resolved against dirName, not the fileset's
					// own directory, so dirName web and file a/b.jsp give web/a/b.jsp on Unix.
					String jspFile = getDirName()+File.separatorChar+file;
					CleanJsp.main(new String[]{jspFile});				
				}
				catch(Exception ex){
					throw new BuildException(ex);
				}
			}
    	}
	}

	List filesets = new ArrayList();
    public void addFileset(FileSet set) {
        filesets.add(set);
    }

}
