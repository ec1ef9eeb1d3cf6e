/*
 * Ant task that runs one target of the current build file over and over, once per value, passing
 * each value in the property named by propertyName. The values come from one of three places.
 * Without delimiterpar in list, they are split on delimiter and run one after another through a
 * single ant call created in init. With delimiterpar in list, they are first split into groups
 * that run in parallel. With no list, they are the files and directories matched by nested
 * filesets and dirsets. Only the fileset path adds the nested static properties and copies a
 * return property back.
 */
package com.pelmevel.tools.ant;

import com.ibm.icu.util.StringTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.Parallel;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.taskdefs.Sequential;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;

public class ForEach extends Parallel {
  
	/**
	 * Nested name/value pair added through addProperty and passed to the called target on every
	 * fileset and dirset iteration.
	 */
	public static class StaticProperty
	{
		private String name;
		private String value;
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
	}
		
    private String list = null;
    public void setList(String newVal){
        list = newVal;
    }
    public String getList(){
        return list;
    }
    
    private String delimiter = ",";
    public void setDelimiter(String newVal){
        delimiter = newVal;
    }
    public String getDelimiter(){
        return delimiter;
    }
    
    /**
     * Separates groups that run in parallel; a list containing it is split on it first, then each
     * group is split on delimiter.
     */
    public String delimiterpar = "~";
    public void setDelimiterpar(String newVal){
        delimiterpar = newVal;
    }
    public String getDelimiterpar(){
        return delimiterpar;
    }
    
    /**
     * Read only by the grouped path, where it is handed to Parallel.setFailOnAny to decide whether
     * one failed group fails the whole task.
     */
    private boolean failonany = true;
    
	private String propertyName;
    private String targetName;
    private String returnProperty;
    private String returnPropValue;
    private Ant callee;

    public void setFailonany(boolean newVal){
        failonany = newVal;
    }
    public boolean isFailonany(){
        return failonany;
    }

    /**
     * The ant call made here is reused by execute for every value in the list and fileset paths,
     * so each iteration adds properties to the same call object.
     */
    public void init(){
        callee = (Ant)project.createTask("ant");
        callee.setOwningTarget(target);
        callee.setTaskName(getTaskName());
        callee.setLocation(location);
        callee.init();
    }

    /**
     * The call reruns ant.file from the project's base directory. Example: list "a,b~c" contains
     * "~" and takes the grouped path, list "a,b" runs a then b in order, and no list walks the
     * filesets and dirsets. Equal delimiters are rejected only when the list actually holds
     * delimiterpar.
     */
    @Override
    public void execute() throws BuildException{
        callee.setTarget(targetName);
        callee.setDir(project.getBaseDir());
        callee.setAntfile(project.getProperty("ant.file"));

        if(list != null){
        	if(list.contains(delimiterpar)){
        		if(delimiterpar.equals(delimiter)){
        			throw new BuildException("Delimiter and delimiterpar cannot be same.");
        		} else {
        			loopListParallel(list);
        		}
        	} else {
        		loopListInput(list);
        	}
        }else{
        	loopFileSets();
        }
    }

    /**
     * Runs the shared call once per trimmed delimiter token, with the token set into propertyName.
     * Tokens run strictly in sequence, and a BuildException from one call ends the loop.
     */
    private void loopListInput(String list){
        StringTokenizer st = new StringTokenizer(list, delimiter);
        while(st.hasMoreTokens())
        {
            String nextToken = st.nextToken();
            if (nextToken == null) {
                continue;
            }
            nextToken = nextToken.trim();
            
            Property prop = callee.createProperty();  
            prop.setName(propertyName);
            prop.setValue(nextToken);
            callee.execute();
        }
    }

    /**
     * Builds a Parallel of Sequential groups. For "a,b~c", group one runs a then b while group two
     * runs c alongside it. Each token gets its own ant task that inherits all properties and
     * references and is named after the token, so its log lines are prefixed with that value.
     * Static properties and the return property are not applied here.
     */
    private void loopListParallel(String list){
    	Parallel pl = new Parallel();
    	pl.setProject(getProject());
    	
    	StringTokenizer st = new StringTokenizer(list,delimiterpar);
    	while(st.hasMoreTokens())
    	{
    		String nextToken = st.nextToken();
    		if (nextToken == null) {
                continue;
            }
            nextToken = nextToken.trim();
            
    		StringTokenizer st2 = new StringTokenizer(nextToken, delimiter);
    		Sequential sl = new Sequential();
    		sl.setProject(getProject());
    		
    		while(st2.hasMoreTokens())
    		{
    			String nextToken2 = st2.nextToken();
       		 if (nextToken2 == null) {
                     continue;
                 }
                 nextToken2 = nextToken2.trim();
                 
                 Ant callee = (Ant)getProject().createTask("ant");
     			callee.setProject(getProject());
     			callee.setOwningTarget(target);
     			callee.setTaskName(nextToken2);
     			callee.setLocation(getLocation());
     			callee.setInheritAll(true);
     			callee.setInheritRefs(true);
     			callee.init();
     			
     			callee.setTarget(targetName);
     			callee.setDir(getProject().getBaseDir());
     	        callee.setAntfile(getProject().getProperty("ant.file"));
     	        
     	       Property prop = callee.createProperty();  
               prop.setName(propertyName);
               prop.setValue(nextToken2);
     	                
     	        sl.addTask(callee);
    		}
    		pl.addTask(sl);
    	}

    	pl.setFailOnAny(failonany);
    	pl.execute();
    }

    /**
     * Every included path is relative to its set's base directory. Files from all filesets run
     * first, then directories from all dirsets.
     */
    private void loopFileSets()
    {
    	// When returnProperty is set, a listener waits for the target named targetName to finish
    	// and keeps that event project's value of returnProperty. The listener is removed in
    	// finally even if a call fails. The value is copied into this project only when it is
    	// non-empty.
    	BuildListener listener = null;
    	if(returnProperty != null && returnProperty.length() > 0){
    		listener =
    			new BuildListener(){
    				public void buildFinished(BuildEvent arg0) {
    				}
    				public void buildStarted(BuildEvent arg0) {
    				}
    				public void messageLogged(BuildEvent arg0) {
    				}
    				public void targetFinished(BuildEvent be) {
    					if(be.getTarget().getName().equals(targetName)){
    						returnPropValue = be.getProject().getProperty(returnProperty);
    					}
    				}
    				public void targetStarted(BuildEvent arg0) {
    				}
    				public void taskFinished(BuildEvent arg0) {
    					
    				}
    				public void taskStarted(BuildEvent arg0) {
    					
    				}
    			};
    		callee.getProject().addBuildListener(listener);
    	}
    	try {
    	for(int i=0; i<filesets.size(); i++){
    		FileSet fs = (FileSet)filesets.get(i);
    		DirectoryScanner ds = fs.getDirectoryScanner(project);
    		fs.getDir(project);
    		String[] srcFiles = ds.getIncludedFiles();

    		for(int j=0; j<srcFiles.length; j++){
    			String file = srcFiles[j]; 

    			Property prop = callee.createProperty();  
    			prop.setName(propertyName);
    			prop.setValue(file);
    			// Static properties are added again on every iteration, next to the value
    			// property.
    			Iterator k=staticProps.iterator();
    			while(k.hasNext())
    			{
    				StaticProperty sp = (StaticProperty)k.next();
    				Property sprop = callee.createProperty();
    				sprop.setName(sp.getName());
    				sprop.setValue(sp.getValue());
    			}
    			
    			callee.execute();
    		}
    	}
    	for (int i=0;i<dirsets.size();i++){	
    		DirSet dirSet = (DirSet)dirsets.get(i);
    		DirectoryScanner ds = dirSet.getDirectoryScanner(getProject());
    		String[] srcDirs = ds.getIncludedDirectories();

    		for(int j=0; j<srcDirs.length; j++){
    			String dir = srcDirs[j]; 

    			Property prop = callee.createProperty();  
    			prop.setName(propertyName);
    			prop.setValue(dir);
    			Iterator k=staticProps.iterator();
    			while(k.hasNext())
    			{
    				StaticProperty sp = (StaticProperty)k.next();
    				Property sprop = callee.createProperty();
    				sprop.setName(sp.getName());
    				sprop.setValue(sp.getValue());
    			}
    			callee.execute();
    		}
    	}
    	} finally {
    		if(listener != null){
    			callee.getProject().removeBuildListener(listener);
    		}
    	}
    	if(returnProperty != null && returnProperty.length() > 0 && returnPropValue != null && returnPropValue.length() > 0){
    		getProject().setProperty(returnProperty, returnPropValue);
    	}
    }

    public void setPropertyName(String propName){
        propertyName = propName;
    }

    public void setTargetName(String targetName){
        this.targetName = targetName;
    }

    /**
     * Filled by nested fileset, dirset and property elements, in the order they appear.
     */
    List filesets = new ArrayList();
    public void addFileset(FileSet set) { filesets.add(set); }

    List dirsets = new ArrayList();
    public void addDirset(DirSet set) { dirsets.add(set); }
    
    List staticProps = new ArrayList();
    public void addProperty(StaticProperty prop){
    	staticProps.add(prop);
    }

    // propagates a property value set by the called target back to this project.
    public void setReturnProperty(String returnProperty){
    	this.returnProperty = returnProperty;
    }
    
    public void setReturnPropValue(String returnPropValue){
    	this.returnPropValue = returnPropValue;
    }
}
