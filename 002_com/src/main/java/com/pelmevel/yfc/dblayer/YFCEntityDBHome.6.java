package com.pelmevel.yfc.dblayer;

import com.ibm.icu.text.DecimalFormat;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import java.util.List;
import java.util.Random;
import java.util.Set;

@SuppressWarnings({ "unchecked", "rawtypes", "serial", "deprecation" })
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements YFCDatabaseTypes {

    public static boolean isHintNeeded = false;
    
    // Returns randupto's range 0..randupto-1 padded to two digits, for example 7 becomes "07". The
    // shared format is used only under its lock because formatter instances are not thread-safe.
    private String getRandomPrefix() {
        int number = rndGen.nextInt(randupto);
        String x;
        synchronized (fmt) {
			x=fmt.format(number);
        }
        return x;
    }
    protected boolean addWhereClauseForNonDateDT(String sJavaDataType, String tableCode, StringBuffer sbuf, String aname,
    		String xmlName, YFCElement nodeElem, String conditionOp, String sColumnName, boolean isConfiguredForTS, String sTSIndexName, boolean isNullable, boolean notFirst, boolean isCaseInsensitive, String shadowColumn, boolean isInUpperCaseOnly) {
    	// When none of the four attributes is present, nothing is appended and notFirst comes back
    	// unchanged.
    	boolean include = nodeElem.hasAttribute(xmlName) || nodeElem.hasAttribute("From" + xmlName) || nodeElem.hasAttribute("To"+xmlName) || nodeElem.hasAttribute(xmlName + "QryType");
        if (!include) {
            return notFirst;
        }

        if ("long".equalsIgnoreCase(sJavaDataType)) {
        	long lNumber = nodeElem.getLongAttribute(xmlName);
        }
        if ("double".equalsIgnoreCase(sJavaDataType)) {
        	double lNumber = nodeElem.getDoubleAttribute(xmlName);
        }
        String searchMode = null;
        if (isCaseInsensitive) {
        	 searchMode = getCaseInsensitiveSearchMode(sColumnName);
        }
        
        String anameValue = nodeElem.getAttribute(xmlName);
        if(isInUpperCaseOnly){
        	anameValue = anameValue == null ? null : anameValue.toUpperCase();
        }
        String anameValueLC = null;
        if (isCaseInsensitive) {
       	 anameValueLC = anameValue != null ? anameValue.toLowerCase() : null;
        }
    	String anameOP = nodeElem.getAttribute(xmlName + "QryType");

        // A value given without a QryType attribute defaults to an equality match.
        if (isVoid(anameOP) && !isVoid(anameValue)) {
            anameOP = "EQ";
        }

        // Note that anamevalue and anameop could both be null. This could
        // be the case if the child exists.
        if (!isVoid(anameOP) && !isVoid(anameValue) || "BETWEEN".equals(anameOP) || "VOID".equals(anameOP) || "NOTVOID".equals(anameOP)
                || isNullable && ("ISNULL".equals(anameOP) || "NOTNULL".equals(anameOP))) {
            // This is saved before anything is appended so the insert below can put the opening
            // parenthesis in front of exactly this attribute's conditions.
            final int bufPosition = sbuf.length();
            boolean addedCondition = true;
            if ("BETWEEN".equals(anameOP)) {
                String anamevalue1 = nodeElem.getAttribute("From" + xmlName);
                String anamevalue2 = nodeElem.getAttribute("To" + xmlName);
                // ENABLED searches only the shadow column, using lower-cased bounds. MIXED joins
                // the original column and the lower-cased shadow column with OR.
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		String anameValue1LC = anamevalue1 == null ? null : anamevalue1.toLowerCase();
                		String anameValue2LC = anamevalue2 == null ? null : anamevalue2.toLowerCase();
                		addedCondition = addCondition(sbuf, anameValue1LC, anameValue2LC, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		String anameValue1LC = anamevalue1 == null ? null : anamevalue1.toLowerCase();
                		String anameValue2LC = anamevalue2 == null ? null : anamevalue2.toLowerCase();
                		addedCondition = addCondition(sbuf, anamevalue1, anamevalue2, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable);
                		sbuf.append( " OR ");
                		addedCondition = addCondition(sbuf, anameValue1LC, anameValue2LC, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable);
                	}
                } else {
                	addedCondition = addCondition(sbuf, anamevalue1, anamevalue2, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable);
                }
            } else {
            	if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		anameValue = anameValue == null ? null : anameValue.toLowerCase();
                		addedCondition = addCondition(sbuf, anameValueLC, null, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable, isConfiguredForTS);
						// The result is stored in the public static flag, so it is shared by every
						// home.
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		addedCondition = addCondition(sbuf, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
                		isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
						sbuf.append( " OR ");
                		addedCondition = addCondition(sbuf, anameValueLC, null, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable, isConfiguredForTS);
                		isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}
                } else {
                	addedCondition = addCondition(sbuf, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
                isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                }
            }
            if (notFirst && addedCondition) {
                // The opening parenthesis, with the joining operator when another condition came
                // before, goes in at the position saved before this attribute's conditions were
                // appended. Only this attribute's conditions are wrapped, for example " AND (
                // T.COL = 'x' ) ".
                sbuf.insert(bufPosition, " " + conditionOp + " ( ");
                sbuf.append(" ) ");
            } else if (addedCondition) {
                sbuf.insert(bufPosition, " ( ");
                sbuf.append(" ) ");
                notFirst = true;
            }
        }
        return notFirst;
    }
	
    
    // The hint is fetched and set at most once. After it is set, false is returned, so later calls
    // that store the result skip it. Otherwise the incoming flag is returned as is.
    private boolean addHint(boolean isHintNeeded, String tableCode, String sTSIndexName) {
		if (isHintNeeded) {
			String hint = YFCQueryBuilder.fetchTextIndexHint(tableCode, sTSIndexName);
			setIndexHint(hint);
			isHintNeeded = false;
		}
		return isHintNeeded;
	}
	protected boolean addWhereClauseForNonDateDT(String sJavaDataType, String tableCode, PLTQueryBuilder pltQueryBuilder, String aname,
        String xmlName, YFCElement nodeElem, String conditionOp, String sColumnName, boolean isConfiguredForTS, String sTSIndexName, boolean isNullable, boolean notFirst, boolean isCaseInsensitive, String shadowColumn, boolean isInUpperCaseOnly, boolean isCharField) {

        boolean include = nodeElem.hasAttribute(xmlName) || nodeElem.hasAttribute("From" + xmlName) || nodeElem.hasAttribute("To"+xmlName) || nodeElem.hasAttribute(xmlName + "QryType");
        if (!include) {
            return notFirst;
        }
        
        Object anameValue = getNondateDataFromNodeElement(nodeElem, xmlName, sJavaDataType);
        // The String cast means upper-casing and case-insensitive search need a value that stayed
        // a String, not one parsed into a long, double or integer.
        if(isInUpperCaseOnly){
        	anameValue = anameValue == null ? null : ((String)anameValue).toUpperCase();
        }
        String searchMode = null;
        if (isCaseInsensitive) {
          	 searchMode = getCaseInsensitiveSearchMode(sColumnName);
           }
        Object anameValueLC = null;
        if (isCaseInsensitive) {
       	 anameValueLC = anameValue != null ? ((String)anameValue).toLowerCase() : null;
        }
        String anameOP = nodeElem.getAttribute(xmlName + "QryType");

        if (isVoid(anameOP) && !isVoid(anameValue)) {
            anameOP = "EQ";
        }

        // Note that anamevalue and anameop could both be null. This could
        // be the case if the child exists.
        boolean	addedCondition = false;
        if (!isVoid(anameOP) && !isVoid(anameValue) || "BETWEEN".equals(anameOP) || "VOID".equals(anameOP) || "NOTVOID".equals(anameOP)
                || isNullable && ("ISNULL".equals(anameOP) || "NOTNULL".equals(anameOP))) {
            if ("BETWEEN".equals(anameOP)) {
            	Object anamevalue1 = getNondateDataFromNodeElement(nodeElem, "From" + xmlName, sJavaDataType);
            	Object anamevalue2 = getNondateDataFromNodeElement(nodeElem, "To" + xmlName, sJavaDataType);
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		Object anameValue1LC = anamevalue1 == null ? null : ((String)anamevalue1).toLowerCase();
                		Object anameValue2LC = anamevalue2 == null ? null : ((String)anamevalue2).toLowerCase();
						
                		addedCondition = addCondition(this,
								pltQueryBuilder, anameValue1LC, anameValue2LC, anameOP,
                				tableCode + "." + shadowColumn, sJavaDataType,
                				isNullable, false, notFirst, conditionOp, isCharField);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		Object anameValue1LC = anamevalue1 == null ? null : ((String)anamevalue1).toLowerCase();
                		Object anameValue2LC = anamevalue2 == null ? null : ((String)anamevalue2).toLowerCase();
						// Here addCondition writes the joining operator. When a condition came
						// before, the opening parenthesis is passed after conditionOp. Otherwise
						// it is appended first, before this attribute's first condition.
						if (notFirst) {
							addedCondition = addCondition(this,
									pltQueryBuilder, anamevalue1, anamevalue2,
									anameOP, tableCode + "." + sColumnName,
									sJavaDataType, isNullable, false,
									notFirst, conditionOp + " ( ", isCharField);
						} else {
							pltQueryBuilder.appendOpenParenthesis();
							addedCondition = addCondition(this,
									pltQueryBuilder, anamevalue1, anamevalue2,
									anameOP, tableCode + "." + sColumnName,
									sJavaDataType, isNullable, false,
									notFirst, conditionOp, isCharField);
						}
						
						// The shadow-column condition is always joined with OR, since notFirst is
						// forced to true. The close parenthesis ends the group opened above.
						addedCondition = addCondition(this,
								pltQueryBuilder, anameValue1LC, anameValue2LC,
								anameOP, tableCode + "." + shadowColumn,
								sJavaDataType, isNullable, false, true, "OR",
								isCharField);
						pltQueryBuilder.appendCloseParenthesis();
                	}
                } else {
					addedCondition = addCondition(this,
							pltQueryBuilder, anamevalue1, anamevalue2,
							anameOP, tableCode + "." + sColumnName,
							sJavaDataType, isNullable, false, notFirst,
							conditionOp, isCharField);
                }
            } else {
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
						addedCondition = addCondition(this, pltQueryBuilder,
								anameValueLC, null, anameOP, tableCode	+ "."
										+ shadowColumn, sJavaDataType,
								isNullable, isConfiguredForTS, notFirst,
								conditionOp, isCharField);
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
					} else if (isCaseInsensitive && "MIXED".equals(searchMode)) {
						if (notFirst) {
							addedCondition = addCondition(this,
									pltQueryBuilder, anameValue, null, anameOP,
									tableCode + "." + sColumnName,
									sJavaDataType, isNullable, isConfiguredForTS,
									notFirst, conditionOp + " (", isCharField);
						} else {
							pltQueryBuilder.appendOpenParenthesis();
							addedCondition = addCondition(this,
									pltQueryBuilder, anameValue, null, anameOP,
									tableCode + "." + sColumnName,
									sJavaDataType, isNullable, isConfiguredForTS,
									notFirst, conditionOp, isCharField);
						}
						
						addedCondition = addCondition(this,
								pltQueryBuilder, anameValueLC, null,
								anameOP, tableCode + "." + shadowColumn,
								sJavaDataType, isNullable, isConfiguredForTS,
								true, " OR ", isCharField);
						pltQueryBuilder.appendCloseParenthesis();
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}
                } else {
                	addedCondition = addCondition(this, pltQueryBuilder, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst, conditionOp, isCharField);
                isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                }
            }
            
        }
        
        // Once any condition has been added, the next attribute must be prefixed with conditionOp.
        if (addedCondition && !notFirst) {
        	notFirst = true;
        }
        return notFirst;
    }
	

	// Missing or empty attributes come back as the raw string and are not parsed, so an absent
	// number stays void. Type names match without regard to case. Any type other than long, double
	// or integer keeps the string.
	protected Object getNondateDataFromNodeElement(YFCElement nodeElem, String xmlName, String sJavaDataType) {
		String val = nodeElem.getAttribute(xmlName);
		//long/double/int types should return void if attribute doesn't have a value.
		//To fix data type errors while building query, it is better to return void
		if(YFCCommon.isVoid(val))return val;
		
		Object anameValue = null;
        if ("long".equalsIgnoreCase(sJavaDataType)) {
        	anameValue = nodeElem.getLongAttribute(xmlName);
        } else if ("double".equalsIgnoreCase(sJavaDataType)) {
        	anameValue = nodeElem.getDoubleAttribute(xmlName);
        } else if("integer".equalsIgnoreCase(sJavaDataType)){
        	anameValue = nodeElem.getIntAttribute(xmlName);
        } else {
        	anameValue = val;
        }
		return anameValue;
	}

	// Seeded from the clock, so each home instance draws its own sequence.
	private Random        rndGen     = new Random(System.currentTimeMillis());
    private DecimalFormat fmt        = new DecimalFormat("00");
    private static int    randupto;
    private static int    keyInstanceNoOffset;
    
    protected Entity.KeyType getKeyType() {
        return Entity.KeyType.defaultkeytype;
    }
    
    protected int getRandomKeyInsertionPoint(){
    	return 10;
    }
    
    protected int getNodebasedKeyInsertionPoint(){
    	return 10;
    }
    // When the property is not configured, the value defaults to "N".
    private String suffixKey_Property = YFCConfigurator.getInstance().getProperty("SUFFIX_KEY_WITH_INSTANCE_NO","N");

	private static final boolean escapeLikeClauses;

   
    public void listEntitiesWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, List aList, int aMaxRows, Set columns) {
        listEntitiesWithWhereClause(ctx, builder, aList, aMaxRows, columns, false);
    }
    // Suppressed history tables return at once and leave aList untouched.
    public void listEntitiesWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, List aList, int aMaxRows, Set columns, boolean getDistinctRecords) {
        if (suppressHistory(ctx, "listWithWhere")) {
            return;
        }
        
        boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
        if (applyDSG) {
            // The builder is cloned before the data security extensions run, so changes they make
            // do not reach the caller's builder.
            if (builder != null) {
                builder = builder.clone();
            }
            YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeList", builder, getTableName());
        }        

        // Bind values and the builder are handed on only in prepared-statement style. Otherwise
        // the where clause is expected to carry its values inline.
        if (builder.isPreparedStatementStyle()) {
            listEntitiesWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), aList, aMaxRows, columns, builder.getColumnValues(), builder, false, getDistinctRecords);
        } else {
            listEntitiesWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), aList, aMaxRows, columns, null, null, false, getDistinctRecords);
        }
    }

    public YFCEntity selectEntityWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, boolean forUpd, boolean wait, Set columns) {
        // The caller's builder is cloned for the same reason as in the list path before the
        // beforeSelect extensions run.
        boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
        if (applyDSG) {
            if (builder != null) {
                builder = builder.clone();
            }
            YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeSelect", builder, getTableName());
        }        
        
        if (builder.isPreparedStatementStyle()) {
            return selectEntityWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), forUpd, wait, columns, builder.getColumnValues(), false);
        } else {
            return selectEntityWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), forUpd, wait, columns, null, false);
        }
    }

    /**
     * Appends the conditions of the DataSecurity and ComplexQuery child
     * elements of the given element to the query builder.
     * @param pltQueryBuilder
     * @param element
     * @param tableCode
     */
    protected final void addAdvancedWhereClause(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode){
    	// DataSecurity is appended first. ComplexQuery then reads hasQueryAdded, so it is joined
    	// onto whatever DataSecurity added.
    	addComplexQuery(pltQueryBuilder, element, tableCode, "DataSecurity");
        addComplexQuery(pltQueryBuilder, element, tableCode, "ComplexQuery");
    }
    
    
    private final void addComplexQuery(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode, String nodeName) {
		
    	// Whether the outer builder already has conditions decides how the child query's leading
    	// connector is handled.
    	boolean notFirst = pltQueryBuilder.hasQueryAdded();
        /*
         * Getting the query attributes from input and constructing
         * where clause
         */
        YFCElement datasecurity = element.getChildElement(nodeName);
        if (datasecurity != null) {
        	if(isCatchAllFilterRequired()){
        		addCatchAllFilterForComplexQry(pltQueryBuilder, tableCode, notFirst, datasecurity);
        	}else{
        		PLTQueryBuilder datasecurityQryBldr = getComplexWhereClausePS(datasecurity, tableCode, notFirst);
        		String datasecurityWhereClause = datasecurityQryBldr.getWhereClause();
				// The sub-builder is merged only when it produced at least one condition, so an
				// empty child node leaves the query unchanged.
				if (datasecurityQryBldr.hasQueryAdded()) {
        		pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
        	}
        	}
        }
	}

	private void addCatchAllFilterForComplexQry(
			PLTQueryBuilder pltQueryBuilder, String tableCode,
			boolean notFirst, YFCElement datasecurity) {
		PLTQueryBuilder datasecurityQryBldr = getComplexWhereClausePS(datasecurity, tableCode);
		String datasecurityWhereClause = datasecurityQryBldr.getWhereClause();
		if(!isVoid(datasecurityWhereClause)){
			if(notFirst){
				pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
			}else{
				// With nothing before it, a leading connector needs a neutral left operand. "(1 =
				// 1) AND x" reduces to x, and "(1 != 1) OR x" also reduces to x.
				if(datasecurityWhereClause.trim().startsWith("AND")){
					pltQueryBuilder.append("(1 = 1)");
					pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
				}else{
					pltQueryBuilder.append("(1 != 1)");
					pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
				}
			}	
		}		
	}

	// This form always builds with addOuterJoin set to true.
	protected final PLTQueryBuilder getComplexWhereClausePS(YFCElement aElm, String tableCode) {
		return this.getComplexWhereClausePS(aElm, tableCode, true);
	}

	protected final PLTQueryBuilder getComplexWhereClausePS(YFCElement aElm, String tableCode, boolean addOuterJoin) {
		YFCQuery oQuery = new YFCQuery(aElm, tableCode, this);
		return oQuery.getWhereClausePS(addOuterJoin);
	}

	public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder) {
        Object isolationState = null;
        // The facts partition is set up before the try block, and the finally block always cleans
        // it, including on the suppressed early return.
        String partitionId = addFacts(ctx);
        try {
            // The current isolation state is saved so the finally block can restore it after the
            // count switches to uncommitted reads.
            isolationState = ctx.getIsolationLevelState();
            if (suppressHistory(ctx, "countWithWhere")) {
                return 0;
            }
            
            boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
            if (applyDSG) {
                if (pltQueryBuilder != null) {
                    // The builder is cloned so the beforeCount extensions do not change the
                    // caller's builder.
                    pltQueryBuilder = pltQueryBuilder.clone();
                }
                YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeCount", pltQueryBuilder, getTableName());
            }        

            // Uncommitted isolation applies only to this count. It is reset in the finally block
            // even if the count throws.
            setIsolationLevelUncommited(ctx);
            return countWithWhereRS(ctx, pltQueryBuilder);
        } finally {
            ctx.resetIsolationLevelState(isolationState);
            cleanFacts(ctx, partitionId);
        }
    }

}
