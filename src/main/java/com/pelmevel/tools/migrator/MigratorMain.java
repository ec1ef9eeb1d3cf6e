/*
 * Command-line driver that reads a task XML and runs its tree of tasks, loading the Migrator class
 * that each task names. performMigration parses the arguments, loads the shared variable
 * properties, builds a system context, optionally runs a validator, then calls migrate. migrate
 * may follow a TaskInfo reference to another file, counts pending tasks and recurses through
 * executeTask and actualExecuteTask. Each task runs in its own pushed partition with its
 * ConnectionInfo facts. callMigrator migrates or extracts, then appends errors, statistics and
 * restart information.
 */
package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.sys.admin.YCPLoggerImpl;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTColonySync;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 *
 * Runs the tasks of a task XML. Each task names a class that is loaded and whose 'migrate'
 * (or 'extract') method is invoked. The classes must implement the Migrator interface. If a class
 * name is not fully qualified, it is looked up in the package configured by yfs.migrator.package.
 *
 */

public class MigratorMain extends DefaultMigratorImpl
{
	private static YFCLogCategory cat = YFCLogCategory.instance(MigratorMain.class);
    
    /**
     * Number of pending tasks found by setTotalCount; used only in progress messages.
     */
    public int iCount = 0;
    /**
     * One-based number of the next task to run; callMigrator increments it, so after three tasks
     * it is 4 and migrate reports 3 of iCount.
     */
    public int iCurrentCnt = 1;
    /**
     * Set from -statFile; when null, dumpStats writes to the log directory plus the statistics
     * file property.
     */
    public static String sStatFile = null;
    /**
     * Classpath resource named by -variables, read into variableProperties.
     */
    public static String sVariablesFile = null;

    // Properties used by different tasks as well as multiple files and tasks.
    private static Properties variableProperties = new Properties();

    /**
     * Exits the JVM with status -1, so callers never continue past it.
     */
    private static void printUsage()
    {
        System.out.println("Usage java MigratorMain -xml \"xmlfilename\" [-extract] [-variables \"variables property file\"]");
        System.exit(-1);
    }

    private static void validationFailure()
    {
        cat.info("Pre Data Migration Validation Failed.");
        System.out.println("You cannot proceed with data migration. Please read upgrade documentation for pre-migration requirements.");
        System.exit(-1);
    }

    /**
     * The class needs a public no-argument constructor and must implement MigrationValidator;
     * otherwise the reflective creation or the cast throws and the run fails.
     */
    private static boolean doValidation(YFSContext oEnv, String sValidationClassName) throws Exception
    {
        cat.info("Executing Validator Class "+ sValidationClassName);
        Class c = Class.forName(sValidationClassName);
        cat.info("Class "+c);
        MigrationValidator m = (MigrationValidator) c.newInstance();
        cat.info("m is " + m);
        boolean bIsValid = m.doValidate(oEnv);
        cat.info("Validation Result : " + bIsValid);
        return bIsValid ;
    }

    /**
     * When true, callMigrator runs extract instead of migrate, completed tasks are counted again,
     * and children run even after their parent reports not done.
     */
    private boolean bExtractionMode = false;

    public void setExtractionMode(boolean bMode)
    {
        bExtractionMode = bMode;
    }


    public static void performMigration(String[] sArgs) throws Exception
    {
        YFSSystem.getVersion();
        YFSSystem.initializeEntities();

        String sInputFile = null;
        YFCElement eTasks = null;

        try
        {
            // The first two arguments must be -xml and the file name; everything after them is
            // read as options.
            if (sArgs.length < 2 || !sArgs[0].equals("-xml"))
                printUsage();

            sInputFile = sArgs[1];
            // The prefix derived from the input path is later prepended to the InputFile and
            // VariableFile names read from the task XML.
            setDirectoryPrefix(getDirectoryPrefix(sInputFile));

            MigratorMain m = new MigratorMain();
            m.setRestartFile(m.getRestartFile(sInputFile));
            // openFile loads the restart file instead when one exists.
            eTasks = m.openFile(sInputFile);
            m.setTaskXML(eTasks);

            boolean bValidationNeeded   = false;
            boolean bEnableTrace        = false;
            String  sTraceLevel         = null;
            String  sValidationClassName = null;

            for(int i =2;i < sArgs.length;i++)
            {
                // An option that needs a value but is the last argument prints usage and exits;
                // because every argument is scanned, a value is also compared with the option
                // names.
                if (i+1 >= sArgs.length && (sArgs[i].equals("-validator") || sArgs[i].equals("-traceLevel")
                        || sArgs[i].equals("-statFile") || sArgs[i].equals("-variables")))
                    printUsage();
                if (sArgs[i].equals("-extract"))
                {
                    m.setExtractionMode(true);
                }
                if (sArgs[i].equals("-validator"))
                {
                    bValidationNeeded   = true;
                    sValidationClassName = sArgs[i+1];
                }
                if (sArgs[i].equals("-traceLevel"))
                {
                    bEnableTrace  = true;
                    sTraceLevel   = sArgs[i+1];
                }
                if (sArgs[i].equals("-statFile"))
                {
                    sStatFile = sArgs[i+1];
                }
                if (sArgs[i].equals("-variables"))
                {
                    sVariablesFile = sArgs[i+1];
                }
            }

            if (bEnableTrace){
                YCPLoggerImpl.getInstance().setTraceLevel("Migration","Migration", sTraceLevel);
                YFCLogRegistry.add("Migration","Migration");
            }

            // Load any variables
            loadVariableProperties();

            YFSContext oEnv = new YCPContext("SYSTEM", "SYSTEM");

            String sDate = System.getProperty("QATestCaseDate");
            if ( !YFCCommon.isVoid(sDate))
            {
                YTimestamp tmp = YTimestamp.newTimestamp(sDate);
                oEnv.setDBTime(tmp);
            }

            // The validator runs only with -validator, and a false result exits the JVM before any
            // task runs.
            if ( bValidationNeeded && !doValidation(oEnv, sValidationClassName) )
            {
                    validationFailure();
            }

            cat.info("Migrating with version: " + YFSSystem.getVersion());
            System.out.println("Performing migration tasks..This may take some time");
            // The parsed root is passed as restart info, so migrate sees either a TaskInfo
            // reference or the task tree itself.
            m.migrate(oEnv,eTasks);
            oEnv.close();
            YFCLogRegistry.remove("Migration","Migration");
        }
        catch(Exception ex)
        {
            // Any failure is wrapped, logged and rethrown, and cleanup still runs in the finally
            // block.
            YFCException yex=new YFCException(ex);
            cat.error(yex);
            throw yex;
        }
        finally
        {
            cleanup();
        }
    }
    

    public static void main(String[] sArgs) throws Exception{
    	long _startTime = 0;
    	long _endTime   = 0;
    	_startTime = System.currentTimeMillis();
    	
    	performMigration( sArgs);
    	
    	_endTime = System.currentTimeMillis();
    	
    	// Integer division reports whole seconds, so 125400 ms prints 125.
    	System.out.println("[TIMING] - MigratorMain completed: " + ( _endTime - _startTime ) / 1000 + " seconds.");
    }
    

    /**
     * Passes only when Migrator itself is among the directly declared interfaces of the class or
     * of one of its superclasses; a failure higher up the hierarchy is rethrown naming the
     * original class.
     */
    private void validate(Class c) throws Exception
    {
        Class cInterface[] = c.getInterfaces();
        for( int i = 0; i < cInterface.length; i++)
            if (cInterface[i] == Migrator.class)
                return;
        if (c.getSuperclass() != null)
        {
            try {
                validate(c.getSuperclass());
            }catch(Exception e)
            {
                throw new Exception("Class "+c.getName()+" does not implement Migrator");
            }
        }else{
            throw new Exception("Class "+c.getName()+" does not implement Migrator");
        }

    }

    public String getRestartFile(String sInputFile)
    {
        // For the input tasks.xml, the restart file is tasks.xml.restart.
        return sInputFile+".restart";
    }


    /**
     * Prefers the restart file from a previous run; parse errors from either file are wrapped in
     * YFCException.
     */
    private YFCElement openFile(String sInputFile)
    {
        String sRestartFile = getRestartFile(sInputFile);
        YFCElement eTasks = null;
        File f = new File(sRestartFile);
        if (f.exists())
        {
            cat.info("************************************************");
            cat.info("NOTE: Migrator found a restart file from a previous run. ");
            cat.info("Restart File is :"+sRestartFile);
            cat.info("Proceeding with this file as input.");
            cat.info("To start afresh, delete this file and rerun.");
            cat.info("************************************************");
            try {
                eTasks = YFCDocument.getDocumentForXMLFile(sRestartFile).getDocumentElement();
            }catch(Exception e)
            { throw new YFCException(e); }
        }else{
            try {
                eTasks = YFCDocument.getDocumentForXMLFile(sInputFile).getDocumentElement();
            }catch(Exception e)
            { throw new YFCException(e); }
        }
        return eTasks;
    }

    /**
     * A root named TaskInfo is a reference whose InputFile, relative to the directory prefix, is
     * loaded and run, and the reference is marked done only if the run succeeds. Any other root is
     * the task tree itself, whose optional TaskInfo child can name a variable file for this
     * instance.
     */
    public void migrate(YFSContext oEnv,YFCElement eRestartInfo) throws Exception
    {
        YFCElement eTasks = null;
        boolean bMigrationStatus = true;
        if (eRestartInfo.getNodeName().equals(RESTART_INFO))
        {
            String sInputFile = getDirectoryPrefix() +  eRestartInfo.getAttribute("InputFile");
            // A reference already marked done returns at once, with no counting, no statistics and
            // no commit.
            if (getMigrationStatus(eRestartInfo))
            {
                //the migration for this has been completed
                return;
            }else
            {
                eTasks = openFile(sInputFile);
                // The restart file and task XML switch to the referenced file, so nested migrators
                // write their restart data there.
                setRestartFile(getRestartFile(sInputFile));
                setTaskXML(eTasks);
            }
        }else{
            //inline...the eRestartInfo is the taskinfo itself.
            eTasks = eRestartInfo;
            
            //There could be a TaskInfo element with a VariableFile attribute inside eTasks.
            //If there's one, then we need to pull out the variableFile  
            YFCElement taskInfo = eTasks.getChildElement(RESTART_INFO);
            if (!YFCCommon.isVoid(taskInfo))
            {
	            String variableFile = taskInfo.getAttribute(VARIABLE_FILE);
	            setVariableProperties(this,variableFile);
            }
            
            
        }

		cat.beginTimer("Migration");
		String sIputFileName = eRestartInfo.getAttribute("InputFile");
		if(!YFCUtils.isVoid(sIputFileName))
		{
			cat.info("Migration started : " + eTasks.getAttribute("Description") + " [ " + sIputFileName + " ] ");
		}
        // Counts TaskInfo elements at any depth, not only the top-level tasks.
        iCount = setTotalCount(eTasks);
        cat.debug("Total Number of Migration Tasks : " + iCount);
		try
		{
			// On failure the context is rolled back and the original exception, not the wrapper,
			// is rethrown, so the completion mark and the commit are skipped.
			bMigrationStatus = executeTask(oEnv, eTasks);
		}
		catch(Exception e)
		{
			YFCException yex=new YFCException(e);
			cat.error(yex);
			bMigrationStatus = false;
			rollback(oEnv);
			throw e;
		}   
        if(!YFCUtils.isVoid(sIputFileName)) 
        {
			cat.info("Migration Completed : " + eTasks.getAttribute("Description") + " [ " + sIputFileName + " ] ");
			
        }
        cat.info("Migration Finished : " + (iCurrentCnt-1) + " of " + iCount + " tasks");
        cat.endTimer("Migration");

        // Only a TaskInfo reference root records completion here; inline trees rely on the
        // TaskInfo of each task.
        if(bMigrationStatus && eRestartInfo.getNodeName().equals(RESTART_INFO))
        {
			setMigrationStatus(true, eRestartInfo);
        }

        commit(oEnv);
    }

    /**
     * Tries the name as given, then with the configured package prepended, so Foo becomes the
     * package name plus .Foo; a failure of the second lookup propagates.
     */
    private Class getTaskClass(String className) throws Exception
    {
        try {
            return Class.forName(className);
        }catch(Exception ex) {
            // Class name is not fully qualified, look it up in the configured migrator package
            return Class.forName(getProperty(PROPERTY_MIGRATOR_CLASSES_PACKAGE_NAME)+"."+className);
        }
    }

    /**
     * Each task, including every nested child, pushes its own Migrator partition and turns on
     * unknown mappings; the finally block restores both, so nested calls unwind in reverse order
     * even when an exception is thrown.
     */
    private boolean executeTask(YFSContext oEnv, YFCElement eTask) throws Exception
    {
    	// Save the current setting.
    	boolean allowUnknownMappings = PLTColonySync.getInstance().getAllowUnknownMappings();
    	// The partition ID used for later popping.
    	String partitionId = oEnv.getPoolResolver().pushPartition("Migrator");
    	try
        {
    		// Always allow unknown mappings.
			PLTColonySync.getInstance().setAllowUnknownMappings(true);

			// Now add any facts specified for this task.
			YFCElement eConnInfo = eTask.getChildElement("ConnectionInfo");
			if (eConnInfo != null)
			{
				// Every attribute of ConnectionInfo becomes a fact on the pool resolver, name to
				// value.
				for(Map.Entry<String, String> entry : eConnInfo.getAttributes().entrySet())
				{
					oEnv.getPoolResolver().addFact(entry.getKey(), entry.getValue());
				}
			}
			return actualExecuteTask(oEnv, eTask);
        }
        finally {
        	// Restore the setting.
        	PLTColonySync.getInstance().setAllowUnknownMappings(allowUnknownMappings);
        	// Pop the partition that was pushed.
        	oEnv.getPoolResolver().popPartition(partitionId);
        }
    }

    private boolean actualExecuteTask(YFSContext oEnv, YFCElement eTask) throws Exception
    {
    	// The Class attribute is resolved and checked for Migrator before any instance is created.
    	Class c = getTaskClass(eTask.getAttribute("Class"));
        validate(c);

        String When = eTask.getAttribute("When");
        oEnv.setProgID(basename(c.getName()));

        boolean bMigrationStatus = true;
        // Every task must carry a TaskInfo child, since its VariableFile attribute is read without
        // a null check.
        YFCElement eRestartInfo = eTask.getChildElement(RESTART_INFO);
        // Combine the Properties for the Task Info with any that have already been loaded.
        Properties currProps = getTaskInfoVariableProperties();
        Properties taskInfoProps = loadTaskInfoVariableProperties(eRestartInfo.getAttribute(VARIABLE_FILE));
        // If the TaskInfo Properties are there, let them override any previous ones.
        if (taskInfoProps.size() > 0)
        {
            // Keys from the task's variable file replace keys of the same name in the object
            // returned by getTaskInfoVariableProperties, which is then handed to the task's
            // migrator.
            currProps.putAll(taskInfoProps);
        }
        // Nested MigratorMain tasks run in the same extraction mode.
        Migrator m = (Migrator) c.newInstance();
        if(m instanceof MigratorMain)
        {
        	MigratorMain main = (MigratorMain) m ;
        	main.setExtractionMode(bExtractionMode);
        }
        
        // Migrators built on DefaultMigratorImpl share this run's restart file and the whole task
        // document.
        if(m instanceof DefaultMigratorImpl)
        {        	
        	DefaultMigratorImpl impl = (DefaultMigratorImpl)m;
        	impl.setRestartFile(getRestartFile());     
        	impl.setTaskXML(eTask.getOwnerDocument().getDocumentElement());
        	impl.setTaskInfoVariableProperties(currProps);
        }

        // When=First runs the migrator before its children; When=AfterChildren skips the task and
        // all its children if it is already done, otherwise runs the migrator after them; any
        // other value runs only the children.
        if (When.equals(FIRST))
            bMigrationStatus = callMigrator(m, oEnv,eRestartInfo,eTask.getAttribute("Description"));
        else if ((When.equals(AFTER_CHILDREN)) && (true == m.getMigrationStatus(eRestartInfo)))
            return true;
        YFCElement eSubTasks = eTask.getChildElement(CHILD_TASKS);
        // Children run only when the parent has not reported not done, or always when extracting.
        if ((bMigrationStatus || bExtractionMode) && eSubTasks != null)
        {
            Iterator children = eSubTasks.getChildren();
            while(children.hasNext())
            {
                YFCElement childTask = (YFCElement) children.next();
                // Only elements named Task are run; other children are ignored.
                if (childTask.getTagName().equals(TASK))
                {
                    try {
                        // A child reporting not done marks this task not done, but its siblings
                        // still run; an exception stops the remaining siblings and propagates.
                        if (false == executeTask(oEnv, childTask))
                        {
                            bMigrationStatus = false;
                        }
                    } catch (Exception ex)
                    {
                        YFCException e = null;
                        if (ex instanceof YFCException) e = (YFCException) ex;
                        else e = new YFCException(ex);
                        cat.error(childTask.getAttribute("Description"));
                        cat.error(e);
                        bMigrationStatus = false;
                        
                        throw e;
                    }
                }
            }
        }
        
        // The AfterChildren migrator runs only when every child succeeded, or in extraction mode.
        if ((bMigrationStatus || bExtractionMode) && (When.equals(AFTER_CHILDREN)))
        	bMigrationStatus = callMigrator(m,oEnv,eRestartInfo,eTask.getAttribute("Description"));
        
        return bMigrationStatus;
    }




    /**
     * In migration mode a task already done is not run again, yet its errors and statistics are
     * still collected and restart info is written; in extraction mode extract always runs. The
     * status returned is read after the call.
     */
    public boolean callMigrator(Migrator m, YFSContext oEnv, YFCElement eRestartInfo, String sDesc) throws Exception
    {
        if (!bExtractionMode)
        {
            if (!m.getMigrationStatus(eRestartInfo))
            {
                cat.info("Task Name : " + sDesc);
                cat.debug("Executing Task " + iCurrentCnt++ + " of " + iCount);
				// The task's variable file is merged into the migrator's properties just before
				// migrate; the extract path has no such step.
				String variableFile = eRestartInfo.getAttribute(VARIABLE_FILE);
		        setVariableProperties(m,variableFile);
                m.migrate(oEnv,eRestartInfo);
            }
        }
        else
        {
            cat.info("Task Name : " + sDesc);
            cat.debug("Executing Task " + iCurrentCnt++ + " of " + iCount);
            m.extract(oEnv,eRestartInfo);
        }

        appendError(m.getErrors());
        dumpAllInfo(m.getStatistics(), sDesc);

        return m.getMigrationStatus(eRestartInfo);
    }

    private void dumpAllInfo(YFCDocument statsDoc, String sDesc) throws Exception
    {
        dumpStats(statsDoc, sDesc);
        dumpRestartInfo();
    }

    /**
     * Appends to the statistics file; any failure is logged and swallowed, so the migration
     * continues.
     */
    private void dumpStats(YFCDocument statsDoc, String sDesc)
    {
        YFCDocument docStatistics = statsDoc;
        try {
            PrintStream p = null;
            if (YFCCommon.isVoid(sStatFile))
                p = new PrintStream(new FileOutputStream(getLogDir() + getProperty(STATISTICS_FILE),true));
            else
            	p = new PrintStream(new FileOutputStream(sStatFile,true));
            YFCElement stats = docStatistics.getDocumentElement();
            if ( stats != null )
            {
                // Each statistics document is stamped with the end time and task name, then
                // serialized with indenting and without an XML declaration.
                stats.setAttribute("Ended", Calendar.getInstance().getTime().toString());
                stats.setAttribute("TaskName",sDesc);
                Document tmpDoc = docStatistics.getDocument();
                StringWriter swr = new StringWriter();
                OutputFormat format = new OutputFormat();
                format.setIndenting(true);
                format.setOmitXMLDeclaration(true);
                XMLSerializer serializer = new XMLSerializer(swr,format);
                serializer.serialize(tmpDoc);
                p.println(swr.toString());
            }
            p.close();
        }catch(Exception ex)
        {
            if (YFCLogManager.verboseEnabled)
                cat.verbose(docStatistics.getString());
            cat.error(ex);
        }
    }



    /**
     * A TaskInfo counts when it is not Completed, or always in extraction mode; three TaskInfo
     * elements with one Completed give 2 when migrating and 3 when extracting.
     */
    private int setTotalCount(YFCElement eTasks)
    {
        int iCnt= 0;
        YFCNodeList eList = eTasks.getElementsByTagName(RESTART_INFO);
        for(int i = 0; i < eList.getLength();++i)
        {
            YFCElement temp = (YFCElement) eList.item(i);
            if (!temp.getBooleanAttribute(COMPLETED))
            {
                iCnt++;
            }else if (bExtractionMode)
            {
                iCnt++;
            }
        }
        return iCnt;
    }
    
	/**
	 * Loads only while the shared set is empty and -variables was given; a name without a leading
	 * slash gets one so it resolves from the classpath root, so vars.properties becomes
	 * /vars.properties.
	 */
	private static void loadVariableProperties()
	{
	    if (variableProperties.isEmpty())
	    {
	        try
	        {
		        if (sVariablesFile != null)
		        {
		            InputStream in = null;
		            try
		            {
		            if (!sVariablesFile.startsWith("/"))
		            {
		                in = XMLMigrator.class.getResourceAsStream("/"+sVariablesFile);
		            }
		            else
		            {
		                in = XMLMigrator.class.getResourceAsStream(sVariablesFile);
		            }
		            variableProperties.load(in);
		            }
		            finally
		            {
		                if (in != null)
		                {
		                    in.close();
		                }
		            }
		        }
	        }
	        catch (IOException e)
	        {
	            throw new YFCException(e);
	        }
	    }
	}
	
	public static Properties getVariableProperties()
	{
	    // An empty result triggers another load attempt on every call.
	    if (variableProperties.isEmpty())
	    {
	        loadVariableProperties();
	    }
	    return variableProperties;
	}

	/**
	 * A void name yields an empty Properties; otherwise the name is prefixed with the directory
	 * prefix and read from the file system, with read or close errors wrapped in YFCException.
	 */
	private Properties loadTaskInfoVariableProperties(String variableFile)
	{
	    Properties taskInfoVariableProperties = new Properties();
	   
	    if (!YFCCommon.isStringVoid(variableFile))
	    {
	    	variableFile = getDirectoryPrefix()+variableFile;
	    }
	    if (!YFCCommon.isStringVoid(variableFile))
	    {
	        FileInputStream in = null;
	        try
	        {
	            in = new FileInputStream(variableFile);
	            taskInfoVariableProperties.load(in);
	        }
	        catch (IOException e)
	        {
	            throw new YFCException(e);
	        }
	        finally
	        {
	            if (in != null)
	            {
	                try
	                {
	                    in.close();
	                }
	                catch (IOException ex)
	                {
	                    throw new YFCException(ex);
	                }
	            }
	        }
	    }
	    return taskInfoVariableProperties;
	}

	/**
	 * Migrators that are not DefaultMigratorImpl are left untouched; for the others, entries from
	 * the file override existing keys and the merged set is stored back.
	 */
	private void setVariableProperties(Migrator m, String variableFile)
	{
		if(m instanceof DefaultMigratorImpl)
		{
			DefaultMigratorImpl impl = (DefaultMigratorImpl)m;
		    Properties props = loadTaskInfoVariableProperties(variableFile);
		    // Overwrite whatever is there
		    Properties currProps = impl.getTaskInfoVariableProperties();
		    if(props.size()>0)
		    {
		        currProps.putAll(props);
		    	
		    }
		    impl.setTaskInfoVariableProperties(currProps);
		}
	    

	}
}
