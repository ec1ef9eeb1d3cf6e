package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ant.TestingContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * The install task is used to create, update or delete entity instances in the
 * database based on an XML file content. Each child element of the root element
 * of the file describes one record of the entity.
 * 
 * To install the Agent entity, using AgentDef.xml as XML initialization file
 * the install task can be called the following way:
 * 
 * <pre>
 *     &lt;install entity=&quot;Agent&quot; file=&quot;AgentDef.xml&quot;/&gt;
 * </pre>
 * 
 * This task can be used to edit existing records as well. A record found by its
 * key is updated per initialization file content; otherwise a new record is
 * created.
 * 
 * 
 */
public class Install extends Task {

    /**
     * The delete flag indicates if the records found for the XML elements
     * should be deleted instead of installed.
     */
    private boolean delete = false;   
    
    /**
     * The failonerror flag indicates if an exception (typically IntegrityViolation 
     * caused by existing entity) should break the execution of the install task.
     */
    private boolean failonerror = false;    
        
    /**
     * Entity name to be initialized.
     */
    private String entity;
    
    /**
     * XML File used to load data into the entity.
     */
    private File file;
                  
    public void setFailonerror(boolean b) {
        failonerror = b;    
    }    
    
    public void setDelete(boolean b) {
        delete = b;    
    }    
    
    public void setEntity(String s) {
        entity = s;    
    }

    public void setFile(File f) {
        file = f;    
    }




    /**
     * The keyGen attribute indicates whether sequence generated key (true)
     * or natural key (false) is present in the given XML. Default value of
     * the keyGen is true.
     */
    private boolean keyGen=true;    

    public void setKeygen(boolean b) {
        keyGen = b;    
    }
    /**
    * The loadVersionProps attribute indicates whether pipeline.version is
    * loaded from the version.properties file. Default value is true.
    */
   private boolean loadVersionProps=true;    

   public void setLoadVersionProps(boolean b) {
	   loadVersionProps = b;    
   }
   
   /**
    * Loaded from version.properties on each installFile call while loadVersionProps is true.
    */
   Properties properties = new Properties();
   
   /**
    * Static, so the value persists across task instances. With loadVersionProps false, or no
    * pipeline.version loaded, the value from an earlier call, or " ", is used.
    */
   private static String pipeline_version = " ";
   
    /**
     * Constructor for the Install Ant task.
     */
    public Install() { }

    private static final String dbpackage = "com.pelmevel.shared.dbclasses";
        

    /**
     * Calls the static newInstance on the Base class and returns the runtime class of the result.
     * Methods are then looked up on that concrete class.
     */
    private Class getEntityClass (Class aEntityBase) throws Exception {        
        Method newInstance = aEntityBase.getMethod("newInstance");
        Object o = newInstance.invoke(aEntityBase);
        return o.getClass();                
    }
    
    
    /**
     * Create entity based on the XML file provided. Attributes specify the 
     * entity name and the XML file.
     */
    public void execute() throws BuildException {
        // Every failure, including a missing attribute, is rewrapped as a BuildException at the
        // task location.
        try {
            String msg = "Installing ";
            if (delete) {
                msg ="Deleting ";
            }            
            if (entity == null) {
                throw new BuildException("entity attribute missing in element", getLocation());                
            }            
            if (file == null) {
                throw new BuildException("file attribute missing in element", getLocation());                
            }            
                         
            log(msg + entity + " based on " + file.getAbsolutePath(), Project.MSG_VERBOSE);
            YFCDocument inDoc = YFCDocument.getDocumentForXMLFile(file.getAbsolutePath());
            
            final TestingContext testingContext = TestingContext.getInstance("system", entity);
            YFSContext oEnv = testingContext.getYCPContext();

            // Commits after each successful record, so a later failing record does not undo
            // earlier ones.
            installFile(oEnv, inDoc, new Runnable() {
		public void run() {
		    try {
			testingContext.commit();
		    } catch (SQLException e) {
			throw new YFCException(e);
		    }
		}
	    });
        } catch (Exception e) {
            YFCException yfce = new YFCException(e);
            throw new BuildException(yfce.getMessage(), yfce, getLocation());            
        }                 
    }   
    
    public void installFile(YFSContext oEnv, YFCDocument inDoc, Runnable postRecordCallback) throws Exception {
    
            // Class names derive from the entity: "Agent" resolves to
            // com.pelmevel.shared.dbclasses.AgentDBHome and AgentBase.
            Class aDBHome = Class.forName(dbpackage + "." + entity +"DBHome" );                        
            Class aEntityBase = Class.forName(dbpackage + "." + entity +"Base" );
                        
            Class aEntity = getEntityClass(aEntityBase);                

            log ("Using DB connection: " + oEnv.getConnection(), Project.MSG_VERBOSE);
               
            Method readXMLMethod = aEntity.getMethod("readXML", new Class[]{YFCElement.class});
            
            Method insert = null;
            log ("KeyGen:"+keyGen, Project.MSG_VERBOSE);
            // The chosen method is used both for updating found records and for inserting new
            // ones.
            if (keyGen){
            	insert= aEntity.getMethod("updateRecursive",new Class[]{} );
            }else{
            	insert= aEntity.getMethod("insertNoKeyGen",new Class[]{} );
            }
            Method deleteRecursive = aEntity.getMethod("deleteRecursive");
            
            Method selectWithKeyMethod = aDBHome.getMethod("selectWithKey", new Class[]{YFCDBContext.class, YFCElement.class});                        
            Method getInstance = aDBHome.getMethod("getInstance");
            YFCEntityDBHome oEntityDBHome = (YFCEntityDBHome) getInstance.invoke(aDBHome);
            
            YFCElement inRoot = inDoc.getDocumentElement();
                        
                        // A missing or unreadable properties file is only logged; processing
                        // continues.
                        if (loadVersionProps) {
                        	try {
                           		FileInputStream in = new FileInputStream("version.properties");
                           		try {
                           			properties.load(in);
                           		} finally {
                           			in.close();
                           		}
                           	} catch (IOException e) {
                        		log("Failed to load file : version.properties");
                        	}
                           pipeline_version = properties.getProperty("pipeline.version", pipeline_version);
                        }
            
            // The pattern matches the literal text "{pipeline.version}" (the unescaped dot matches
            // any character). "P_{pipeline.version}" with version "9" becomes "P_9". replaceAll
            // treats $ and \ in the value as special.
            setPipelineAttribute(inRoot, "\\{pipeline.version}", pipeline_version) ;
                   
            // Each child of the root element is one record.
            Iterator i = inRoot.getChildren();            
            while(i.hasNext()) {
                YFCElement e = (YFCElement) i.next();                
                try {                    
                    // Lookup by the key in the element. A found record is deleted or updated. A
                    // missing record is created, or skipped when deleting.
                    YFCEntity oEntity = (YFCEntity) selectWithKeyMethod.invoke(oEntityDBHome, new Object[] { oEnv, e});
                    if (oEntity != null) {
                        // entity was found, need to update or delete it
                        if (delete) {                            
                            deleteRecursive.invoke(oEntity, new Object[] {});
                        } else {
                            readXMLMethod.invoke(oEntity, new Object[] {e});                    
                            insert.invoke(oEntity, new Object[] {});
                        }
                    } else {
			if (!delete) {
			    Method newInstance = aEntity.getMethod("newInstance");
			    oEntity = (YFCEntity) newInstance.invoke(aEntity,new Object[]{});  
			    oEntity.setDBContext(oEnv);			
			    readXMLMethod.invoke(oEntity, new Object[] {e});                    
			    insert.invoke(oEntity, new Object[] {});   
                        }
                    }

		    // Runs only after the record succeeded; a failure skips it.
		    if (postRecordCallback != null)
			postRecordCallback.run();

                } catch(Exception ex) {

                    // With failonerror the first failure aborts the loop. Otherwise it is logged
                    // at INFO and the next record is processed.
                    if(failonerror) 
                        throw ex;
                       
                    log("Failed to insert into entity " + entity + "\n" + e.getString(), Project.MSG_INFO);                    

                }                
            }                  
    }
    
    
    /**
     * Only direct children and only their PipelineKey attribute are rewritten.
     */
    private void setPipelineAttribute(YFCElement inputElem, String attr, String value){	
		Iterator itr = inputElem.getChildren();	
		while(itr.hasNext()){
			YFCElement child = (YFCElement)itr.next();
			if(child.hasAttribute("PipelineKey")){			    
				String val = child.getAttribute("PipelineKey");
				if (val != null){
					String changed = val.replaceAll(attr, value);
					child.setAttribute("PipelineKey",changed);
				}
				
			}
		}  
    }
    
    
    /**
     * Without a project, as when installFile is called directly, INFO and more severe messages go
     * to standard output without a newline.
     */
    public void log(String msg, int msgLevel) {
        if (getProject() != null) {
            super.log(msg, msgLevel);    
        } else {
            if (msgLevel <= Project.MSG_INFO) {
                // print it
                System.out.print(msg);
            }
        }
    }        
}
