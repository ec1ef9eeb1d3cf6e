/*
 * Compares an old and a new directory of XML files through the inherited directory diff, then
 * writes migration task XML whose child tasks list the deleted, added and changed files' installer
 * Entity elements. The constructor reads the command-line options into a shared map, optionally
 * loads datatypes and an entity repository, and indexes every installer Entity element by its
 * XMLFile attribute, following TaskInfo InputFile references recursively. processFiles resolves
 * each diffed file to its installer element, reorders those elements by OneToMany relationships
 * from the repository, and imports them into an EntityList with delete, insert or change flags.
 * reconcile writes one combined migration file, or three separate files when the
 * DIFF_MIGRATION_OUTFILE option is present.
 */
package com.pelmevel.tools.devtools;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityGeneratorUtil;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.tools.yaxmldiff.XMLDirectoryDiff;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeManager;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FCReconciler extends XMLDirectoryDiff  {
    private Map options = new HashMap();

    /**
     * The entity repository is built only when both ED and DT are given; otherwise er stays null
     * and processFiles keeps elements unsorted. A failure while loading datatypes is only printed,
     * so the repository is still read afterwards.
     */
    public FCReconciler(String[] args) {
       ArgumentParser parser = new ArgumentParser(args);
       options = parser.getOptions();
       String oldDir = (String)options.get("OLD");
       String newDir = (String)options.get("NEW");
       String outDir = (String)options.get("OUT");
       String supFrmDelDir = (String)options.get("SD");
       String supFrmAddDir = (String)options.get("SA");
       String supFrmChanDir = (String)options.get("SC");
       String overFrmDelDir = (String)options.get("OD");
       String overFrmAddDir = (String)options.get("OA");
       String overFrmChanDir = (String)options.get("OC");
	   String entitydir = (String)options.get("ED");
	   String dataTypeFile = (String) options.get("DT");
	   if(entitydir != null && dataTypeFile != null) {
		   try {
			   EntityGeneratorUtil.loadDataTypes("File", dataTypeFile);
		   }
		   catch(Exception e) {
			   e.printStackTrace();
		   }
		   er = EntityGeneratorUtil.getEntityRepository("Dir", entitydir);
		   if(!er.validateRepository()) {
			   // A failed validation aborts construction; main catches the exception and prints
			   // usage.
			   throw new YFCException("Entity Repository Validation Failed. Check System errors for messages.");
		   }
	   }
       if (outDir==null) outDir = "FCMigrate"; // default. current-dir/FCMigrate

       // printUsage calls System.exit, so a missing OLD or NEW directory ends the process here and
       // the setters below are never reached.
       if (oldDir==null || newDir==null) {
          printUsage();
       }    
       setOldDir(oldDir);
       setNewDir(newDir);
       setOutDir(outDir);

       setSupFrmAddDir(supFrmAddDir);
       setSupFrmDelDir(supFrmDelDir);
       setSupFrmChanDir(supFrmChanDir);
       setOverFrmAddDir(overFrmAddDir);
       setOverFrmDelDir(overFrmDelDir);
       setOverFrmChanDir(overFrmChanDir);
       printStartMessage("Loading installer xml");
       loadInstallerXML();
       printComplete();
    }

     /**
      * Only the presence of the DIFF_MIGRATION_OUTFILE key matters; its value is never read.
      */
     public void reconcile() {
      if (options.containsKey("DIFF_MIGRATION_OUTFILE")) {
          reconcileIntoDiffFiles();
      } else {

        // Each entry is a path relative to _sOutDir; a void entry stands for the output root
        // itself, as the fullpath logic below shows.
        List outDirs = generatedifferences();

        String migration_file = null;
        if(options.containsKey("MIGRATION_OUTFILE_NAME")) {
         migration_file = (String) options.get("MIGRATION_OUTFILE_NAME");
        }
        // An empty name falls back to the default just like an absent one.
        if(migration_file==null || migration_file.length()==0) {
         migration_file = "fc_migrator.xml"; // default
        }
        printStartMessage("Generating Migration File " + migration_file + " in " + _outdir.getAbsolutePath());
        YFCDocument migrate = YFCDocument.createDocument("Task"); // <Task>
                YFCElement root = migrate.getDocumentElement();
                root.setAttribute("Class", "DoNothingMigrator");
                root.setAttribute("Description", "Factory Setup Migration(s)");
                root.setAttribute("When", "AfterChildren");

                // <TaskInfo>
                YFCElement eRestartInfo = root.createChild("TaskInfo");
                eRestartInfo.setAttribute("Completed", false);
                    YFCElement eChildTasks = root.createChild("ChildTasks");

                Iterator i = outDirs.iterator();
                while (i.hasNext()) {
                    String relpath = (String) i.next();
                    String fullpath = _sOutDir;
                    if(!YFCCommon.isVoid(relpath)) {
                      fullpath = fullpath + "/" + relpath;
                    }   

                    // For each directory the child tasks are appended in the order deletes,
                    // inserts, changes.
                    processFiles(relpath, new File(fullpath, _deleted.getName()), eChildTasks, true, false);
                    processFiles(relpath, new File(fullpath, _added.getName()), eChildTasks, false, false);
                    processFiles(relpath, new File(fullpath, _changed.getName()), eChildTasks, false, true);            
                }        
               newFile(_outdir, migration_file, migrate);    
               printComplete();
       }    
    }

    /**
     * Writes the same tasks as reconcile, but into three documents, one per kind of difference.
     */
    public void reconcileIntoDiffFiles() {

         List outDirs = generatedifferences();

        String migration_file = null, migration_file_add = null,
               migration_file_delete = null, migration_file_change = null;

        if(options.containsKey("MIGRATION_OUTFILE_NAME")) {
         migration_file = (String) options.get("MIGRATION_OUTFILE_NAME");
         // The suffix goes before the first dot: "migrate.xml" gives dot 7 and "migrate_add.xml";
         // "a.b.xml" gives "a_add.b.xml"; a name with no dot gets the suffix at the end, so "mig"
         // gives "mig_add".
         int dot = migration_file.indexOf(".");
         if (dot < 0) dot = migration_file.length();
         StringBuffer temp = new StringBuffer(migration_file);
         migration_file_add = temp.insert(dot, "_add").toString();

         temp = new StringBuffer(migration_file);
         migration_file_delete = temp.insert(dot, "_delete").toString();

         temp = new StringBuffer(migration_file);
         migration_file_change = temp.insert(dot, "_change").toString();

        }
        // An empty name leaves the suffixed names as "_add" and the like, which this block then
        // replaces with the defaults.
        if(migration_file==null || migration_file.length()==0) {
            migration_file_add = "fc_migrator_add.xml"; // default
            migration_file_delete = "fc_migrator_delete.xml";
            migration_file_change = "fc_migrator_change.xml";
        }

        // The three files are written in the order change, add, delete.
        callProcessFiles("change", migration_file_change, outDirs);
        callProcessFiles("add", migration_file_add, outDirs);
        callProcessFiles("delete", migration_file_delete, outDirs);
        printComplete();
    }

    /**
     * type is compared case-insensitively; a value other than add, change or delete still writes a
     * document with an empty ChildTasks element.
     */
    private void callProcessFiles(String type, String migration_file, List outDirs) {
        YFCDocument migrate = YFCDocument.createDocument("Task"); // <Task>
                YFCElement root = migrate.getDocumentElement();
                root.setAttribute("Class", "DoNothingMigrator");
                root.setAttribute("Description", "Factory Setup Migration(s)");
                root.setAttribute("When", "AfterChildren");

                // <TaskInfo>
                YFCElement eRestartInfo = root.createChild("TaskInfo");
                eRestartInfo.setAttribute("Completed", false);
                    YFCElement eChildTasks = root.createChild("ChildTasks");

                Iterator i = outDirs.iterator();
                while (i.hasNext()) {
                    String relpath = (String) i.next();
                    String fullpath = _sOutDir;
                    if(!YFCCommon.isVoid(relpath)) {
                      fullpath = fullpath + "/" + relpath;
                    }
                    if("add".equalsIgnoreCase(type)) {
                        processFiles(relpath, new File(fullpath, _added.getName()), eChildTasks, false, false);
                    }
                    if("change".equalsIgnoreCase(type)) {
                        processFiles(relpath, new File(fullpath, _changed.getName()), eChildTasks, false, true);
                    }
                    if("delete".equalsIgnoreCase(type)) {
                        processFiles(relpath, new File(fullpath, _deleted.getName()), eChildTasks, true, false);
                    }
                }

               newFile(_outdir, migration_file, migrate);
               printStartMessage("Generating Migration File " + migration_file + " in " + _outdir.getAbsolutePath());
    }


    /**
     * Cached installer document; loadInstallerXML returns early once it is set.
     */
    private YFCDocument installerXML = null;
    /**
     * Maps an XMLFile attribute value, exactly as written in the installer and possibly with '/'
     * separated directories, to its Entity element; a later duplicate key replaces the earlier
     * one.
     */
    private HashMap elemMap = new HashMap();
    /**
     * Parent directory of the installer file; every InputFile reference is resolved against it,
     * including references in nested files.
     */
    private String installDir = null;
    public static final String DEFAULT_OUT_DIR = "FCMigrate";

	private void loadInstallerXML() {
        if (installerXML != null) {
            return;
        }
        String installFile = (String) options.get("I");
        try {
            if (installFile == null) {
                throw new YFCException("Installer XML not specified");
            }
            installerXML = YFCDocument.getDocumentForXMLFile(installFile);
            File instFile = new File(installFile);
            // getAbsoluteFile makes sure a bare file name still has a parent directory.
            installDir = instFile.getAbsoluteFile().getParentFile().getPath();
            printComplete();
            printStartMessage("Processing xml [" + installFile + "]");
            parse();
        } catch (Exception e) {
            YFCException yfcex = new YFCException(e);
            yfcex.setAttribute("InstallerFile", installFile);
            throw yfcex;
        }
    }
	
    private void parse() {
        if (installerXML == null) {
            throw new RuntimeException("Installer xml not loaded.");
        }
        parseInstallDocument(installerXML);

    }
    
    /**
     * Entities of this document are indexed before its InputFile references are followed, so an
     * included file's entry replaces an earlier one with the same XMLFile.
     */
    private void parseInstallDocument(YFCDocument aDoc) {
        
        YFCNodeList nl = aDoc.getElementsByTagName("Entity");
        for (int i = 0; i < nl.getLength(); i++) {
            YFCElement entity = (YFCElement) nl.item(i);
            if (entity.hasAttribute("XMLFile")) {
                elemMap.put(entity.getAttribute("XMLFile"), entity);
            }
        }
        YFCNodeList taskInfos = aDoc.getElementsByTagName("TaskInfo");
        for (int j = 0; j < taskInfos.getLength(); j++) {
            YFCElement taskInfo = (YFCElement) taskInfos.item(j);
            if (taskInfo.hasAttribute("InputFile")) {
                parseInstallDocument(getInstallDocument(taskInfo.getAttribute("InputFile")));
            }
        }
    }

    private YFCDocument getInstallDocument(String fileName) {
        
        
        String installFile = installDir + File.separator + fileName;
        printComplete();
        printStartMessage("Processing xml [" + installFile + "]");
        return YFCDocument.getDocumentForXMLFile(installFile);
    }

    /**
     * Parses on demand when the map is still empty.
     */
    private YFCElement getInstallerElem(String fileName) {
        
        if(elemMap.size() == 0) {
            parse();
        }

        return (YFCElement) elemMap.get(fileName);
    
    }

    /**
     * delete selects the deleted directory, change selects the changed one, and both false selects
     * the added one; an empty directory adds no task.
     */
    private void processFiles(String relpath, File dir, YFCElement childTasks, boolean delete, boolean change) {
       File[] files = dir.listFiles();

       if (0 == files.length) return;

       // The task is created before any entity is known and is removed again at the end if its
       // EntityList stays empty.
       YFCElement root = childTasks.createChild("Task");
       root.setAttribute("Class", "XMLMigrator");
       String sRelativeDirName = null; 
       if(delete) {
          root.setAttribute("Description", "Deletes");
          sRelativeDirName = getDeletedDir(relpath);
       } else if (change){
          root.setAttribute("Description", "Changes");
          sRelativeDirName = getChangedDir(relpath);
       } else {
          root.setAttribute("Description", "Inserts");
          sRelativeDirName = getAddedDir(relpath);
       }
       root.setAttribute("When", "First");

       // <TaskInfo>
       YFCElement eRestartInfo = root.createChild("TaskInfo");
       eRestartInfo.setAttribute("Completed", false);
       eRestartInfo.setAttribute("yfs.migrator.xml.directory", sRelativeDirName);
       // Only change and delete tasks get SuppressOverridePKGen.
       if(change || delete) {
         eRestartInfo.setAttribute("SuppressOverridePKGen", true);
       }
       YFCElement eEntities = eRestartInfo.getChildElement("EntityList", true);
       List menulist = new ArrayList();
       HashMap<YFCElement, Entity> map = new HashMap<YFCElement, Entity>();
       for (int i = 0; i < files.length; i++) {
          YFCElement elem = null;
          // Root-level files are looked up by bare name, files in a subdirectory as relpath/name,
          // matching the form of the XMLFile keys in elemMap.
          if(YFCCommon.isVoid(relpath)) {
             elem = getInstallerElem(files[i].getName());
          }
          else {
             elem = getInstallerElem(relpath+"/"+files[i].getName());
          }
          if(elem != null) {            
            // Menu elements skip the sort and are appended after all other entities.
            if("YFS_Menu".equals(elem.getAttribute("Class"))) {
                menulist.add(elem);
                continue;
            }

            Entity e = null;

            // Lookup tries TableName, then the Class name, then the Class name after its first
            // underscore, so a Class of "A_B" is retried as "B".
            if(er != null) {
                String name = elem.getAttribute("TableName");
                e = er.getEntityFromTableName(name);

                if(e == null) {
                    name = elem.getAttribute("Class");
                    e = er.getEntity(name);
                }

                if(e == null && name != null && name.contains("_")) {
                    // Retry with the part of the name after the first underscore
                    e = er.getEntity(name.substring(name.indexOf("_")+1));
                }
            }
                // An element whose entity is not found, or that was read with no repository, maps
                // to null and is never moved by the sort.
                map.put(elem, e);
          }
          else {
             printMessage("Warning:", "Installer Element for "+files[i].getName()+" not found! -- Ignoring");
          }
       }

        List<YFCElement> initial = null;
        // The starting order is the HashMap key order, not the file listing order.
        List<YFCElement> list = new ArrayList<YFCElement>(map.keySet());

        int counter = 0;

        // Each pass sorts a fresh copy; passes stop when one changes nothing or after 10, which
        // bounds relationships that keep swapping the same elements back and forth.
        do
        {
            counter++;
            System.out.println("Entity Rearrangement: Iteration number "+counter);
            initial = list;
            list = new ArrayList<YFCElement>(initial);
            // Pairs are read from initial while the swaps happen in list, so one pass sees a
            // stable order.
            rearrangeListByHierarchy(map, initial, list, delete);

        }while(!areListsEqual(initial, list) && counter < 10);

        //Rearranged list is "list"
       Iterator i = list.iterator();
       while(i.hasNext()) {
          YFCElement elem = (YFCElement) i.next();
          addTomigratorXML(eEntities, elem, delete, change);
       }

       // Menu entities are added after all other entities
       for ( int menuIndex =0;menuIndex < menulist.size();menuIndex++ ){
               YFCElement elem = (YFCElement) menulist.get( menuIndex );
              addTomigratorXML(eEntities, elem, delete, change);
       }

       // Drop the task if no entity was added to it
       if(eEntities.getFirstChildElement() == null) {
         childTasks.removeChild(root);
       }
    }

    /**
     * Compares element by element with equals; lists of different sizes print a message and
     * compare unequal.
     */
    private boolean areListsEqual(List<YFCElement> list1, List<YFCElement> list2) {

        if(list1.size() == list2.size()) {
            for(int i = 0 ; i<list1.size() ; i++) {
                YFCElement elem1 = list1.get(i);
                YFCElement elem2 = list2.get(i);
                if(!elem1.equals(elem2)) {
                    return false;
                }
            }
        }
        else {
            System.out.println("Lists sent not equal!!!");
            return false;
        }

        return true;
    }

    /**
     * For each ordered pair where elem's entity has a OneToMany relationship whose foreign entity
     * is elem2's entity name, the two trade places in tosort. When not deleting, elem2 is moved
     * ahead: for [A,B] with A one-to-many to B, indexes 0 and 1 swap to give [B,A]. When deleting,
     * they swap only if elem2 comes first, so [B,A] becomes [A,B].
     */
    private void rearrangeListByHierarchy(HashMap<YFCElement, Entity> map, List<YFCElement> initial, List<YFCElement> tosort, boolean delete) {

        for(YFCElement elem : initial) {

            Entity e1 = map.get(elem);

            if(e1 == null) {
                continue;
            }

            for (YFCElement elem2 : initial) {
                if(elem.equals(elem2)) {
                    continue;
                }

                Entity e2 = map.get(elem2);
                if(e2 == null) {
                    continue;
                }

                String n2 = e2.getName();

                for(Iterator iter = e1.relationShipIterator();
                    iter.hasNext();) {
                    RelationShip rs = (RelationShip) iter.next();
                    String cardinality = rs.getCardinality();
                    String foreign = rs.getForeignEntity();
                    if("OneToMany".equals(cardinality) && n2.equals(foreign)) {
                        // Indexes are looked up again for each relationship because earlier swaps
                        // in this pass may have moved either element.
                        int iElem = tosort.indexOf(elem);
                        int iElem2 = tosort.indexOf(elem2);
                        if((!delete && iElem2 > iElem) || (delete && iElem2 < iElem)) {
                            tosort.set(iElem, elem2);
                            tosort.set(iElem2, elem);
                        }
                    }
                }
            }            
        }
        
    }

    private void addTomigratorXML(YFCElement eEntities, YFCElement inElm, boolean delete, boolean change) {
                    YFCElement elem = (YFCElement) eEntities.importNode(inElm);
            
                    // If XMLFile contains a slash, keep only the part after the last one
			    String XMLFile  =  elem.getAttribute("XMLFile",""); 

			    // "dir/sub/file.xml" becomes "file.xml"; a value ending in '/' is left as is
			    // because lastSlash equals length minus one.
			    int lastSlash = XMLFile.lastIndexOf ('/');

			   if ( lastSlash >= 0 && lastSlash < XMLFile.length () - 1) {

		    XMLFile  = XMLFile.substring ( lastSlash + 1 );
	     elem.setAttribute("XMLFile", XMLFile);
               	}    
	
		// TruncateTable is set to false in every case; deletes set DeleteEntity and drop
		// ResetEntityAttributes, and inserts and changes set ResetEntityAttributes.
		if(delete) {
			elem.setAttribute("TruncateTable", false);
			elem.setAttribute("DeleteEntity", true);
			if(elem.hasAttribute("ResetEntityAttributes"))
				elem.removeAttribute("ResetEntityAttributes");
		}
		else {
			elem.setAttribute("TruncateTable", false);
			elem.setAttribute("DeleteEntity", false);			
			elem.setAttribute("ResetEntityAttributes", true);
		}

                // For changes this overrides the insert flag, so only changed attributes are
                // reset.
                if(change) {
			elem.setAttribute("ResetEntityAttributes", false);
			elem.setAttribute("ResetChangedAttributes", true);
                }

		// ResetVoidAttributes from the installer element is removed for every kind of task.
		if(elem.hasAttribute("ResetVoidAttributes"))
			elem.removeAttribute("ResetVoidAttributes");


    }

    /**
     * Parses the DT datatypes file into YFCDataTypeRepository; on failure printUsage exits the
     * process, so the throw after it is never reached.
     */
    private void handleArguments(String[] args)  {
        String dataTypesFile = (String) options.get("DT");
		if (dataTypesFile != null)  {
            try  {
                YFCDataTypeRepository.getInstance().parse((new YFCDataTypeManager()).getDataTypeXML(dataTypesFile).getDocumentElement());
            }catch (Exception ex) {
                printUsage();
                throw new YFCException(ex);
            }
		}
    }

     /**
      * Construction, datatype loading and reconciliation run in that order; any exception prints
      * its trace and then usage, which exits with -1.
      */
     public static void main(String[] args) {
       FCReconciler reconciler = null;
       try  {
         reconciler = new FCReconciler(args);
         reconciler.handleArguments(args);
          reconciler.reconcile();
       }catch(Exception ex) {
          ex.printStackTrace();
          printUsage();
       }
    }

    /**
     * Ends with System.exit(-1), so no caller continues after this call.
     */
    private static void printUsage() {
        System.err.println("Usage: ");
        System.err.println("\tjava "+FCReconciler.class.getName()+
		" -OLD old-dir  -NEW new-dir  -OUT [output-dir] -DT datatypes.xml -I installer.xml");
        System.err.print("If output directory is not passed, "); 
        System.err.println("changes will be consolidated in ./FCMigrate");
        System.err.println("Note: This tool cannot produce recursive differences.");

        System.exit(-1);
     }

	/**
	 * Repository set only when both ED and DT are given; processFiles skips entity lookup and
	 * reordering while it is null.
	 */
	EntityRepository er = null;

}
