/*
 * Builds a list of database tables to truncate from an entity repository and an optional group-map
 * file, prints TRUNCATE statements, writes them to a SQL file, and can then run that file through
 * an Ant SQL task. main parses the options, loads the entity file set and repository into the
 * static fields efs and er, derives the ignore and custom table sets, and resolves the requested
 * groups into a sorted table set. The table-resolving methods and getCustomSet read er, so er must
 * be assigned first. A history table is added as the base name plus "_H" whenever its entity has
 * history, and hang-off tables can follow a selected parent table.
 */
package com.pelmevel.tools.install;

import com.pelmevel.tools.ant.taskdefs.YantraSQL;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.EntityRepositoryLoader;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;

public class TruncateScriptGenerator {

	
	/**
	 * Classpath resource paths: the datatypes and entities-list files are opened with
	 * getResourceAsStream, and the directory is handed to the entity loader.
	 */
	public static final String sEntitiesDirectory = "/database/entities";
	public static final String sEntitiesFile = "/database/entities.txt";
	public static final String sDatatypesFile = "/template/api/YFSDataTypes.xml";
	/**
	 * Written under the DIR option; an existing file of this name is deleted and replaced on each
	 * run.
	 */
	public static final String sTruncateOutFile = "TruncateTransactionTables.sql";
	
	/**
	 * Default group: every transaction entity without a superclass that is not in the ignore set,
	 * plus its history and hang-off tables.
	 */
	public static final String KEY_ALL_TRANSACTION_TABLES="ALL.TABLES.TRAN";
	/**
	 * Same selection as the default group, but limited to tables in the custom set.
	 */
	public static final String KEY_EXTN_TRANSACTION_TABLES="EXTN.TABLES.TRAN";
	public static final String KEY_ALL_TRANSACTION_TABLES_IGNORE="IGNORE.TABLES.TRAN";
	
	/**
	 * Fallback ignore list, used only when the group map yields no IGNORE.TABLES entries; map
	 * entries replace this list rather than extend it.
	 */
	public static final String[] IGNORE_LIST = new String[] {
		"PLT_ACCESS_TOKEN", "PLT_FILE_ATTACHMENT","PLT_FILE_DATA","PLT_PWD_HIST","PLT_PWD_REQ","PLT_USER_LOGIN_FAIL","PWD_HISTORY", "SI_VERSION",
		"YFS_AUDIT_HEADER", "YFS_AUDIT","YFS_CUSTOMER_ASSIGNMENT_LOOKUP","YFS_ENTITY_ADDRESS","YFS_HEARTBEAT","YFS_INDEX_STATUS",
		"YFS_INDEX_SYNC","YFS_OBJECT_LOCK","YFS_PERSON_INFO","YFS_SAVED_SEARCH","YFS_TRACE_COMPONENT","YFS_TRAN_LOCN_ATTRS","YFS_UPLOAD_JOB_RECORD",
		"YFS_UPLOAD_JOB","YFS_USER_ACT_AUDIT","YFS_USER_ACTIVITY"
	};
	
	
	/**
	 * Options read: MODE (default GENERATE, and GEN_EXEC also executes), DIR (default
	 * java.io.tmpdir), DBTYPE (upper-cased, default DB2), GROUP (may be comma-separated) and
	 * GROUPMAP (path of a key=value file).
	 */
	public static void main(String args[]) throws Exception{
		
        ArgumentParser parser = new ArgumentParser(args);
		Map oProperties = parser.getOptions();

        String sMode="GENERATE";
        if(!YFCCommon.isVoid(oProperties.get("MODE"))) {
        	sMode = (String) oProperties.get("MODE");
        }
        
        String sDir=(String) oProperties.get("DIR");
        if(YFCCommon.isVoid(sDir))
        	sDir =  System.getProperty("java.io.tmpdir");
        
        String sDBType="DB2";
        if(!YFCCommon.isVoid(oProperties.get("DBTYPE"))) {
        	sDBType = ((String) oProperties.get("DBTYPE")).toUpperCase();
        }

        String sGroup=KEY_ALL_TRANSACTION_TABLES;
        if(!YFCCommon.isVoid(oProperties.get("GROUP"))) {
            sGroup = (String) oProperties.get("GROUP");
        }
       
        HashMap<String,String> oGroupMap = null;
        if(!YFCCommon.isVoid(oProperties.get("GROUPMAP"))) {
        	String sGroupMap = (String) oProperties.get("GROUPMAP");
        	oGroupMap = processGroupMapFile(sGroupMap);
        }
        
        // Order matters: er must be set before getCustomSet and getTableSet, because both read it.
        efs = getEntityFileSet();
        er = getEntityRepo(efs);
        Set<String> ignoreSet = getIgnoreSet(oGroupMap);
        Set<String> customSet = getCustomSet();
        
        // Any invalid group throws here, before anything is printed or written.
        Set<String> tableSet = getTableSet(oGroupMap, ignoreSet, customSet, sGroup);
        
        // With an empty selection the method returns before any output file is created or deleted.
        if(tableSet.size()==0) {
        	System.out.println("No table available for truncate.");
        	return;
        }

        System.out.println("Truncate SQLs to be run...\n");
        writeTruncateSqlToOutputStream(tableSet, System.out, sDBType);
        
        File file = generateTruncateFile(sDir, sDBType, tableSet);
        System.out.println("\n"+tableSet.size()+" sqls written to file "+file.getAbsolutePath() +"\n");
        
        
        // The mode check is case-sensitive; any value other than "GEN_EXEC" only generates.
        if("GEN_EXEC".equals(sMode)) {
        	executeTruncateFile(file);
        } else {
        	System.out.println("Non-execute mode run finished. To execute the truncate statements, run in generate and execute mode.");
        }
    }
	
	/**
	 * Paths beginning with "/resources" are read from the classpath; any other path is read from
	 * the filesystem and must exist, or an Exception names the missing file.
	 */
	public static HashMap<String, String> processGroupMapFile(String sGroupMapFile) throws Exception {
		HashMap<String, String> oMap = new HashMap<String,String>();
		
		if(!sGroupMapFile.startsWith("/resources")) {
			File fGroupMapFile = new File(sGroupMapFile);
			if(!fGroupMapFile.exists()) {
				throw new Exception("Group map file not found - "+sGroupMapFile);
			}
			
			try(BufferedReader mapIn = new BufferedReader(new InputStreamReader(new FileInputStream(fGroupMapFile)));) {
				loadGroupMap(mapIn, oMap);
			} catch (FileNotFoundException ex) {
				throw ex;
			} catch(IOException ex) {
				throw ex;
			} 
		} else {
			try(BufferedReader mapIn = new BufferedReader(new InputStreamReader(TruncateScriptGenerator.class.getResourceAsStream(sGroupMapFile)));) {
				loadGroupMap(mapIn, oMap);
			} catch(IOException ex) {
				throw ex;
			}			
		}
		
		return oMap;
	}

	/**
	 * Reads a properties-like format: blank lines, lines without '=', and lines whose trimmed text
	 * starts with '#' are skipped. The split is at the first '=', so values may contain '='. A
	 * repeated key keeps its last value. Example: "GROUP.ORDERS = YFS_ORDER_HEADER,YFS_ORDER_LINE"
	 * stores key "GROUP.ORDERS" with value "YFS_ORDER_HEADER,YFS_ORDER_LINE".
	 */
	public static void loadGroupMap(BufferedReader mapIn, HashMap<String, String> oMap)
			throws IOException {
		String line="";
		while((line = mapIn.readLine()) != null) {
			if(YFCCommon.isVoid(line)) 
				continue;
			
			if(line.indexOf("=")==-1 || line.trim().startsWith("#"))
				continue;
			
			String key = line.substring(0, line.indexOf("=")).trim();
			if(YFCCommon.isVoid(key))
				continue;
			
			String value = line.substring(line.indexOf("=")+1).trim();
			
			oMap.put(key, value);
		}		
	}


	/**
	 * Merges the comma-separated values of every key starting with "IGNORE.TABLES". Entries are
	 * not trimmed, so "A, B" yields "A" and " B".
	 */
	public static Set<String> getIgnoreSet(HashMap<String, String> oGroupMap)  throws Exception{
		
		Set<String> ignoreSet = new HashSet<String>();
		
		if(!YFCCommon.isVoid(oGroupMap)) {
			Iterator<String> iter = oGroupMap.keySet().iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				if(key.startsWith("IGNORE.TABLES")) {
					ignoreSet.addAll(Arrays.asList(oGroupMap.get(key).split(",")));
				}
			}
		} 
		
		// Also reached when the map is null or has no IGNORE.TABLES keys.
		if(ignoreSet.size()==0) {
			ignoreSet.addAll(Arrays.asList(IGNORE_LIST));
		}
		
		return ignoreSet;
		
	}
	
	
	/**
	 * A TreeSet keeps the statements in alphabetical order and collapses tables named by more than
	 * one group. For example, "ALL.TABLES.TRAN, GROUP.X" is split and each part is trimmed before
	 * it is resolved.
	 */
	public static Set<String> getTableSet(HashMap<String, String> oGroupMap, Set<String> ignoreSet, Set<String> customSet, String sGroup) throws Exception {
		Set<String> tableSet = new TreeSet<String>();
		
		if(sGroup.indexOf(",")!=-1) {
			for(String group: sGroup.split(","))
				loadTableSet(tableSet, oGroupMap, ignoreSet, customSet, group.trim());
		} else {
			loadTableSet(tableSet, oGroupMap, ignoreSet, customSet, sGroup.trim());
		}
		
		return tableSet;
	}
	
	/**
	 * Dispatches on the form of one group name. TABLE. and GROUP. forms need a group map,
	 * EXTN.TABLE. needs the custom set, and any unrecognised form throws.
	 */
	public static void loadTableSet(Set<String> tableSet, HashMap<String, String> oGroupMap, Set<String> ignoreSet, Set<String> customSet, String sGroup) throws Exception {
		if(KEY_ALL_TRANSACTION_TABLES.equals(sGroup)) {
			loadEntitiesForEntityRepository(tableSet, ignoreSet, customSet);
			
		} else if(sGroup.startsWith("TABLE.")) {
			if(YFCCommon.isVoid(oGroupMap))
				throw new Exception("Groupmap not loaded. Groupmap file need to be passed.");
			
			// 6 is the length of "TABLE.", so "TABLE.yfs_order_header" resolves to
			// "YFS_ORDER_HEADER".
			String tableName = sGroup.substring(sGroup.indexOf("TABLE.")+6).toUpperCase().trim();
			Entity entity = er.getEntityFromTableName(tableName);
			if(YFCCommon.isVoid(entity)) {
				throw new Exception("No entity found for table: " + tableName);
			} else {
				// The table must appear in the value of some key starting with "VALID.TABLES",
				// matched exactly and case-sensitively. The ignore set is not consulted on this
				// path.
				boolean found = false;
				Iterator<String> iter = oGroupMap.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					if(key.startsWith("VALID.TABLES")) {
						List<String> validTables = Arrays.asList(oGroupMap.get(key).split(","));
						if(validTables.contains(tableName)) {
							found = true;
							tableSet.add(tableName);
							if(entity.isHasHistory())
								tableSet.add(tableName+"_H");
							break;
						}
					}
					
				}
				if(!found) {
					throw new Exception("Table not valid for truncate: " + tableName);
				}				
			}
		} else if(sGroup.startsWith("GROUP.")) {
			if(YFCCommon.isVoid(oGroupMap))
				throw new Exception("Groupmap not loaded. Groupmap file need to be passed.");
			boolean found = false;
			Iterator<String> iter = oGroupMap.keySet().iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				if(sGroup.equals(key)) {
					found = true;
					tableSet.addAll(Arrays.asList(oGroupMap.get(key).split(",")));
					break;
				}
			}	
			if(!found) {
				throw new Exception("Group not valid for truncate: " + sGroup);
			}
		} else if(KEY_EXTN_TRANSACTION_TABLES.equals(sGroup)) {
			loadEntitiesForEntityRepository(tableSet, ignoreSet, customSet, true);
		} else if(sGroup.startsWith("EXTN.TABLE.")) {
			// 11 is the length of "EXTN.TABLE.". A history table cannot be chosen alone; it comes
			// in only with its base table.
			String tableName = sGroup.substring(sGroup.indexOf("EXTN.TABLE.")+11).toUpperCase().trim();
			if(tableName.endsWith("_H"))
				throw new Exception("Cannot truncate only history table.");
			if(!customSet.contains(tableName)) {
				throw new Exception("Table doesnot exist or is not an extended entity: " + tableName);
			} else {
				Entity entity = er.getEntityFromTableName(tableName);
				YFCElement elem = entity.getEntityElement();
				// An entity the repository reports as TRANSACTION, but whose XML element declares
				// a different EntityType, is rejected. This matches the override applied in
				// loadEntitiesForEntityRepository.
				if("TRANSACTION".equals(entity.getEntityType())) {
					if(!YFCCommon.isStringVoid(elem.getAttribute("EntityType")) && !"TRANSACTION".equals(elem.getAttribute("EntityType"))) {
						throw new Exception("Table not valid for truncate: " + tableName);
					}
				}
				// The table must also be a transaction entity without a superclass and must not be
				// in the ignore set.
				if(YFCCommon.isVoid(entity) || !"TRANSACTION".equals(entity.getEntityType()) || !YFCCommon.isVoid(entity.getSuperclass()) || ignoreSet.contains(tableName)) {
					throw new Exception("Table not valid for truncate: " + tableName);
				} else {
					tableSet.add(tableName);
					if(entity.isHasHistory())
						tableSet.add(tableName+"_H");
				}
			}
		} else {
			throw new Exception("Group not valid for truncate: " + sGroup);
		}		
	}
	
	public static void loadEntitiesForEntityRepository(Set<String> tableSet, Set<String> ignoreSet, Set<String> customSet) throws Exception {
		loadEntitiesForEntityRepository(tableSet, ignoreSet, customSet, false);
	}
	
	/**
	 * Two passes over er. The first selects transaction entities without a superclass that are not
	 * ignored, plus their history tables. The second adds hang-off tables whose hang-off
	 * relationship names a parent already selected. The ignore set is not checked in the second
	 * pass, and a hang-off whose parent is itself a hang-off is picked up only if that parent was
	 * added earlier in the same pass. With onlyExtn, both passes are limited to the custom set.
	 */
	public static void loadEntitiesForEntityRepository(Set<String> tableSet, Set<String> ignoreSet, Set<String> customSet, boolean onlyExtn) throws Exception {
	
		Iterator<String> iter = er.getEntityNames().iterator();
		while(iter.hasNext()) {
			String entityName = iter.next();
			Entity entity = er.getEntity(entityName);
			String table = entity.getTableName();
			if(onlyExtn && !customSet.contains(table))
				continue;
			
			YFCElement elem = entity.getEntityElement();
			if(customSet.contains(table) && "TRANSACTION".equals(entity.getEntityType()) && !YFCCommon.isStringVoid(elem.getAttribute("EntityType")) && !"TRANSACTION".equals(elem.getAttribute("EntityType"))) {
				System.out.println("Ignoring non-transaction custom table: "+table);
				// This changes the entity held in the shared er, so later calls during the same
				// run see the declared type instead of TRANSACTION.
				entity.setEntityType(elem.getAttribute("EntityType"));
			}
				
			if("TRANSACTION".equals(entity.getEntityType()) && YFCCommon.isVoid(entity.getSuperclass())) {
				if(!ignoreSet.contains(table)) {
					tableSet.add(table);
					if(entity.isHasHistory()) {
						tableSet.add(table+"_H");
					}
				}
			}
		} 
		
		// second pass: add hang-off tables whose parent table was selected
		iter = er.getEntityNames().iterator();
		while(iter.hasNext()) {
			String entityName = iter.next();
			Entity entity = er.getEntity(entityName);
			String table = entity.getTableName();
			if((!onlyExtn || customSet.contains(table)) && !tableSet.contains(table)) {
				if(entity.isHangOff()) {
					Iterator<RelationShip> iter2 = entity.relationShipIterator();
					while(iter2.hasNext()) {
						RelationShip rel = iter2.next();
						String parentTable = rel.getParentTableName();
						if(rel.isHangOff() && !YFCCommon.isVoid(parentTable) && tableSet.contains(parentTable)) {
							tableSet.add(table);
							if(entity.isHasHistory()) {
								tableSet.add(table+"_H");
							}
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Shared static state, null until main assigns it, and read by the table-resolving methods.
	 */
	public static EntityRepositoryLoader.EntityFileSet efs = null;
	public static EntityRepository er = null;
	
	/**
	 * The datatypes must be parsed into the YFCDataTypeRepository singleton before entities load.
	 * Each call parses them again and builds a new file set.
	 */
	public static EntityRepositoryLoader.EntityFileSet getEntityFileSet() throws Exception {
		try(InputStream inputStreamForDataTypes = TruncateScriptGenerator.class.getResourceAsStream(sDatatypesFile);) {
			YFCDocument dtDoc = YFCDocument.parse(inputStreamForDataTypes);
			YFCDataTypeRepository.getInstance().parse(dtDoc.getDocumentElement());

			EntityRepositoryLoader erl = new EntityRepositoryLoader();
			return erl.loadFromEntitiesTxt(sEntitiesDirectory);
		}
	}
	
	public static EntityRepository getEntityRepo(EntityRepositoryLoader.EntityFileSet efs) throws Exception {
		return EntityRepositoryLoader.getEntityRepository(efs,false);		
	}
	
	/**
	 * Loads a second file set with the "extensions" and "upgradeextensions" directories removed.
	 * Every entity in er that is missing from this reduced repository is treated as custom, and
	 * its table name is collected.
	 */
	public static Set<String> getCustomSet() throws Exception {
		// entities that disappear once the extension directories are removed are custom ones
		EntityRepositoryLoader.EntityFileSet customEfs = getEntityFileSet();
		customEfs.removeDir("extensions");
		customEfs.removeDir("upgradeextensions");
		EntityRepository customRepo =getEntityRepo(customEfs);
		Set<String> customSet = new TreeSet<String>();

		Iterator<String> iter = er.getEntityNames().iterator();
		while(iter.hasNext()) {
			String entityName = iter.next();
			if(YFCCommon.isVoid(customRepo.getEntity(entityName))) {
				Entity customEntity = er.getEntity(entityName);
				customSet.add(customEntity.getTableName());
			}
		}		
				
		return customSet;
	}
	
	
	
	/**
	 * Uses "IMMEDIATE" only for DB2, since main upper-cases DBTYPE; every other database type gets
	 * a plain TRUNCATE TABLE statement.
	 */
	public static void writeTruncateSqlToOutputStream(Set<String> tableSet, PrintStream printStream,String sDBType) {
		Iterator<String> iter = tableSet.iterator();
		while(iter.hasNext()) {
			String table = iter.next();
			if("DB2".equals(sDBType)) {
				printStream.println("TRUNCATE TABLE "+table+" IMMEDIATE;");
			} else {
				printStream.println("TRUNCATE TABLE "+table+";");				
			}
		}		
	}
	
	/**
	 * Deletes any earlier file first, then checks afterwards that the file exists before returning
	 * it.
	 */
	public static File generateTruncateFile(String sDir, String sDBType, Set<String> tableSet) throws Exception{
		File file = new File(sDir, sTruncateOutFile);
		if(file.exists()) {
			file.delete();
		} 
		
		try(FileOutputStream outStream = new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outStream);) {
			writeTruncateSqlToOutputStream(tableSet, printStream, sDBType);
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		}
		if(!file.exists()) {
			throw new Exception("File not generated - "+sTruncateOutFile);
		}		
		return file;
	}
	
	/**
	 * Runs the file through the YantraSQL Ant task inside a standalone Project whose logger prints
	 * to System.out. SQL errors are collected in the "TruncateError" property, and any non-empty
	 * value becomes an Exception after the task finishes.
	 */
	public static void executeTruncateFile(File file) throws Exception {

		YantraSQL exec = new YantraSQL();
		exec.setTaskName("TruncateTables");
		exec.setSrc(file);
		exec.setPrint(true);
		exec.setShowtrailers(false);

		Project pr = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setMessageOutputLevel(Project.MSG_INFO);
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.out);
		pr.addBuildListener(logger);

		exec.setProject(pr);
		exec.setErrorProperty("TruncateError");
		exec.execute();

		String error = pr.getProperty("TruncateError");
		if (!YFCCommon.isVoid(error)) {
			throw new Exception("One or more errors present while running truncate SQLs - " + error);
		}		
	}
	
	
	/**
	 * Reads the entity XML files listed in entities.txt directly instead of going through the
	 * repository. Any exception is printed and swallowed, so tableSet may be left partly filled.
	 */
	public static void loadEntitiesForEntityXMLs(Set<String> tableSet, Set<String> ignoreSet) {
		BufferedReader reader = null;
		try {
			InputStream inputStream = TruncateScriptGenerator.class.getResourceAsStream(sEntitiesFile);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			List<YFCElement> yfcElementsOfHangOfTables = new ArrayList<>();
			while ((line = reader.readLine()) != null) {
				// Only lines ending in ".xml" or ".XML" are treated as entity files; all other
				// lines are skipped.
				if(null!=line && (line.endsWith(".xml") || line.endsWith(".XML"))) {
					InputStream inputStreamForEntity = TruncateScriptGenerator.class.getResourceAsStream(sEntitiesDirectory +"/"+ line);
					YFCDocument doc = YFCDocument.parse(inputStreamForEntity);				
					YFCNodeList nList = doc.getElementsByTagName("Entity");
					for (int i = 0; i < nList.getLength(); i++) {
						YFCElement temp = (YFCElement) nList.item(i);
						// Entities with a superclass are skipped before the type check, so they
						// are never added, not even as hang-offs.
						if(!YFCCommon.isVoid(temp.getAttribute("Superclass"))) {
							continue;
						}
						if(temp.hasAttribute("EntityType") && "TRANSACTION".equals(temp.getAttribute("EntityType"))) {
							if(!ignoreSet.contains(temp.getAttribute("TableName"))) {
								tableSet.add(temp.getAttribute("TableName"));
								if("Y".equals(temp.getAttribute("HasHistory"))) {
									tableSet.add(temp.getAttribute("TableName")+"_H");
								}							
							}
						} else {
							// Only non-transaction entities are collected as hang-off candidates.
							if (isHangOffTable(temp)) {
								yfcElementsOfHangOfTables.add(temp);
							}
						}						
					}
				}
			}
			
			// Hang-off tables are resolved only after every file has been read, so a parent
			// defined in a later file still counts. History tables are not added for them.
			if (yfcElementsOfHangOfTables != null) {
				for (YFCElement yfcElement : yfcElementsOfHangOfTables) {
					String parentTableName=getParentTableNameOfHangOffTable(yfcElement);
					if(null!=parentTableName && tableSet.contains(parentTableName)) {
						tableSet.add(yfcElement.getAttribute("TableName"));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(reader != null)
					reader.close();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * True only when a Parent child element carries a non-empty ParentTableName attribute.
	 */
	public static boolean isHangOffTable(YFCElement yfcElement) {
		boolean hangOff=false;
		YFCElement childElement=yfcElement.getChildElement("Parent");
		if(null!=childElement && childElement.hasAttribute("ParentTableName") && null!=childElement.getAttribute("ParentTableName") && !childElement.getAttribute("ParentTableName").isEmpty()) {
			hangOff=true;
		}
		return hangOff;
	}
	/**
	 * Returns null when there is no Parent element or no ParentTableName attribute, and returns
	 * the attribute value unchecked otherwise, which may be empty.
	 */
	public static String getParentTableNameOfHangOffTable(YFCElement yfcElement) {
		String parentTableName=null;
		YFCElement childElement=yfcElement.getChildElement("Parent");
		if(null!=childElement && childElement.hasAttribute("ParentTableName")) {
			parentTableName= childElement.getAttribute("ParentTableName");
		}
		return parentTableName;
	}
}
