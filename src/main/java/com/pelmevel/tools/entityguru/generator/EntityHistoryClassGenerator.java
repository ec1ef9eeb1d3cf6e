/*
 * Generates the <Class>_HBase source file for an entity that keeps history. The class extends
 * <Class>Impl and redirects table identity, loading, insert/update/delete, batching and purge to
 * the history table and <Class>_HDBHome. setUpgrade, setBaseDir and setModule must be called
 * before generate(). setModule reads the upgrade flag, so setUpgrade has to come first for the
 * "upgrade" default to apply. generate() opens the output stream through setHistoryFileHandle and
 * writes the class header. generateMethods then emits members in a fixed order. The protected
 * relationship methods point child and foreign loaders at _H tables and return early when the
 * related entity has no history.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.DeferredToolStream;
import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * History generation for Entities with history true.
 */
public class EntityHistoryClassGenerator extends EntityClassGenerator {
	
	/**
	 * Kept here as well as being passed to the superclass, so related entities can be resolved and
	 * checked for history.
	 */
	EntityRepository entityRepository=null;
	Entity           entity          =null;
	String baseDir=null;
	String module = null;
	String mode = null;

	/**
	 * When true, generate() writes output only if the module is "upgrade".
	 */
	private boolean generateForUpgrade = false;

	public EntityHistoryClassGenerator(EntityRepository gen, Entity anEntity) {
		super(gen, anEntity);
		this.entityRepository = gen;
        this.entity           = anEntity;
    }

	public void setUpgrade(boolean flag){
		this.generateForUpgrade=flag;
	}
	
	public boolean isUpgrade(){
		return generateForUpgrade;
	}
	
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getBaseDir() {
		return baseDir;
	}
	
	/**
	 * In upgrade mode a void module defaults to "upgrade", which lets generate() proceed. This
	 * depends on setUpgrade having been called earlier.
	 */
	public void setModule(String module){
		if(isUpgrade() && YFCCommon.isVoid(module))
			this.module="upgrade";
		else
			this.module=module;
	}
	
	public String getModule(){
		return this.module;
	}
	
	public void setMode(String mode){
		this.mode=mode;
	}
	public String getMode(){
		return this.mode;
	}

	/**
	 * Returns without creating any file when the entity keeps no history, or when in upgrade mode
	 * with any module other than "upgrade".
	 */
	public void generate() throws IOException {
	  try {
		 if( !entity.isHasHistory() ) {
		   return;
		 }
		 if(isUpgrade() && !"upgrade".equals(getModule()))
		   return;
		 else {
		   generateHistoryBaseClass();
		 } 
	  }
	  catch ( Exception e ) {
		 YFCException yex = new YFCException(e);
		 yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
		 throw yex;
	  }
	}

	private void setHistoryFileHandle() throws Exception{
		String entClsName = entity.getClassName();
		 
		// For example, base "gen", module "ycp" and class "Order" give
		// gen/com/pelmevel/ycp/customdb/history/base/Order_HBase.java.
		String historyFileName = getBaseDir() + File.separator + "com/pelmevel/" + getModule() + "/customdb/history/base/" + entClsName + "_HBase.java";		

		// The directory is built from the same pieces as the file path, so the file's parent
		// always exists before the stream is opened.
		File historyDir = new File(getBaseDir() + File.separator + "com/pelmevel/" + getModule() + "/customdb/history/base/");
		if(!historyDir.exists()){
			boolean createDirSuccess = historyDir.mkdirs();
			// Failing to create the directory is treated as fatal and reported with the directory
			// name.
			if(!createDirSuccess){
				YFCException yex = new YFCException("Direcory Creation Failed");
				yex.setAttribute("DirectoryName", getBaseDir() + File.separator + "com/pelmevel/" + getModule() + "/customdb/history/base/");
				throw yex;
			}
		}

		File histFile = new File(historyFileName);							  
		ToolStream ts = new DeferredToolStream(histFile);						  
		setToolStream(ts); 		
	}
	
	
	private void generateHistoryBaseClass() {
	  try {
		setHistoryFileHandle();		
		String entClsName = entity.getClassName();
 		// The package name lowercases the module, while the directory path uses it as given. The
 		// two line up only when the module is already lowercase.
 		out.println("package com.pelmevel." + getModule().toLowerCase() + ".customdb.history.base;"); out.println(1);
		// The generated class extends this Impl class from the module's customdb package.
		out.println("import com.pelmevel." + getModule().toLowerCase() + ".customdb." + entClsName + "Impl;"); out.println(1);

 		// The custom dbi package is imported only for entities with hang-off relationships, the
 		// only case where purgeCustomTables references their classes.
 		addAdditionalImports();

 		out.println( "public class " + entClsName + "_HBase extends " + entClsName + "Impl { " );
 		out.tab();

        generateMethods();

 		out.untab();
 		out.println("}");
 		
 		out.close();
	  }
	  catch ( Exception e ) {
		 YFCException yex = new YFCException(e);
		 yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
		 throw yex;
	  }
	}

	private void addAdditionalImports() {
		out.println("import com.pelmevel.shared.dbclasses.*;");
		out.println("import com.pelmevel.shared.dbi.*;");
		if ( entity.hasHangoff() ) {
			out.println("import com.pelmevel.custom.dbi.*;");
		}
		out.println("import java.util.*;");
		out.println("import java.lang.*;");
		out.println("import com.pelmevel.yfc.dblayer.*;");
		out.println("import com.pelmevel.yfc.dom.*;");
		out.println("import com.pelmevel.yfc.date.YTimestamp;");
		out.println("import com.pelmevel.yfc.util.YFCCommon;");
		out.println("import com.pelmevel.yfc.util.YFCExtensionPointRegistry;");
		out.println(2);
	}
	
	private void generateMethods() {
		// Both values come from the history entity, so generated code reports the history table
		// instead of the live one.
		out.println( "public static  String getTableCode() { return \"" + entity.getHistoryEntity().getTableCode() + "\"; }" );
		out.println( "public String getTableName() { return \"" + entity.getHistoryEntity().getTableName() + "\"; }" );

        // The call order here fixes the order of members in the generated class.
        generateisHistoryMethod();
		
        generateLoadRestMethod();
        generateUpdate();
        
        generateBatchMethods();

        generateInsert();
        
        generateDelete();
        generatePurgeCode();

        generatePurgeCodeForCustomEntities();

        generateRelationShips();
        
	}
	
	private void generatePurgeCode() {
		out.println("public void purge(YFCDocument  doc, YFCElement retVal)\t{");
		out.tab();
		out.println("invokeExtensions(getDBContext(), EP_BEFORE_PURGE, this);");
		out.println("YFCElement template = doc.createElement(\"" + entity.getXMLName() + "\");");
		out.println("YFCElement ePurge = getXML(doc, template, \"Purge\");");
		out.println("ePurge.setAttribute(\"TableName\", getTableCode());");
		// This purge goes through the history entity's DBHome, while the other operations call
		// <Class>_HDBHome.
		out.println(entity.getHistoryEntity().getClassName() + "DBHome.getInstance().purge(getDBContext(), this);");
		out.println("retVal.appendChild(ePurge);");
		// The hang-off purge runs after this record's Purge element has been appended, and before
		// the after-purge extensions.
		out.println("purgeCustomTables(doc, retVal);");
		out.println("invokeExtensions(getDBContext(), EP_AFTER_PURGE, this);");
		out.untab();
		out.println("}");
		out.println();
	}
	
	/**
	 * purgeCustomTables is always emitted, with an empty body when there are no qualifying
	 * relationships, because the generated purge calls it unconditionally. It cascades only over
	 * non-virtual hang-off relationships in which this entity is not the child and that are
	 * bidirectional one-to-many.
	 */
	private void generatePurgeCodeForCustomEntities() {
		out.println("private void purgeCustomTables(YFCDocument doc, YFCElement retVal)\t{");
		  out.tab();

		  Iterator i = entity.relationShipIterator();
		  while (i.hasNext()) {
			RelationShip rs = (RelationShip)i.next();

			if ( rs.isVirtual() ) continue;
			
			if( !isChild(this.entity, rs) ) {
			   if( rs.isHangOff() ) {
				  if( "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany")) {
					out.println("Collection c"+ rs.getChildName() + " = get" + rs.getChildName() + "List();" );
					// Each emitted loop declares its own i in its own for statement. Several
					// hang-off lists in one method therefore do not collide.
					out.println("for ( Iterator i = c" + rs.getChildName() + ".iterator(); i.hasNext(); )\t{");
					out.tab();
					Entity child = entityRepository.getEntity(rs.getEntityName());
					out.println( child.getClassName() + "Base anObj = (" + child.getClassName() + "Base)i.next();");
					out.println("anObj.purge(doc, retVal);");
					out.untab();
					out.println("}");
				  }
			   }
            }
		  }

		  out.untab();
		  out.println("}");
		  out.println();
	}
	
	private void generateRelationShips() {
		  Iterator i = entity.relationShipIterator();
		  while (i.hasNext()) {
			RelationShip rs = (RelationShip)i.next();
			 generateRelationShip(rs);
		  }
	}
	
	/**
	 * The emitted load<Child> runs only for records that are not new. It selects the child through
	 * <Child>_HDBHome, sets the child's back reference to this object and stores the child even if
	 * it is null. The matching where-clause method is emitted only when the loader is.
	 */
	protected void generateParentMethod(RelationShip rs) {
		Entity childEntity = entityRepository.getEntity(rs.getEntityName());
		// check if the child has history..
		if( !childEntity.isHasHistory() ) {
		   return;
		}
		// now proceed as in the base class
		out.println("protected void load" + rs.getChildName() + "() {");
		out.tab();
		out.println("if ( !isNewRecord() ) {");
		out.tab();
		out.println("String whereClause = get" + rs.getChildName() + "WhereClause();" );
		out.println(GenUtils.lcaseFirst(rs.getChildName()) + " = " + childEntity.getClassName() + "_HDBHome.getInstance().selectWithWhere(getDBContext(),whereClause);");
		out.println("if ( " + GenUtils.lcaseFirst(rs.getChildName()) + " != null ) {");
		out.tab();
		out.println(GenUtils.lcaseFirst(rs.getChildName()) + ".set" + rs.getName() + "((" + entity.getClassName() + ")this);");
		out.untab();
		out.println("}");
		out.println("set" + rs.getChildName() + "(" + GenUtils.lcaseFirst(rs.getChildName()) + ");");
		out.untab();
		out.println("}");
 		// Three tab and three untab calls pair up with the three opening braces emitted above.
 		out.untab();
		out.println("}");
		
		generateChildWhereClauseMethod(rs, childEntity);
	}
	
	/**
	 * Emits nothing when the child keeps no history, so no list loader or where clause is
	 * generated for it.
	 */
	protected void generateParentSideMethod(RelationShip rs) {
		Entity childEntity = entityRepository.getEntity(rs.getEntityName());
		// check if the child has history..
		if( !childEntity.isHasHistory() ) {
		   return;
		}
		
		// now proceed as in the base class
		generateChildListLoadedMethod(rs, childEntity);
	    generateChildListWhereClauseMethod(rs, childEntity);
	}
	
	private void generateChildListLoadedMethod(RelationShip rs, Entity childEntity) {
		String listName = rs.getChildName() + "List";

		out.println("protected void    load" + listName + "() {");
		out.tab();

		out.println("if ( !isNewRecord() ) {");
		out.tab();

        // The prepared-statement path is chosen only when the entity uses prepared selects and
        // hasSkewedData is false for the relationship. The same test in
        // generateChildListWhereClauseMethod keeps the "?" placeholders and the bound arr in step.
        if (entity.usePreparedStmtForSelect()  && !hasSkewedData(rs,childEntity)) {
           out.println("String whereClause = get" + listName + "WhereClause();" );
		   out.println("Object [] arr = " + getChildPSArr(rs,childEntity) );
		   out.println("List " + listName + " = " + childEntity.getClassName() + "_HDBHome.getInstance().listEntitiesWithWhereClausePS(getDBContext(),whereClause, Integer.MAX_VALUE, null, arr);");
		}else{
        	  out.println("String whereClause = get" + listName + "WhereClause();" );
		      out.println("List " + listName + " = " + childEntity.getClassName() + "_HDBHome.getInstance().listWithWhere(getDBContext(),whereClause,Integer.MAX_VALUE);");
		}
		// Many-to-many lists are not given a back reference to this object.
		if ( ! ( rs instanceof ManyToManyRelationShip ) ) {
			out.println("for ( Iterator i = " + listName + ".iterator(); i.hasNext(); ) {");
			out.tab();
			out.println( childEntity.getClassName() + " o = (" + childEntity.getClassName() + ")i.next();");
			out.println("o.set" + rs.getName() + "((" + entity.getClassName() + ")this);");
			out.untab();
			out.println("}");
		}
		out.println("set" + rs.getChildName() + "List(" + listName + ");");
		out.untab();
		out.println("}else{");
		out.tab();
		// New records get an empty list rather than a database query.
		out.println("set" + rs.getChildName() + "List(new ArrayList());");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}"); out.println(2);
	 }

	private void generateChildListWhereClauseMethod(RelationShip rs, Entity childEntity) {
		String listName = rs.getChildName() + "List";
		if ( entity.usePreparedStmtForSelect()  && !hasSkewedData(rs,childEntity)) {
			out.println("protected String get"  + listName + "WhereClause() {");
			out.tab();
			out.println("StringBuffer sbuf = new StringBuffer();");
			generateChildWhereClausePS(rs, childEntity);
			out.println("return sbuf.toString();");
			out.untab();
			out.println("}");
		}
		else {
			out.println("protected String get" + listName + "WhereClause() {");
			out.tab();
			out.println("StringBuffer sbuf = new StringBuffer();");
			generateChildWhereClause(rs, childEntity);
			out.println("return sbuf.toString();");
			out.untab();
			out.println("}");
		}
	}
	

	/**
	 * For example, child table code "T1" gives "T1_H".
	 */
	protected String getChildTableCode(Entity childEntity) {
		return childEntity.getTableCode() + "_H";
	}
	
	
	/**
	 * A foreign entity that is missing or keeps no history gets no accessor, loader or where
	 * clause.
	 */
	protected void generateForeignAccessors(RelationShip rs) {
		Entity fn = entityRepository.getEntity(rs.getForeignEntity());
		if ( fn == null ) {
			return;
		}
		if ( !fn.isHasHistory() ) {
			return;
		}
		
		String varName = GenUtils.lcaseFirst(rs.getName());
		generateLoadRelationShipNameMethod(rs, varName, fn);

		// The prepared-statement where clause is emitted under the same condition used for child
		// lists.
		if ( entity.usePreparedStmtForSelect() && !hasSkewedData(rs,fn)  ) {
			generateWhereClausePS(rs,fn);
		}
		else {
			generateRelationShipWhereClause(rs, fn);
		}
	}

	private void generateRelationShipWhereClause(RelationShip rs, Entity fn) {
		out.println("protected String get" + rs.getName() + "WhereClause(){");
        out.tab();
        out.println("StringBuffer sbuf = new StringBuffer();");
        out.println("sbuf.append(\" WHERE \");");
        RelationShip.ColumnMap cm[] = rs.getColMap();
        boolean appended = false;
        // Column maps whose parent name is not an attribute of the foreign entity are skipped. If
        // none match, the emitted method returns just " WHERE ". With two matches the SQL reads "
        // WHERE T_H.A=...  AND  T_H.B=...", with the values appended by addWhereClauseCondition.
        for ( int i=0; i< cm.length; i++) {
           Attribute pa = fn.getAttribute(cm[i].getParentName());
           Attribute ca = entity.getAttribute(cm[i].getName());
           if ( pa != null ) {
              if ( appended ) {
                 out.println("sbuf.append(\"  AND  \");");
              }
              appended = true;
              out.println("sbuf.append(\"" + fn.getTableCode() + "_H." + pa.getColumnName() + "=\");");
              addWhereClauseCondition(pa, ca, cm[i].getName());
           }
        }
        out.println("return sbuf.toString();");
        out.untab();
        out.println("}");
	}
	
	private void generateisHistoryMethod()
	{
		out.println("public boolean isHistory(){");
		out.tab();
		out.println("return true;");
		out.untab();
		out.println("}");
	}
	
	private void generateLoadRestMethod()
	{
	   String entClsName = entity.getClassName();
	   out.println("protected void loadRest(){");
	   out.tab();
	   out.println(entClsName + "_HDBHome.getInstance().loadRest(this);");
	   out.untab();
	   out.println("}");
	}

	/**
	 * For example, "insert" on entity Order emits a public insert() that calls
	 * Order_HDBHome.getInstance().insert(getDBContext(), this).
	 */
	private void generateDbOperationFunction(String operation) {
		out.println(1);
		out.println("public void " + operation + "() {");
		out.tab();
		out.println(entity.getClassName() + "_HDBHome.getInstance()." + operation + "(getDBContext(), this);");
		out.untab();
		out.println("}");
	}

	private void generateInsert(){
		generateDbOperationFunction("insert");
		generateDbOperationFunction("insertNoKeyGen");
	}
	
	private void generateDelete(){
		generateDbOperationFunction("delete");
		generateDbOperationFunction("deleteRecursive");
		generateDbOperationFunction("deleteNoCheck");				
	}
	
     private void generateUpdate(){
         generateDbOperationFunction("update");
         generateDbOperationFunction("updateRecursive");
         generateDbOperationFunction("updateNoCheck");
     }
     
     /**
      * Returns true when the mapped parent column names cover the foreign entity's whole primary
      * key, or every attribute of one of its unique indices. For example, primary key [A] with
      * mapped parents [A, B] gives true; mapped parents [B] give true only if some unique index is
      * exactly covered by [B].
      */
     private boolean checkPrimaryKeyIsPartOfFKey(Entity fn, RelationShip.ColumnMap[] cm) {
    	     	    	 
    	 List fPK = Arrays.asList(fn.getPrimaryKey());
    	 List cmparentNames = new ArrayList();
         for ( int i=0; i< cm.length; i++) {	  
             cmparentNames.add(cm[i].getParentName());
         }	    	 
    	 if ( cmparentNames.containsAll(fPK) )
         {
        	 return true;
         }
    	 for(Iterator i=fn.getIndices().iterator(); i.hasNext();){
    		 Index index = (Index)i.next();
    		 if(index.isUnique()){
    			 Attribute[] attrs = index.getAttributes();
    			 List l = new ArrayList();
    			 for(int j=0;j<attrs.length;j++)
    			   l.add(attrs[j].getName());
    			 if(cmparentNames.containsAll(l)){ /* check if the child key fields is
    			 subset of the parent key or unique key.. If the child key fields is 
    			 subset then we need to generate where clause in child to get the 
    			 parent ..*/
    				    			 
    				return true;
    			 }
    		 }    		 
    	 }
    	 return false;    		     	 
     }
     
   /**
    * Mirrors the foreign-side clause with roles swapped: each condition is on a column of the
    * child's _H table, with its value taken from this entity's mapped parent attribute.
    */
   protected void generateChildWhereClauseMethod(RelationShip rs, Entity childEntity) {
     out.println("protected String get" + rs.getChildName() + "WhereClause() {");
     out.tab();
     out.println("StringBuffer sbuf = new StringBuffer();");
     out.println("sbuf.append(\" WHERE \");");
     RelationShip.ColumnMap cm[] = rs.getColMap();
     boolean appended = false;
     for ( int i=0; i< cm.length; i++) {
        Attribute ca = childEntity.getAttribute(cm[i].getName());
        Attribute pa = entity.getAttribute(cm[i].getParentName());        
        // Maps whose child attribute is missing are skipped, so "  AND  " is emitted only between
        // conditions that were actually written.
        if ( ca != null ) {
           if ( appended ) {
              out.println("sbuf.append(\"  AND  \");");
           }
           appended = true;
           out.println("sbuf.append(\"" + childEntity.getTableCode() + "_H." + ca.getColumnName() + "=\");");

           addWhereClauseCondition(ca, pa, cm[i].getParentName());
        }
     }
     out.println("return sbuf.toString();");
     out.untab();
     out.println("}");
   }

	/**
	 * Writes "= ?" placeholders instead of literal values, and the generated method name ends in
	 * WhereClausePS.
	 */
	protected void generateWhereClausePS(RelationShip rs, Entity fn){
		out.println("protected String get" + rs.getName() + "WhereClausePS(){");
        out.tab();
        out.println("StringBuffer sbuf = new StringBuffer();");
        out.println("sbuf.append(\" WHERE \");");
        RelationShip.ColumnMap cm[] = rs.getColMap();
        boolean appended = false;
        for ( int i=0; i< cm.length; i++) {
           Attribute pa = fn.getAttribute(cm[i].getParentName());
           entity.getAttribute(cm[i].getName());
           if ( pa != null ) {
              if ( appended ) {
                 out.println("sbuf.append(\"  AND  \");");
              }
              appended = true;
              out.println("sbuf.append(\"" + fn.getTableCode() + "_H." + pa.getColumnName() + "= ? \");");
           }
        }
        out.println("return sbuf.toString();");
        out.untab();
        out.println("}");	
	}
	
	/**
	 * Both batch methods take the context as a parameter rather than calling getDBContext().
	 */
	private void generateBatchMethods()
	{
		out.println(1);
		out.println("public void addToBatch(YFCDBContext ctx) throws YFCDBException {");
		out.tab();
		out.println(entity.getClassName() + "_HDBHome.getInstance().addToBatch(ctx, this);");
		out.untab();
		out.println("}");
		out.println(2);
	    out.println("public void executeBatch(YFCDBContext ctx) throws YFCDBException {");
	    out.tab();
	    out.println(entity.getClassName() + "_HDBHome.getInstance().executeBatch(ctx, this);");
	    out.untab();
	    out.println("}");
		
	}
}
