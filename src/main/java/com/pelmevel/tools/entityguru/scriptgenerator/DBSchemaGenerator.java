/*
 * Compares an old and a new entity repository and produces SQL scripts that move a database schema
 * from the old shape to the new one. generateAlterDBScripts reads options and system properties,
 * then opens output writers, either caller-supplied StringWriters or files in an output directory.
 * It then diffs sequence names (or sequence tables), valid tables and invalid tables through
 * checkChanges, which sends each name to a ChangeHandler's create, modify or drop. Handlers and
 * the abstract dialect methods append DDL to shared StringWriter buffers, and writeOutput finally
 * copies each buffer to its writer in a fixed order and closes the writers. The options map is
 * static, so every instance reads whichever map was set last.
 */
package com.pelmevel.tools.entityguru.scriptgenerator;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.Index;
import com.pelmevel.tools.entityguru.generator.Procedure;
import com.pelmevel.tools.entityguru.generator.Sequence;
import com.pelmevel.tools.entityguru.generator.TSIndex;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is the abstract superclass for the DBSchemaGenerator_??
 */
public abstract class DBSchemaGenerator extends YFCObject {
	/**
	 * Chooses the branch in generateAlterDBScripts: when true, sequences are diffed by name; when
	 * false, sequence tables are diffed instead.
	 */
	boolean _supportsSequences = true;
    static boolean _suppressIndexDrops = false;
    
    static
    {
    	// Read once at class load; Boolean.valueOf is true only for "true" in any case, so an
    	// unset property leaves the flag false.
    	String suppressIndexDrops = System.getProperty("SUPPRESS_INDEX_DROPS");
    	_suppressIndexDrops = Boolean.valueOf(suppressIndexDrops).booleanValue();
    }
	protected static String EOL = System.getProperty("line.separator"); 
    protected static String _sqlDelimiter = ";";
    static {
    	String overridedelim  = System.getProperty("sql.delimiter");
        if (overridedelim != null ) {
            _sqlDelimiter= overridedelim ;
        } else {
            if ( _sqlDelimiter ==null ) {        
               _sqlDelimiter =";";
            }
        }
        // The line separator is put in front of the delimiter, so each statement's terminator
        // lands on its own line; on a "\n" platform with no override the value becomes "\n;".
        _sqlDelimiter=EOL+_sqlDelimiter;
     }
	protected static Map options = new HashMap();
    protected String _isMultiByte = "";
    protected String _seperateIndices ="";
    protected boolean _logDDLChangeNotices=false;
    private boolean _inMemory=false;
	            
	public void setOptions(Map oMap) {
		options = oMap;
	}
	
	protected abstract void generateCreateModifyTable(Entity oldEntity, Entity newEntity);
	protected abstract void generateCreateModifyTextIndices(Entity oldEntity, Entity newEntity);
    protected abstract String getAttributeString(Attribute oldColumn, Attribute newColumn);
	protected abstract String getDBDataType(Attribute entAttribute);
    protected abstract void writeTableKeyDDL();
    
	/**
	 * Holds the writers map passed to initializeOutputStreams; getSqlFileNameFromMap and every log
	 * method read it, so they need initializeOutputStreams to have run first, or the lookup hits a
	 * null map.
	 */
	Map _fileNames = null;
	/**
	 * DDL is gathered in these buffers during the diff and reaches no writer until writeOutput,
	 * which decides which buffer goes to which writer.
	 */
	StringWriter wrtDropColumn = new StringWriter();
	StringWriter wrtDropTable = new StringWriter();
	StringWriter wrtCreateTable = new StringWriter();
	StringWriter wrtAlterTable = new StringWriter();
	StringWriter wrtCreatePK = new StringWriter();
	StringWriter wrtDropIndex = new StringWriter();
	StringWriter wrtCreateIndex = new StringWriter();
	StringWriter wrtDropUniqueIndex = new StringWriter();
	StringWriter wrtCreateUniqueIndex = new StringWriter();
	StringWriter wrtCreateSeq = new StringWriter();
	StringWriter updateQueries=new StringWriter();
	StringWriter wrtDropTextIndex = new StringWriter();
	StringWriter wrtCreateTextIndex = new StringWriter();
	StringWriter wrtUpdateTextIndex = new StringWriter();
	StringWriter wrtModifyTextIndex = new StringWriter();

	/**
	 * In file mode each of these wraps its own file; the two unique-index writers are opened only
	 * when seperateIndices is "Y", and in memory mode they stay null.
	 */
	Writer _alterTablesFile = null;
	Writer _droppedObjectsCommentsOnlyFile = null;
	Writer _seqWriter = null;
	Writer _updFilesWriter=null;
	Writer _indexDropFile = null;
	Writer _indexCreateFile = null;
	Writer _textIndexDropFile = null;
	Writer _textIndexCreateFile = null;
	Writer _textIndexUpdateFile = null;
	Writer _textIndexModifyFile = null;
	Writer _uniqueIndexCreateFile = null;
	Writer _uniqueIndexDropFile = null;
	
	/**
	 * Strict form: a smaller new size counts as a change.
	 */
	boolean compareAttributes(Attribute myCol, Attribute othCol) {
		return compareAttributes(myCol, othCol, false);
	}
	/**
	 * Each old element found in newSet is modified, otherwise dropped; then each new element
	 * missing from oldSet is created. Membership uses equals, so table names match
	 * case-sensitively. Example: old [A, B], new [B, C] gives drop A, modify B, create C, in that
	 * order.
	 */
	protected void checkChanges(Collection oldSet, Collection newSet, ChangeHandler ch) {
		Iterator i;
		i = oldSet.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (newSet.contains(o)) {
				ch.modify(o);
			} else {
				ch.drop(o);
			}
		}
		
		i = newSet.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (!oldSet.contains(o)) {
				ch.create(o);
				// For the DB2 text index handler only, each newly created element is also passed
				// to drop right after create.
				if ( ch instanceof com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator_DB2.TextIndexChangeHandler){
					ch.drop(o);
				}
			}
		}
	}
	
	/**
	 * Delegates with ignoreSizeReduced false, so any size difference counts.
	 */
	boolean compareAttributes(Attribute attr1, Attribute attr2, String oldType, String newDBType, int oldSize, int newSize, int oldDeciDigs, int newDeciDigs, boolean oldNullable, boolean newNullable, String oldDefaultValue, String newDefaultValue) {
		return compareAttributes(attr1, attr2, oldType, newDBType, oldSize, newSize, oldDeciDigs, newDeciDigs, oldNullable, newNullable, oldDefaultValue, newDefaultValue,false);
	}
	
	abstract boolean compareAttributes(Attribute myCol, Attribute othCol, boolean ignoreSizeReduced) ;
	
	/**
	 * Equal when the type strings match exactly, and the sizes match or (with ignoreSizeReduced)
	 * the old size is at least the new one. Decimal digits and nullability must also match, and
	 * the defaults must be both null or equal after trimming, ignoring case. Example: old VARCHAR
	 * 40 against new VARCHAR 20 matches only with ignoreSizeReduced; defaults " 'x' " and "'X'"
	 * match.
	 */
	boolean compareAttributes(Attribute attr1, Attribute attr2, String oldType, String newDBType, int oldSize, int newSize, int oldDeciDigs, int newDeciDigs, boolean oldNullable, boolean newNullable, String oldDefaultValue, String newDefaultValue, boolean ignoreSizeReduced) {
		boolean returnValue =
			(oldType.equals(newDBType))
			&& (( oldSize == newSize)    || (ignoreSizeReduced && (oldSize >= newSize)))
			&& (oldDeciDigs == newDeciDigs)
			&& (oldNullable == newNullable)
			&& (((oldDefaultValue == null) && (newDefaultValue == null))
				|| ((oldDefaultValue != null) && (newDefaultValue != null) && (oldDefaultValue.trim().equalsIgnoreCase(newDefaultValue.trim()))));

		// The property is read on every call, and the dump is printed only for a mismatch.
		String debugChanges = System.getProperty("DEBUG_COMPARE_ATTRIBUTES");
		if ((!returnValue) && (debugChanges != null) && (debugChanges.equalsIgnoreCase("true"))) {
			System.out.println("====== Attributes:");
			attr1.dump();
			attr2.dump();
			System.out.println("----- Comparison Values:");
			System.out.println(
				"Name="
					+ attr1.getColumnName()
					+ ","
					+ "Type="
					+ oldType
					+ ","
					+ "Size="
					+ oldSize
					+ ","
					+ "DecimalDigits="
					+ oldDeciDigs
					+ ","
					+ "IsNullable="
					+ oldNullable
					+ ","
					+ "DefaultValue="
					+ oldDefaultValue);
			System.out.println(
				"Name="
					+ attr2.getColumnName()
					+ ","
					+ "Type="
					+ newDBType
					+ ","
					+ "Size="
					+ newSize
					+ ","
					+ "DecimalDigits="
					+ newDeciDigs
					+ ","
					+ "IsNullable="
					+ newNullable
					+ ","
					+ "DefaultValue="
					+ newDefaultValue);
			System.out.println("====== ");
		}
		return returnValue;
	}
	
     /**
      * Default hooks return empty text, so a dialect that does not override them adds nothing to
      * wrtCreateTable or wrtCreateSeq.
      */
     protected String getSequenceTableDDL(String tableName){
     	return "";
    }
     protected String getProcedureCode(Procedure proc){
     	return "";
    }
    protected String getSequenceDDL(Sequence oSeq){
     	return "";
    }
    
    
	/**
	 * Falls back to key plus ".sql" when the map value is void per YFCCommon.isVoid; for example
	 * "alters" becomes "alters.sql".
	 */
	String getSqlFileNameFromMap(String key) {
		String returnValue = (String) _fileNames.get(key);
		if (YFCCommon.isVoid(returnValue)) {
			returnValue = key + ".sql";
		}
		return returnValue;
	}
	
	/* The table sizes are retuened as a map where the key is the table name, and the object value is the YFCElement of the 
	 * object */
	public void generateAlterDBScripts(EntityRepository oldDB, EntityRepository newDB, String tSpace, YFCElement sizeElement, Map writers)
		throws IOException {
		// These must be read before initializeOutputStreams, which checks _seperateIndices to
		// decide whether to open the unique-index files.
		if(options.get("MULTIBYTESUPPORT")!=null)
		_isMultiByte = (String)options.get("MULTIBYTESUPPORT");
		if(options.get("seperateIndices")!=null)
		_seperateIndices = (String)options.get("seperateIndices");
        //Log DDL change notices
        String logDDLProp=System.getProperty("log.ddl");
        // The property can only turn logging on; nothing here resets the flag to false.
        if ( logDDLProp !=null && Boolean.valueOf(logDDLProp).booleanValue()){
            _logDDLChangeNotices=true;
        }
        // Applied after MULTIBYTESUPPORT, so Dmultibyte wins when both are set.
        if(options.get("Dmultibyte")!=null) 
			_isMultiByte=(String)options.get("Dmultibyte");
			
		tableSpace = tSpace;
		// With no size element, tableSizeMap keeps whatever value it already held.
		if (sizeElement != null) {
			tableSizeMap = getTableSizeMap(sizeElement);
		}
		
		// Handlers and subclass hooks read these fields, so they must be set before any
		// checkChanges call.
		oldRepository = oldDB;
		newRepository = newDB;

		// Opened before the diff because the log methods called during it look up file names in
		// _fileNames.
		initializeOutputStreams(writers);
		
		List oldSequences;
		List newSequences;
		// Sequence-table DDL goes into wrtCreateTable before the table diff runs, so it comes
		// ahead of any table DDL added to that buffer later.
		if (_supportsSequences) {
			oldSequences = getSequenceList(oldRepository);
			newSequences = getSequenceList(newRepository);
			checkChanges(oldSequences, newSequences, new SequenceChangeHandler());
		} else {
			List oldSequenceTables = getSequenceTableList(oldDB);
			List newSequenceTables = getSequenceTableList(newDB);
			checkChanges (oldSequenceTables, newSequenceTables, new SequenceTableChangeHandler());
		}
		
		// Only valid, non-view entities that pass the ET filter; a null repository yields an empty
		// list, so every new table is created.
		List oldTableNames = getTableList(oldRepository, true);
		List newTableNames = getTableList(newRepository, true);
		checkChanges(oldTableNames, newTableNames, new TableChangeHandler());
		
		List badTableNames = getTableList(oldRepository, false);
		// Compared against an empty list, so each invalid old table takes the drop path and leaves
		// an "UNABLE TO PARSE" comment in the drop buffer.
		checkChanges (badTableNames, new ArrayList(), new InvalidTableChangeHandler());
		writeOutput();
	}
	
	protected void initializeOutputStreams(Map writers) throws IOException {
		_fileNames = writers;
		
		Object outputDirectoryObject = writers.get("OutputDirectory");
		// A String OutputDirectory selects in-memory mode: the other entries must then be
		// StringWriters, or the casts fail. A missing entry leaves that writer null, and
		// writeOutput skips it or routes its text elsewhere, except TableChanges, which is always
		// written.
		if (outputDirectoryObject instanceof String) {
			// in memory DDL creation
			_inMemory=true;
			_alterTablesFile = (StringWriter)writers.get("TableChanges");
			_droppedObjectsCommentsOnlyFile= (StringWriter)writers.get("DropList");
			_indexCreateFile = (StringWriter)writers.get("IndexAdds");
			_indexDropFile = (StringWriter)writers.get("IndexDrops");
			_updFilesWriter=(StringWriter)writers.get("Updates");
			_textIndexCreateFile = (StringWriter)writers.get("TextIndexAdds");
			_textIndexDropFile = (StringWriter)writers.get("TextIndexDrops");
			_textIndexUpdateFile = (StringWriter)writers.get("TextIndexUpdates");
			_textIndexModifyFile = (StringWriter)writers.get("TextIndexModifications");
			_seqWriter = (StringWriter)writers.get("Sequences");
		}
		else {
			// create files			
			File outDir = (File)writers.get("OutputDirectory");
			// The Sequences entry is used as the file name as-is, with no ".sql" fallback, so it
			// must be present in file mode.
			_seqWriter =new PrintWriter(new FileOutputStream(new File( (File)writers.get("OutputDirectory"), (String)writers.get("Sequences") ))) ;
			_alterTablesFile =new PrintWriter( new FileOutputStream(new File(outDir,getSqlFileNameFromMap("alters"))));
			_droppedObjectsCommentsOnlyFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("drops")))) ;
			_indexCreateFile =  new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("IndexAdds"))));
			_indexDropFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("IndexDrops")))) ;
			_updFilesWriter = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("UpdateQueries")))) ;
			_textIndexCreateFile =  new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("TextIndexAdds"))));
			_textIndexDropFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("TextIndexDrops")))) ;
			_textIndexUpdateFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("TextIndexUpdates")))) ;
			_textIndexModifyFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("TextIndexModify")))) ;
			// Without "Y" the unique-index writers stay null, and writeOutput then leaves their
			// buffers unwritten.
			if(_seperateIndices.equalsIgnoreCase("Y")) { 
				_uniqueIndexCreateFile =  new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("UniqueIndexAdds")))) ;
				_uniqueIndexDropFile = new PrintWriter(new FileOutputStream(new File(outDir, getSqlFileNameFromMap("UniqueIndexDrops")))) ;
			}
		}
	}
	protected void writeCopyright(Writer pw) throws IOException
	{
		if (!"true".equals( options.get("COPYRIGHT") ))
			return;
		if (_printedSet.add(pw)) {
			pw.write("-- Copyright 2007, Example Corp. All rights reserved. " + EOL + EOL);
		}
	}
	/**
	 * writeOutput calls this only when _updFilesWriter is non-null.
	 */
	protected void writeUpdateQueries() throws IOException {
		writeCopyright(_updFilesWriter);
		_updFilesWriter.write(updateQueries.toString());
	}
	
	/**
	 * Keys each child by its TableName attribute; if two children share a name, the later one is
	 * kept.
	 */
	protected Map getTableSizeMap(YFCElement sizeElement) {
		Map retVal = new HashMap();
		Iterator i = sizeElement.getChildren();
		while (i.hasNext()) {
			YFCElement table = (YFCElement)i.next();
			String name = table.getAttribute("TableName");
			retVal.put(name, table);
		}
		
		return retVal;
	}

	protected void writeSequencesOutput() throws IOException {
	    writeCopyright(_seqWriter);
		_seqWriter.write(wrtCreateSeq.toString());
    
	}
	
	/**
	 * Alters receive table creates, then alters, then primary keys. Index drops and creates go to
	 * their own files when open, or else are appended to alters. Drops, sequences, update queries
	 * and text indices follow. Alters is closed last, after every branch that may append to it. In
	 * memory mode close has no effect on a StringWriter, so callers can still read the text.
	 */
	protected void writeOutput() throws IOException {
		// Alters Queries
		writeCopyright(_alterTablesFile);
		_alterTablesFile.write(wrtCreateTable.toString());
		_alterTablesFile.write(wrtAlterTable.toString());
		_alterTablesFile.write(wrtCreatePK.toString());
		// Drop index statements
		if (_indexDropFile == null) {
			_alterTablesFile.write(wrtDropIndex.toString());
		}
		else {
			writeCopyright(_indexDropFile);
			_indexDropFile.write(wrtDropIndex.toString());
			_indexDropFile.close();
		}
		if (_uniqueIndexDropFile == null) {
		    // With no unique-index file and seperateIndices not "Y", the unique drop buffer is
		    // written nowhere.
		    if(_seperateIndices.equalsIgnoreCase("Y")) 
			_alterTablesFile.write(wrtDropUniqueIndex.toString());
		}
		else {
			writeCopyright(_uniqueIndexDropFile);
			_uniqueIndexDropFile.write(wrtDropUniqueIndex.toString());
			_uniqueIndexDropFile.close();
		}
		// Create index statements
		if (_indexCreateFile == null) {
			_alterTablesFile.write(wrtCreateIndex.toString());
		}
		else {
			writeCopyright(_indexCreateFile);
			_indexCreateFile.write(wrtCreateIndex.toString());
			_indexCreateFile.close();
		}
		if (_uniqueIndexCreateFile == null) {
		    if(_seperateIndices.equalsIgnoreCase("Y")) 
			_alterTablesFile.write(wrtCreateUniqueIndex.toString());
		} else {
			writeCopyright(_uniqueIndexCreateFile);
			_uniqueIndexCreateFile.write(wrtCreateUniqueIndex.toString());
			_uniqueIndexCreateFile.close();
		}
		if(_droppedObjectsCommentsOnlyFile != null) {
		    writeDropOutput();
		    _droppedObjectsCommentsOnlyFile.close();
		}
		if(_seqWriter != null) {
		    // writeTableKeyDDL runs just before the sequence buffer is written out.
		    writeTableKeyDDL();
		    writeSequencesOutput();
		    _seqWriter.close();
		}
		if(_updFilesWriter != null) {
		    writeUpdateQueries();
		    _updFilesWriter.close();
		}
		writeTextIndexOutput();
		_alterTablesFile.close();	    
	}
	protected void writeTextIndexOutput() throws IOException {
	    // Each text-index buffer is written only if its writer was opened, and each writer is
	    // closed right after.
	    if(_textIndexDropFile != null) {
			writeCopyright(_textIndexDropFile);
	        _textIndexDropFile.write(wrtDropTextIndex.toString());
	        _textIndexDropFile.close();
	    }
	    if(_textIndexCreateFile != null) {
			writeCopyright(_textIndexCreateFile);
	        _textIndexCreateFile.write(wrtCreateTextIndex.toString());
	        _textIndexCreateFile.close();
	    }
	    if(_textIndexUpdateFile != null) {
			writeCopyright(_textIndexUpdateFile);
	        _textIndexUpdateFile.write(wrtUpdateTextIndex.toString());
	        _textIndexUpdateFile.close();
	    }
	    if(_textIndexModifyFile != null) {
			writeCopyright(_textIndexModifyFile);
	        _textIndexModifyFile.write(wrtModifyTextIndex.toString());
	        _textIndexModifyFile.close();
	    }
	}
	protected boolean isEntityBelongsToModule(Entity aEntity)
	{
	    // With no M option every entity qualifies; otherwise the module must match ignoring case,
	    // for example M=abc accepts module ABC.
	    if(!options.containsKey("M"))
	        return true ;
	    
	    String module = (String)options.get("M");
        
	    if( aEntity.getModule().equalsIgnoreCase(module) )
	        return true ;
	    else
	        return false ;
	    
	}
	protected void writeDropOutput() throws IOException {
		// Table drops come before column drops, and each section is written, with a blank line
		// after it, only when its buffer is not void.
		writeCopyright(_droppedObjectsCommentsOnlyFile);
		if (!YFCCommon.isVoid(wrtDropTable.toString())) {
			_droppedObjectsCommentsOnlyFile.write(wrtDropTable.toString());
			_droppedObjectsCommentsOnlyFile.write(EOL + EOL);
		}
		
		if (!YFCCommon.isVoid(wrtDropColumn.toString())) {
			_droppedObjectsCommentsOnlyFile.write(wrtDropColumn.toString());
			_droppedObjectsCommentsOnlyFile.write(EOL + EOL);
		}
	}
	
	// compares the index columns pairwise by name and definition
	private boolean compareAttributes(Index ind1, Index ind2) {
		// Order matters: index columns [A, B] and [B, A] differ. Names match ignoring case, and
		// the call with ignoreSizeReduced true lets a column whose old size is larger than the new
		// one still count as equal.
		Attribute[] my = ind1.getAttributes();
		Attribute[] oth = ind2.getAttributes();
		if (my.length != oth.length)
			return false;
		boolean retVal = true;
		for (int i = 0; retVal && i < my.length; i++) {
			Attribute myCol = my[i];
			Attribute othCol = oth[i];
			if (!myCol.getColumnName().equalsIgnoreCase(othCol.getColumnName()))
				return false;
			if (!compareAttributes(myCol, othCol, true))
				return false;
		}
		return retVal;
	}
	
	public boolean compareIndexes(Index ind1, Index ind2) {
		// Indexes differ whenever uniqueness differs, even if their columns match.
		return (ind1.isUnique() == ind2.isUnique()) && compareAttributes(ind1, ind2);
	}
			
	EntityRepository oldRepository = null;
	EntityRepository newRepository = null;
	Map tableSizeMap = null;
	String tableSpace = null;
	
	protected Set _printedSet = new HashSet();
	
	/**
	 * checkChanges calls these with one element each: create for new-only, modify for present in
	 * both, drop for old-only.
	 */
	protected interface ChangeHandler {
		public void create(Object o);
		public void modify(Object o);
		public void drop(Object o);
	}
	/**
	 * Only drop does anything: a console message plus a SQL comment line in the table-drop buffer.
	 */
	class InvalidTableChangeHandler implements ChangeHandler {
		public void create(Object o) {
		}
		public void modify(Object o) {
		}
		public void drop(Object o) {
			System.out.println("The table " + o + " in your schema cannot be compared to existing entities!!");
			wrtDropTable.write("-- UNABLE TO PARSE TABLE " + o + _sqlDelimiter + EOL );
		}
	}
	class TableChangeHandler implements ChangeHandler {
		/**
		 * A void name throws; an entity outside the selected module is skipped; text-index DDL is
		 * produced only when the new entity has text indices.
		 */
		public void create(Object o) {
			String tableName=(String)o;
			if(YFCCommon.isVoid(tableName)) {
				throw new YFCException("Table name not specified : ");
			}
			
			if( !isEntityBelongsToModule(newRepository.getMainEntityByTableName(tableName)))
			    return ;
			
			generateCreateModifyTable(null, newRepository.getMainEntityByTableName(tableName));
			if(newRepository.getMainEntityByTableName(tableName).getTextIndexSize() > 0)
				generateCreateModifyTextIndices(null, newRepository.getMainEntityByTableName(tableName));
		}
		
		public void modify(Object o) {
			String tableName=(String)o;
			if(YFCCommon.isVoid(tableName)) {
				throw new YFCException("Table name not specified : ");
			}
			
			if( !isEntityBelongsToModule(newRepository.getMainEntityByTableName(tableName)))
			    return ;
			
			generateCreateModifyTable(oldRepository.getMainEntityByTableName(tableName), newRepository.getMainEntityByTableName(tableName));
			// Runs when either side has text indices, so an entity whose text indices were all
			// removed still reaches generateCreateModifyTextIndices.
			if((newRepository.getMainEntityByTableName(tableName).getTextIndexSize() > 0) ||(oldRepository.getMainEntityByTableName(tableName).getTextIndexSize() > 0))
				generateCreateModifyTextIndices(oldRepository.getMainEntityByTableName(tableName), newRepository.getMainEntityByTableName(tableName));
		}
		
		public void drop(Object o) {
			// Drops apply no module filter; with COMMENT_DROP_STATEMENTS set to exactly "Y" the
			// statement is written as a SQL comment.
			String dropProp=System.getProperty("COMMENT_DROP_STATEMENTS");
			if("Y".equals(dropProp))
				wrtDropTable.write("-- DROP TABLE " + o + _sqlDelimiter + EOL);
			else
				wrtDropTable.write("DROP TABLE " + o + _sqlDelimiter + EOL);
		}
	}
	
	/**
	 * Only create emits DDL; a null name is skipped, and removed or kept sequence tables produce
	 * nothing.
	 */
	class SequenceTableChangeHandler implements ChangeHandler {
		public void create(Object o)	{
			String oSeq = (String) o;
			createSequenceTable (oSeq);
		}
		
		public void modify(Object o) {
		}	
		
		public void drop(Object o)		{
		}
		private void createSequenceTable(String tableName)
		{
			if (tableName == null)
				return;
			wrtCreateTable.write(getSequenceTableDDL(tableName));
		}
		
	}
	/**
	 * Creates write the dialect's procedure code followed by GO; modify regenerates only when the
	 * bodies differ after whitespace is normalised.
	 */
	class ProcedureChangeHandler implements ChangeHandler {
		public void create(Object o)	{
			String procName = (String) o;
			Procedure oProc = newRepository.getProcedureByProcName(procName);
			createProcedure (oProc);
		}
		
		public void modify(Object o) {
			Procedure newProc=newRepository.getProcedureByProcName((String)o);
			Procedure oldProc=oldRepository.getProcedureByProcName((String)o);
			// The bodies are compared after trimming and collapsing whitespace, so reformatting
			// alone does not trigger a rewrite.
			String oldCode=removeWhiteSpace((oldProc.getSqlServerProcedure()).trim());
			String newCode=removeWhiteSpace((newProc.getSqlServerProcedure()).trim());
			if(!oldCode.equals(newCode)) {
				// On a change, the drop is followed by the original new body text, trimmed, and
				// then GO.
				wrtCreateSeq.write("DROP PROCEDURE " +  o + EOL + _sqlDelimiter );
				wrtCreateSeq.write(EOL + EOL + (newProc.getSqlServerProcedure()).trim() + EOL + " GO " + EOL + EOL);
			}
				
		}	
		
		public void drop(Object o) {
		}
		private void createProcedure(Procedure oProc) {
			if (oProc == null)
				return;
			wrtCreateSeq.write(getProcedureCode(oProc) + EOL + " GO " + EOL + EOL);
		}
		private String removeWhiteSpace(String inputValue)
		{
			// Tabs and CRLF pairs become spaces, then runs of spaces collapse: "a\t\tb\r\nc"
			// becomes "a  b c" and then "a b c". A lone "\n" is kept.
			String returnValue = inputValue.replaceAll("\t" , " ");
			returnValue = returnValue.replaceAll("\r\n" , " ");
			while(returnValue.indexOf("  ") != -1) {
				returnValue = returnValue.replaceAll("  " , " ");
			}
			return returnValue;
		}
	}
	
	/**
	 * Only new sequence names produce DDL; changed or removed sequences emit nothing.
	 */
	class SequenceChangeHandler implements ChangeHandler {
		public void create(Object o)	{
			String oSeq = (String) o;
			Sequence seq = newRepository.getSequenceBySeqName(oSeq);
			createSequence (seq);
		}
		
		public void modify(Object o) {
		}	
		
		public void drop(Object o)		{
		}
		private void createSequence(Sequence oSeq)
		{
			if (oSeq == null)
				return;
			wrtCreateSeq.write(getSequenceDDL(oSeq));
		}
		
	}
	
    public void logTableChangeDDLNotice(String tableName,String changeText,boolean isMissing, String fileTag){
        // All of these log methods print only when log.ddl was enabled in generateAlterDBScripts.
        if(_logDDLChangeNotices){
            if(isMissing){
                System.out.println("[Table "+tableName+" column name(s) is missing:");
            }else{
                System.out.println("[Table "+tableName+" column name(s) is modified:");
            }
            System.out.println(changeText+".  See "+getSqlFileNameFromMap(fileTag)+" to correct.]");
        }
            
    }
    public void logTableCreationDDLNotice(String tableName, String fileTag){
        
        if(_logDDLChangeNotices)
        System.out.println("[Table "+tableName+" is missing.  See "+getSqlFileNameFromMap(fileTag)+" to correct.] ");
    
    }
    public void logIndexChangeDDLNotice(String tableName, boolean isText, boolean isUnique, String objectName, String fileTag){
        if(_logDDLChangeNotices){
            // When both flags are set, the unique message wins over the text one.
            if(isUnique)
                System.out.println("[Table "+tableName+" has missing/changed unique index "+objectName+".  See "+getSqlFileNameFromMap(fileTag)+" to see DDL used to correct.]");
             else
                 if(isText)
                    System.out.println("[Table "+tableName+" has missing/changed text index "+objectName+".  See "+getSqlFileNameFromMap(fileTag)+" to see DDL used to correct.]");
                 else
                    System.out.println("[Table "+tableName+" has missing/changed index "+objectName+".  See "+getSqlFileNameFromMap(fileTag)+" to see DDL used to correct.]");
            }
    }
    public void logPrimaryKeyDDLChangeNotice(String tableName,String pkName,String colName){
        if(_logDDLChangeNotices){
            System.out.println("[Table "+tableName+" is missing Primary Key "+pkName+" on "+colName+" ]");
        }
    }
    /**
     * Views and entities failing the ET filter are skipped, and names already in the list are not
     * added twice. Tables are listed by entity, so a table shared by a valid and an invalid entity
     * can appear in both the valid and the invalid list.
     */
    protected List getTableList(EntityRepository er, boolean returnValidEntities) {
		List retVal = new ArrayList();
		
		if (er != null) {
			Iterator i = er.getEntityNames().iterator();
			while (i.hasNext()) {
				String Name = (String)i.next();
				Entity ent = er.getEntity(Name);
				if ((ent.isView()) || (!isHistoryOrNonHistory(ent)) )
				    continue;
				String tabName =ent.getTableName();
				if (!retVal.contains(tabName)) {
					if ((returnValidEntities == true) && (ent.isValid())) {
						retVal.add(tabName);
					}
					else if ((returnValidEntities == false) && (ent.isValid() == false)) {
						retVal.add(tabName);
					}
				}
			}
		}
			
		return retVal;
	}

	/**
	 * A null repository yields an empty list, so every sequence table of the other side counts as
	 * new.
	 */
	protected List getSequenceTableList(EntityRepository er) {
		List retVal = new ArrayList();
		
		if (er != null) {
			Iterator i = er.sequenceTableIterator();
			while (i.hasNext()) {
				String oSequenceTableName = (String)i.next();				
				retVal.add(oSequenceTableName);
			}
		}
		return retVal;
	}
	
	/**
	 * A null repository yields an empty list of procedure names.
	 */
	protected List getProcedureList(EntityRepository er) {
		List retVal = new ArrayList();
		
		if (er != null) {
			Iterator i = er.procedureIterator();
			while (i.hasNext()) {
				Procedure oProc = (Procedure)i.next();
				String name = oProc.getName();
				retVal.add(name);								
			}
		}
		return retVal;
	}

	/**
	 * A null repository yields an empty list, so every new sequence is created.
	 */
	protected List getSequenceList(EntityRepository er) {
		List retVal = new ArrayList();
		
		if (er != null) {
			Iterator i = er.sequenceIterator();
			while (i.hasNext()) {
				Sequence oSeq = (Sequence)i.next();
				String name = oSeq.getName();
				retVal.add(name);								
			}
		}
		return retVal;
	}
	
	/**
	 * Skips virtual attributes and attributes with no column name.
	 */
	protected List getColumnList(Entity entity) {
		List retVal = new ArrayList();
		
		if (entity != null) {
			Iterator i = entity.allAttributes().iterator();
			while (i.hasNext()) {
				Attribute attr = (Attribute)i.next();
				if ((attr.getColumnName() != null) && (!attr.isVirtual()) )
					retVal.add(attr.getColumnName());
			}
		}
		return retVal;
	}
	
	/**
	 * Only "N" (any case) uppercases the names, for matching that ignores case; any other value,
	 * null included, keeps them as they are.
	 */
	protected List getColumnList(Entity entity, String isCaseSensitive) {
		List retVal = new ArrayList();
		
		if (entity != null) {
			Iterator i = entity.allAttributes().iterator();
			while (i.hasNext()) {
				Attribute attr = (Attribute)i.next();
				if ((attr.getColumnName() != null) && (!attr.isVirtual())){
					if("N".equalsIgnoreCase(isCaseSensitive))
						retVal.add(attr.getColumnName().toUpperCase());
					else
						retVal.add(attr.getColumnName());
				}
			}
		}
		return retVal;
	}

	/**
	 * Only indices flagged by getForOracle are listed, uppercased when isCaseSensitive is "N".
	 */
	protected List getIndexList(Entity entity, String isCaseSensitive) {
		List retVal = new ArrayList();
		if (entity != null) {
			Iterator i = entity.allIndices().iterator();
			while (i.hasNext()) {
				Index index = (Index)i.next();
				if(index.getForOracle()){
				if("N".equalsIgnoreCase(isCaseSensitive))
					retVal.add(index.getName().toUpperCase());
				else
					retVal.add(index.getName());
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Same filter as above, with names kept as they are.
	 */
	protected List getIndexList(Entity entity) {
		List retVal = new ArrayList();
		
		if (entity != null) {
			Iterator i = entity.allIndices().iterator();
			while (i.hasNext()) {
				Index index = (Index)i.next();
				if (index.getForOracle())
					retVal.add(index.getName());
			}
		}
		return retVal;
	}

	/**
	 * Every text index is listed, with no filter.
	 */
	protected List getTextIndexList(Entity entity) {
		List retVal = new ArrayList();
		if (entity != null) {
			Iterator i = entity.allTextIndices().iterator();
			while (i.hasNext()) {
				TSIndex tIndex = (TSIndex)i.next();
				retVal.add(tIndex.getName());
				
			}
		}
		return retVal;
	}
	
	/**
	 * An already-quoted value is returned untouched, even untrimmed; any other value containing a
	 * quote throws; the rest is trimmed and wrapped. Examples: " abc " becomes "'abc'", while
	 * "it's" throws. The value must not be null.
	 */
	protected String addQuotesToDefault(String defVal) {
		if (defVal.startsWith("'") && defVal.endsWith("'"))
			return defVal;

		if (defVal.indexOf("'") != -1) {
			YFCException ex = new YFCException("Invalid default value");
			ex.setAttribute("DefaultValue", defVal);
			throw ex;
		}
		return "'"+ defVal.trim() +"'";
	}
	
	/**
	 * The list is loaded once per class, from the file named by INDEXES_NOT_CREATED, one name per
	 * line, with blank lines skipped. Matching is exact and case-sensitive, with no trimming. The
	 * loaded flag is set before reading, so a failed read is not retried and keeps any lines read
	 * before the failure.
	 */
	protected static boolean suppressIndexCreation(String indexName) {		
		try {
			if (!indexCreateSuppressListLoaded) {
				indexCreateSuppressListLoaded = true;
				// load file
				String suppressionFile = System.getProperty("INDEXES_NOT_CREATED");
				if (suppressionFile != null) {

					File theFile = new File(suppressionFile);
					if (theFile != null && theFile.exists() && theFile.isFile()) {
					
						BufferedReader reader = new BufferedReader(new FileReader(theFile));
						String line = null;
						while((line = reader.readLine()) != null) {
							if (line != null && !"".equals(line)) {
								indexCreateSuppressList.add(line);
							}
						}
						
						reader.close();
					}
				}
			}			
			return indexCreateSuppressList.contains (indexName);
		}
		// any failure means the index is not suppressed
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Shared by all instances and filled by suppressIndexCreation on its first call.
	 */
	static List indexCreateSuppressList= new ArrayList();
	static boolean indexCreateSuppressListLoaded = false;
	
	protected boolean isHistoryOrNonHistory(Entity aEntity)
	{
	    // ET "H" keeps only history entities and "NH" only non-history ones; a missing key, a null
	    // value or any other value keeps all.
	    if(!options.containsKey("ET"))
	        return true ;
	    
	    String histroyOrNonHistory = (String)options.get("ET");
        if(histroyOrNonHistory != null){
	        if(histroyOrNonHistory.equalsIgnoreCase("H"))
	            return aEntity.isHistory();
	        else if (histroyOrNonHistory.equalsIgnoreCase("NH"))
	            return !aEntity.isHistory();
        }
	    return true ;
	}
}
