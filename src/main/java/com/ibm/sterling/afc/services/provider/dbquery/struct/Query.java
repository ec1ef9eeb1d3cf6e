/*
 * Rewrites a user-entered SELECT statement into SQL that returns one page of rows at a time, after
 * rejecting data-modifying keywords and restricted or foreign schemas. buildQuery prepares the
 * text once through prepareQuery, which splits it with regular expressions and sends it to a
 * single-table builder or a multi-table builder. The single-table builder pages by primary key: it
 * keeps a head and a tail and puts a key filter between them. The multi-table builder wraps the
 * query with a row number and pages by number ranges. Pagination position lives in mutable fields
 * (maxRow, maxPkValue, prevPks), so each buildQuery call moves the page. Preparation settings such
 * as pagination and multiTable must be set before the first call.
 */
package com.ibm.sterling.afc.services.provider.dbquery.struct;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Mutable per-request state; an instance is not reset between pages, so one object follows one
 * user session through next/previous calls.
 */
public class Query
{
    
    /**
     * Text exactly as entered; prepareQuery reads it and getQueryForSingleTable re-prepares from
     * it when an ORDER BY cannot be paged by key.
     */
    private String      query                   = null;
    /**
     * Prepared SQL, cached after the first buildQuery: one element holds a complete statement, two
     * elements hold a "SELECT cols FROM table" head and a condition/order tail that the limit
     * clause is placed between.
     */
    private String[]    executableQuery         = null; 
    /**
     * Upper row-number bound of the current page in multi-table mode; grows and shrinks by
     * rowLimit per page.
     */
    private int         maxRow                  = 0;
    /**
     * Rows per page; the two-argument constructor caps it at maxRowLimit.
     */
    private int         rowLimit                = 0;
    private boolean     paginate                = true;
    private boolean     multiTable              = false;
    private boolean     action                  = true;
    /**
     * Key column used for single-table paging, found from table metadata during preparation.
     */
    private String      pkName                  = null;
    /**
     * Key of the last row already shown; the next single-table page asks for keys greater than
     * this.
     */
    private String      maxPkValue              = null;
    /**
     * Colon-terminated stack of page-start keys, newest first: addPrevPk("A") then addPrevPk("B")
     * gives "B:A:".
     */
    private String      prevPks                 = "";		 
    /**
     * Holds a FROM clause copy that gets generated labels inserted; it stays non-null only when
     * such an insert happened, and then replaces the parsed FROM text in getQueryForMultiTable.
     */
    private StringBuffer fromClause             = null;
    private boolean     retriedWithPagination   = false;
    private String      exportNumberAsText      = "N";
    /**
     * True after the column list was re-split around a nested from; it makes
     * getColumnLabelsAndCheckSchema skip its comma-list branch.
     */
    private boolean clauseAdjusted              = false;
    private boolean     fetchClauseAdjustedForClob		= false;

    
	private static final String			INPUT_EXCEPTION	                        = "INPUT_EXCEPTION";
	private static final String			INPUT_EXCEPTION_FOR_QUERY               = "INPUT_EXCEPTION_FOR_QUERY";
	/**
	 * Default cap of 10000 rows; replaced only in the two-argument constructor when the system
	 * property parses.
	 */
	private int                         maxRowLimit                             = Integer.parseInt("10000");
	/**
	 * Raw property text, read once per class load; it may be empty, in which case the default cap
	 * stays.
	 */
	private static String               maxRowLimitConfig                       = "";
	private static final String			ORDER_BY_EXCEPTION	                    = "ORDER_BY_EXCEPTION";

	private static final YFCLogCategory	cat		= YFCLogCategory.instance(Query.class);

	/**
	 * Groups: 1 the column list (shortest match), 2 the FROM part (a parenthesised block up to the
	 * last ')' or the shortest text up to a keyword), 3 the first where/having/group by/order by
	 * keyword, 4 the rest; "select a from T where x=1" gives "a", "T", "where", "x=1".
	 */
	Pattern basePattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(\\(.*\\)|.+?)\\s*(where|having|group by|order by)\\s*(.*)",Pattern.CASE_INSENSITIVE);
    /**
     * Fallback split for queries with none of those keywords: group 1 columns, group 2 everything
     * after from.
     */
    Pattern selectPattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(.+)",Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the text before the last "fetch first n rows only" and group 2 is n, because the
     * leading group is greedy.
     */
    Pattern fetchPattern = Pattern.compile("(.*)\\s+fetch\\s+first\\s+(\\d+)\\s+rows\\s+only",Pattern.CASE_INSENSITIVE);
    
	
	static {
		maxRowLimitConfig = YFSSystem.getProperty("yfs.dbqueryclient.maxrowlimit");
	}    	
	

	/**
	 * Field-by-field copy; the executableQuery array is shared, so buildQuery's in-place trimming
	 * of its tail is seen by both objects.
	 */
	public Query(Query q)
	{
		this.query = q.query;
		this.executableQuery = q.executableQuery;
		this.maxRow = q.maxRow;
		this.rowLimit = q.rowLimit;
		this.paginate = q.paginate;
		this.multiTable = q.multiTable;
		this.action = q.action;
		this.pkName = q.pkName;
		this.maxPkValue = q.maxPkValue;
		this.prevPks = q.prevPks;
        this.retriedWithPagination = q.retriedWithPagination;
        this.exportNumberAsText = q.exportNumberAsText;
        this.fetchClauseAdjustedForClob=q.fetchClauseAdjustedForClob;
        this.maxRowLimit = q.maxRowLimit;
	}

	/**
	 * Leaves rowLimit at 0 and does not read the property, so an unpaged buildQuery falls back to
	 * FETCH FIRST maxRowLimit.
	 */
	public Query(String query)
	{
		this.query = query;
	}

    public Query(String query, int rowLimit)
    {
        this.query = query;
        // Only zero is rejected here; any other value goes on to the cap check.
        if (rowLimit == 0) {
            YFCException ex = new YFCException(INPUT_EXCEPTION);
            ex.setErrorDescription("Number of Rows cannot be 0, no results will be returned.");
            throw (ex);
        }
		// If the property is set but not a number, the parse failure is logged and the 10000
		// default stays.
		if(!YFCCommon.isVoid(maxRowLimitConfig)){
			cat.debug("Property yfs.dbqueryclient.maxrowlimit set to "+ maxRowLimitConfig );
			try{
				maxRowLimit 	= Integer.parseInt(maxRowLimitConfig);
			}catch(Exception ex){
				cat.debug("Exception in parsing the property yfs.dbqueryclient.maxrowlimit"+ex);
			}
		}
        // Example: property "500" and rowLimit 2000 give rowLimit 500; rowLimit 100 stays 100.
        if(rowLimit > maxRowLimit){
        	this.rowLimit = maxRowLimit;
        }else{
        	this.rowLimit = rowLimit;
        }
    }
    
    
    
    
    public boolean isFetchClauseAdjustedForClob() {
		return fetchClauseAdjustedForClob;
	}

	public void setFetchClauseAdjustedForClob(boolean fetchClauseAdjustedForClob) {
		this.fetchClauseAdjustedForClob = fetchClauseAdjustedForClob;
	}

    public void setMaxRow(int maxRow)
    {
        this.maxRow = maxRow;
    }

    public int getRowLimit()
    {
        return rowLimit;
    }

    public void setRowLimit(int rowLimit)
    {
        this.rowLimit = rowLimit;
    }

    /**
     * Supplying prepared parts makes buildQuery skip prepareQuery and its keyword and schema
     * checks.
     */
    public void setExecutableQuery(String[] exQuery)
    {
        this.executableQuery = exQuery;
    }

    public boolean isRetriedWithPagination()
    {
        return retriedWithPagination;
    }

    public void setRetriedWithPagination(boolean retriedWithPagination)
    {
        this.retriedWithPagination = retriedWithPagination;
    }

    public String getExportNumberAsText()
    {
        return exportNumberAsText;
    }

    public void setExportNumberAsText(String exportNumberAsText)
    {
        this.exportNumberAsText = exportNumberAsText;
    }

    /**
     * A null or blank addendum gives a one-element array, which buildQuery rejects as invalid when
     * paging a single table.
     */
    public void setExecutableQuery(String exQuery, String exQueryAddendum)
    {
    	if(exQueryAddendum == null || exQueryAddendum.trim().length() == 0)
    	{
    		this.executableQuery = new String[] {exQuery};
    	} else
    	{
	        this.executableQuery = new String[] {exQuery, exQueryAddendum};
    	}
    }

    /**
     * executableQuery must already be set or built; the length check does not guard against a null
     * array.
     */
    public String getExecutableQuery()
    {
    	if(this.executableQuery.length > 0)
    		return this.executableQuery[0];
    	return "";
    }

    public String getExecutableQueryAddendum()
    {
    	if(this.executableQuery.length == 2)
    		return this.executableQuery[1];
    	return "";
    }


    /**
     * Only toString and getAction read this flag; buildQuery takes the direction from its own
     * argument.
     */
    public void setAction(boolean action)
    {
        this.action = action;
    }

    /**
     * Must be set before the first buildQuery, because prepareQuery builds different SQL for paged
     * and unpaged runs and the result is cached.
     */
    public void setPagination(boolean paginate)
    {
        this.paginate = paginate;
    }

    public String getQuery()
    {
        return query;
    }

    public int getMaxRow()
    {
        return maxRow;
    }

    public boolean isPaginated()
    {
        return paginate;
    }

    /**
     * Setting true before preparation forces row-number paging even for a single plain table.
     */
    public void setMultiTable(boolean val)
    {
        multiTable = val;
    }

    public boolean isMultiTable()
    {
        return multiTable;
    }
    
    public boolean getAction()
    {
        return action;
    }

    public String getPkName()
    {
        return pkName;
    }

    public String getMaxPkValue()
    {
        return maxPkValue;
    }

    /**
     * Set to the key of the last row shown before asking buildQuery for the next single-table
     * page.
     */
    public void setMaxPkValue(String maxPkValue)
    {
        this.maxPkValue = maxPkValue;
    }

    /**
     * Pushes onto the front of the stack; no check is made for a colon inside the key.
     */
    public void addPrevPk(String pk)
    {
        prevPks = pk + ":" + prevPks;
    }

    /**
     * Drops the head entry and returns the new head, or "" when the stack empties: "B:A:" becomes
     * "A:" and returns "A", then "A:" becomes "" and returns "".
     */
    private String popPrevPk()
    {
        if(prevPks.length() == 0)
            return "";   
        if(prevPks.indexOf(":") == (prevPks.length() - 1))
        {
            prevPks = "";
            return "";   
        }
        else
            prevPks = prevPks.substring(prevPks.indexOf(":") + 1);
        return prevPks.substring(0, prevPks.indexOf(":"));
    }

    public void setPrevPks(String prevPks)
    {
        this.prevPks = prevPks;
    }

    public String getPrevPks()
    {
        return prevPks;
    }

    /**
     * Multi-table mode reports a previous page once maxRow passes the first page; single-table
     * mode checks whether any key is stacked.
     */
    public boolean hasPrevPage()
    {
        if(multiTable)
            return (maxRow > rowLimit);
        else if(prevPks != null && prevPks.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Mutates maxRow, so a call moves the window forward by one page.
     */
    private int nextRowLimit()
    {
        maxRow += rowLimit;
        return maxRow;
    }

    /**
     * Never goes below the first page: with rowLimit 50, maxRow 100 becomes 50, and maxRow 50
     * stays 50.
     */
    private int prevRowLimit()
    {
        if(maxRow > rowLimit)
            maxRow -= rowLimit;
        return maxRow;
    }

    /**
     * Lower exclusive row bound of the current page, 0 on the first page.
     */
    private int lowerRowLimit()
    {
        if(maxRow > rowLimit)
            return maxRow - rowLimit;
        else
            return 0;
    }

	/**
	 * Builds the filter placed after the prepared head, and moves the stored page position as a
	 * side effect, so calling it twice skips a page.
	 */
	private String getLimitClause(boolean next)
	{
	    cat.debug("Enter: getLimitClause");
	    String whereClause = "";
        if(!paginate)
            return "";
        // Example: rowLimit 50 and maxRow 0, next, give maxRow 50 and " WHERE (RN<=50 AND RN>0) ";
        // going back from maxRow 100 gives the same window.
        if(multiTable)
        {
            if(next)
            {
                nextRowLimit();
                whereClause = " WHERE (RN<=" + maxRow + " AND RN>" + lowerRowLimit() + ") ";
            }
            else
            {
                prevRowLimit ();
                whereClause = " WHERE (RN<=" + maxRow + " AND RN>" + lowerRowLimit() + ") ";
            }
        }
        else
        {
            if(next)
            {
                // Without a last key, " WHERE 1=1 " is emitted when the query has a where, because
                // the prepared tail then starts with " AND ..."; with no where the tail starts
                // with ORDER BY and no filter is needed.
                if(maxPkValue != null)
                    whereClause = " WHERE " + pkName + " > " + toStringLiteral(maxPkValue) + " ";
                else if(query.toLowerCase().contains("where"))
                    whereClause = " WHERE 1=1 ";
            }
            else
            {
                // Going back pops the stack and asks for keys after the previous page's start key;
                // an empty stack restarts from the first row.
                String pk = popPrevPk();
                if(pk.length() > 0)
                    whereClause = " WHERE " + pkName + " > " + toStringLiteral(pk) + " ";
                else
                    whereClause = " WHERE 1=1 ";
            }
        }
		cat.debug("Exit: getLimitClause");
		return whereClause;
	}

	/**
	 * Doubles embedded single quotes, so a'b becomes 'a''b'.
	 */
	private static String toStringLiteral(String value)
	{
		return "'" + value.replace("'", "''") + "'";
	}

    /**
     * Produces the SQL for the requested page; the first call prepares and caches executableQuery,
     * and later calls only rebuild the limit clause around the cached parts.
     */
    public String buildQuery(boolean next) throws YFCException, SQLException
    {
	    cat.debug("Enter: buildQuery");
		String allSubQueries = "";
		// Cleared per call so a re-split from an earlier preparation does not change later label
		// parsing.
		clauseAdjusted = false;
		if(executableQuery == null)
		{
		    executableQuery = prepareQuery(query);  
		}

		if(executableQuery == null)
		{
		    YFCException ex = new YFCException(INPUT_EXCEPTION);
		    ex.setErrorDescription("Invalid query.");
		    throw (ex);
		}

		// Single-table paging needs both head and tail, because the key filter goes between them.
		if(!multiTable && paginate)
        {
		    if(executableQuery.length < 2)
            {
		        YFCException ex = new YFCException(INPUT_EXCEPTION);
		        ex.setErrorDescription("Invalid query.");
		        throw (ex);
		    }
		    // A user fetch count below the page size is kept as it is: tail "order by id fetch
		    // first 20 rows only" with rowLimit 50 returns 20 rows.
		    if((null != executableQuery[1]) && (executableQuery[1].toLowerCase().contains("fetch first"))){
		    	Matcher matcher = fetchPattern.matcher((executableQuery[1].toLowerCase()).substring(executableQuery[1].toLowerCase().indexOf(" fetch first")));
	        	if(matcher.find()){
	        		if(Integer.parseInt(matcher.group(2)) < rowLimit){
	        			return executableQuery[0] + getLimitClause(next) +  " " +  executableQuery[1];
	        		}
	        	}
		    }
        	// Otherwise the user's fetch clause is cut from the cached tail for good, so later
        	// pages use rowLimit only.
        	if(executableQuery[1].toLowerCase().indexOf("fetch first") >= 0){
        		int fetchIndex =  executableQuery[1].toLowerCase().indexOf("fetch first");
	        	executableQuery[1] = executableQuery[1].substring(0, fetchIndex);
	        }
		    allSubQueries = executableQuery[0] + getLimitClause(next) + " " + executableQuery[1] + " FETCH FIRST " + rowLimit + " ROWS ONLY";
        }
		else if (paginate) //all others with pagination
        {
		    // Here executableQuery[0] is the whole row-numbered wrapper, so the RN filter applies
		    // to its outer select.
		    allSubQueries = executableQuery[0] + getLimitClause(next) + " FETCH FIRST " + rowLimit + " ROWS ONLY";
        }
        else{ //for small export without pagination, re-using the code
        	// Unpaged runs keep a user fetch clause; otherwise the count is rowLimit when it lies
        	// between 1 and maxRowLimit - 1, else maxRowLimit, so rowLimit 0 gives FETCH FIRST
        	// 10000.
        	if(executableQuery[0].toLowerCase().contains("fetch first")){
        		return  executableQuery[0];
        	}else
			if(rowLimit > 0 && rowLimit < maxRowLimit){
            	return executableQuery[0] + " FETCH FIRST " + rowLimit + " ROWS ONLY";
            }else{
            	return executableQuery[0] + " FETCH FIRST " + maxRowLimit + " ROWS ONLY";
            }
        }
		return allSubQueries;
	}

    /**
     * Finds the FROM part of a subquery and validates its table names through
     * getColumnLabelsAndCheckSchema.
     */
    private void checkSchemaOnSubqueries (String subquery) throws YFCException, SQLException
    {
	    cat.debug("Enter: checkSchemaOnSubqueries");
	    Matcher matcher = basePattern.matcher(subquery);
	    if(matcher.find()){
	    	if(matcher.group(2).startsWith("("))
            {
	        	checkSchemaOnSubqueries(subquery);
            }
	        else
            {
	        	getColumnLabelsAndCheckSchema(matcher.group(2));
            }
	    }
        matcher = selectPattern.matcher(subquery);
        if(matcher.find()){
        	String tableNameQuery = matcher.group(2);
        	// indexOf(41) looks for the character ')' (char code 41) and cuts the table text
        	// before it.
        	if(tableNameQuery.indexOf(41) > 0){
        		tableNameQuery = tableNameQuery.substring(0, (tableNameQuery.indexOf(41)));
	        }
		    getColumnLabelsAndCheckSchema(tableNameQuery);
		    cat.debug("Exit: checkSchemaOnSubqueries");
            return;
        }
        else 
        {
            YFCException ex = new YFCException(INPUT_EXCEPTION);
            ex.setErrorDescription("Invalid query.");
            throw (ex);
        }
	}

    /**
     * Order matters: the keyword check runs on the raw text, spacing is normalised next so
     * basePattern's single-space keywords match, then schemas are checked and the query is routed
     * to a builder.
     */
    private String[] prepareQuery(String sQuery) throws YFCException, SQLException
    {
		cat.debug("Enter: prepareQuery");
		clauseAdjusted = false;
		checkForModifyingSQL(sQuery);

		String[] result = null;
		// Example: "a  ORDER\tBY x" becomes "a order by x"; the keyword must follow whitespace to
		// be rewritten.
		sQuery = sQuery.replaceAll("(?i)\\s+order\\s+by\\s+", " order by ");
		sQuery = sQuery.replaceAll("(?i)\\s+group\\s+by\\s+", " group by ");		

		checkSchemaOnQuery(sQuery);

		Matcher matcher = basePattern.matcher(sQuery);
	    int openCountGrp2 = 0;
	    int closeCountGrp2 = 0;
	    int openCountGrp1 = 0;
	    int closeCountGrp1 = 0;
        if(matcher.find())
        {
   		    openCountGrp2 = StringUtils.countMatches(matcher.group(2), "(");
   		    closeCountGrp2 = StringUtils.countMatches(matcher.group(2), ")");
   		    openCountGrp1 = StringUtils.countMatches(matcher.group(1), "(");
   		    closeCountGrp1 = StringUtils.countMatches(matcher.group(1), ")");
            // A FROM part that is wholly parenthesised is a derived table, so it is paged by row
            // number.
            if(matcher.group(2).startsWith("(") && matcher.group(2).endsWith(")"))
            {
                setMultiTable(true);
                result = getQueryForMultiTable(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
                if(result == null)
                    return new String[] {sQuery};
            }
            else if(openCountGrp1 != closeCountGrp1)
            {
                int countDiff = openCountGrp1 - closeCountGrp1;
                String tempColClause=""; String tempFromClause ="";
                // When closing parentheses outnumber opening ones, the temporary clauses stay
                // empty strings.
                if(openCountGrp1 > closeCountGrp1)
     			{ 
                    String[] clauses =  checkPartsForColumnsWithFrom(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4), countDiff);
                    tempColClause = clauses[0];
                    tempFromClause = clauses[1];
				}
     			setMultiTable(true);
				clauseAdjusted = true;
                // Keywords were folded into the re-split FROM text, so none are passed separately.
                result = getQueryForMultiTable(tempColClause, tempFromClause, null, null);
            }
            else if(openCountGrp2 != closeCountGrp2)
            {
                setMultiTable(true);
                result = getQueryForMultiTable(matcher.group(1), matcher.group(2) + " " + matcher.group(3) + " " + matcher.group(4), null, null);
            }
	        else if(multiTable || !isSingleTable(matcher.group(2)))
            {
	            setMultiTable(true);
	            result = getQueryForMultiTable(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
	        }
            else
            {
	            result = getQueryForSingleTable(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
	        }
            return result; 
	    }
        else
        {	
            // Handles queries without where/having/group by/order by, with the same routing minus
            // the parenthesis balancing.
            matcher = selectPattern.matcher(sQuery);
            if(matcher.find())
            {
                if(matcher.group(2).startsWith("("))
                {
                    setMultiTable(true);
                    result = getQueryForMultiTable(matcher.group(1), matcher.group(2), null, null);
                    if(result == null)
                        return new String[] {sQuery};
                }
                else if(multiTable || !isSingleTable(matcher.group(2)))
                {
				  setMultiTable(true);
                  result = getQueryForMultiTable(matcher.group(1), matcher.group(2), null, null);
                }
                else
                {
                  result = getQueryForSingleTable(matcher.group(1), matcher.group(2), null, null);
                }
				cat.debug("Exit: prepareQuery");
				return result;
			}
            else
            {
		        YFCException ex = new YFCException(INPUT_EXCEPTION);
		        ex.setErrorDescription("Invalid query.");
		        throw (ex);
		    }
		}
        
	}

    /**
     * Case-insensitive substring test for "NAME." anywhere in the text, literals included; the
     * first listed schema found is the one reported, e.g. "from syscat.tables" reports "SYSCAT.".
     */
    private void checkSchemaOnQuery (String sQuery)
    {
		String[] schemas = new String[] {"DB2INST1", "NULLID", "SQLJ", "SYSCAT", "SYSFUN", "SYSIBM", "SYSIBMADM", "SYSIBMINTERNAL", "SYSIBMTS", "SYSPROC", "SYSPUBLIC", "SYSSTAT", "SYSTOOLS"};
		String invalidSchema = ""; 
		for(String schema : schemas) {
			schema +=".";
            if(sQuery.toUpperCase().contains(schema))
            {
				invalidSchema = schema;
				break;
			}
		}
		if(!YFCUtils.isVoid(invalidSchema))
        {
			YFCException ex = new YFCException(INPUT_EXCEPTION);
			ex.setErrorDescription("Unauthorized access to schema " + invalidSchema);
			throw ex;
		}
	}

    /**
     * Wraps a derived table with ROWNUM numbering; the alias is the text after the last ')' with
     * "as" removed, or "t" when none is given. Returns null when paging is off.
     */
    private String[] getQueryForSubQuery(String columns, String subquery, String g3, String g4) throws YFCException, SQLException
    {
	    cat.debug("Enter: getQueryForSubQuery");
	    checkSchemaOnSubqueries(subquery);
	    if(!isPaginated())
        {
	        return null;
	    }
	    String resultQuery = "SELECT * FROM (SELECT ROWNUM AS RN, ";
	    String labelStr = ""; 
    	  if(subquery.lastIndexOf(")") > 0 &&  (subquery.lastIndexOf(")") +1) <= subquery.length()) {
	    		labelStr = subquery.substring((subquery.lastIndexOf(")") +1), subquery.length());
	    		labelStr=labelStr.trim();
	    		if(!labelStr.isEmpty()){
	    			labelStr = labelStr.toLowerCase().replaceAll("as\\s+", "");
	    			subquery = subquery.substring(0, subquery.lastIndexOf(")")+1);	    			
	    		}
        }if(labelStr.isEmpty()){
        	labelStr = "t";
        }
	    if(columns.equals("*")){
        	resultQuery += labelStr + ".*";
        }else{
        	resultQuery += columns;
        }
	    if(g3 != null && g4 != null)
        {
            resultQuery = resultQuery + " FROM " + subquery + " as "+ labelStr +" " + g3 + " " + g4 + ")";
        }
	    else
        {
	        resultQuery = resultQuery + " FROM " + subquery + " as "+ labelStr +"  ) ";
	    }
		cat.debug("Exit: getQueryForSubQuery");
		return new String[] {resultQuery};
	}

    /**
     * Paged runs gather a ",label.*" list for every table (dropping a trailing fetch clause first)
     * and build the row-number wrapper; an empty list fails as an invalid query.
     */
    private String[] getQueryForMultiTable(String columns, String fromclause, String g3, String g4) throws YFCException, SQLException
    {
		cat.debug("Enter: getQueryForMultiTable");
		String validatedQuery = null;
		
		if(isPaginated())
        {
        	
        	Matcher matcher = fetchPattern.matcher(fromclause);
            String col_names = "";
            if(matcher.find())
            {
            	String tables = fromclause.substring(0, fromclause.toLowerCase().indexOf("fetch first"));
            	col_names = getColumnLabelsAndCheckSchema(tables);
            }
            else{
            	col_names = getColumnLabelsAndCheckSchema(fromclause);
            }
            if(col_names.equals(""))
            {
                YFCException ex = new YFCException(INPUT_EXCEPTION_FOR_QUERY);
                ex.setErrorDescription("Invalid query");
                throw (ex);
            }
            // A FROM copy with inserted generated labels takes the place of the parsed text, so
            // the labels used in col_names exist in the SQL.
            if(null != fromClause){
            	fromclause = fromClause.toString();	
            }
            
            if(columns.equals("*")){
            	validatedQuery = createConditionsClauseForMultiTable(columns, fromclause, g3, g4, col_names, true);
            }else{
            	validatedQuery = createConditionsClauseForMultiTable(columns, fromclause, g3, g4, col_names, false);
            }

		}
        else //no pagination for multitable
        {
			// Unpaged runs validate tables and return the original query; a fetch count above
			// maxRowLimit is removed, so buildQuery's unpaged branch adds its own capped FETCH
			// FIRST.
			String query = getQuery();
        	Matcher matcher = fetchPattern.matcher(query);
            if(matcher.find())
            {
            	if(fromclause.toLowerCase().contains("fetch first"))
            	{
            		String tables = fromclause.substring(0, fromclause.toLowerCase().indexOf("fetch first"));
            		getColumnLabelsAndCheckSchema(tables);
            	}else
            	{	
            		getColumnLabelsAndCheckSchema(fromclause);
            	}
            	if(Integer.parseInt(matcher.group(2)) > maxRowLimit){
                	validatedQuery = matcher.group(1);
                	
                }else{
                	validatedQuery = query;
                }
            }else{	
            	getColumnLabelsAndCheckSchema(fromclause);
            	validatedQuery = query;
            }
		}
	    String[] result = new String[] {validatedQuery};
		cat.debug("Exit: getQueryForMultiTable");
		return result;
	}

    /**
     * Builds "SELECT * FROM (SELECT <numbering> AS RN, cols FROM from conditions)"; buildQuery
     * then adds the RN range and FETCH FIRST outside.
     */
    private String createConditionsClauseForMultiTable(String columns, String fromclause, String g3, String g4, String col_names, boolean isStar){
	    cat.debug("Enter: createConditionsClauseForMultiTable");
        String validatedQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ";
	    boolean isDistinctQuery = false;

        // The test is case-sensitive, so only a lowercase distinct puts the columns before a
        // DENSE_RANK numbering.
        if(columns.indexOf("distinct ") >= 0 || columns.indexOf("distinct(") >= 0){
 		   isDistinctQuery = true;
 		   validatedQuery = "SELECT * FROM (SELECT "+columns + ", DENSE_RANK() OVER(ORDER BY ";
 	    }
 		   
 		String[] tokens = columns.split(",");
	    List<String> tokenList = new ArrayList<String>(Arrays.asList(tokens));
	    for (String token : tokenList) 
        {
	    	// Spaces are removed, so "count( *)" is tested as "count(*)"; any listed aggregate
	    	// form switches back to ROW_NUMBER without the distinct handling.
	    	token = token.trim().toLowerCase();
	    	token = token.replace(" ", "");
	    	if(token.startsWith("avg(distinct") || token.startsWith("correlation(distinct") || token.startsWith("count(") || token.startsWith("count_big(distinct") || 
	    			token.startsWith("covariance(") || token.startsWith("covariance_samp(") || token.startsWith("max(distinct") || token.startsWith("median(distinct") || 
	    			token.startsWith("min(") || token.startsWith("stddev(distinct") || token.startsWith("sum(distinct") || token.startsWith("variance(") ||
	    			token.startsWith("variance_samp(distinct") || token.startsWith("xmlagg(distinct") || token.startsWith("stddev_samp(")){
	    		isDistinctQuery = false;
	    		validatedQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ";
	    		break;
	    	 }
        }
        // The user ORDER BY moves into OVER(...) and leaves the outer query: g4 "id desc fetch
        // first 5 rows only" gives "OVER(ORDER BY id desc ) AS RN" and keeps only the fetch clause
        // as g4.
        if(null != g3 && g3.equalsIgnoreCase("order by"))
        {
        	Matcher matcher = fetchPattern.matcher(g4);
            if(matcher.find()){
            	String orderByClause = g4.substring(0, g4.toLowerCase().indexOf("fetch first"));
            	g3 = "";
            	g4 = g4.substring(g4.toLowerCase().indexOf("fetch first"), g4.length());	
            	validatedQuery = validatedQuery  + orderByClause +") AS RN";
            }else{
            	String orderByClause = g4;
            	g3 = "";
	            g4 = "";
            	validatedQuery = validatedQuery  + orderByClause +") AS RN";
            }
        }
        else if(null != g3 && g3.equalsIgnoreCase("where"))
        {
            // The where part stays as g3 and the order text goes into OVER(...); a fetch clause
            // left in g4 is kept as g4.
            if(null != g4  && g4.toLowerCase().contains("order by"))
            {
	            String wherePart = g4.substring (0, g4.toLowerCase().indexOf("order by"));
	            String orderByClause = g4.substring( (g4.toLowerCase().indexOf("order by") + "order by ".length()) );
                validatedQuery = validatedQuery + orderByClause + ") AS RN";
	            g3 = " WHERE " + wherePart;
	            if(g4.toLowerCase().contains("fetch first"))
	            {
	            	g4 = g4.substring(g4.toLowerCase().indexOf("fetch first"), g4.length());
                }
		        else
                {
	                g4 = "";
                }
		    }
            else
            {
              // Without any ORDER BY there is nothing to order ROW_NUMBER by, so ROWNUM is used
              // and the condition is moved into g4 behind WHERE.
              if(g4 != null)
              {
                g4 = " WHERE " + g4;
              }
              g3 = ""; 
              validatedQuery = "SELECT * FROM (SELECT ROWNUM AS RN "; 
            }
        }else{
            // Having, group by or no keyword also uses ROWNUM, with g3 and g4 appended as given.
            validatedQuery = "SELECT * FROM (SELECT ROWNUM AS RN "; 
        }
        // A distinct select numbered by ROWNUM is numbered over a subquery, so its columns stay.
        if(isDistinctQuery && validatedQuery.endsWith("ROWNUM AS RN ")){
            // Example: "distinct a" over table T with no conditions gives FROM "(SELECT distinct a
            // FROM T) AS T" and columns "T.*".
            fromclause = "(SELECT " + columns + " FROM " + fromclause + (g3 != null && g4 != null ? " " + g3 + " " + g4 : "") + ") AS T";
            columns = "T.*";
            g3 = null;
            g4 = null;
            isDistinctQuery = false;
        }
        
        // col_names starts with a comma, so tables A, B give "SELECT * FROM (SELECT ROWNUM AS RN
        // ,A.*,B.* FROM A, B)".
        if(isStar){
	        	validatedQuery += col_names + " FROM " + fromclause;
        }
        else if(!isDistinctQuery){
        	validatedQuery += "," + columns + " FROM " + fromclause;
        }else{
    	    validatedQuery += " FROM " + fromclause;
    	 }
        // g3 and g4 are null when cleared above or when the caller folded them into the FROM text.
        if(g3 != null && g4 != null)
        {
            validatedQuery += " " + g3 + " " + g4 + ")";
        }
        else
        {
            validatedQuery += ")";
        }
		cat.debug("Enter: isSecurityEnabled");
		return validatedQuery;
	}

    /**
     * Paged runs find the key, add it to the column list if missing and split the statement into
     * head and tail; unpaged runs return one statement with the fetch count capped.
     */
    private String[] getQueryForSingleTable(String columns, String tablename, String g3, String g4) throws YFCException, SQLException
    {
		cat.debug("Enter: getQueryForSingleTable");
		tablename = tablename.trim();
		checkSchema(tablename);
		
        if(isPaginated())
        {
            // Any aggregate column turns off key paging, because grouped rows have no per-row key
            // to continue from.
            boolean isAggregateQuery = false;
            String[] tokens = columns.split(",");
            List<String> tokenList = new ArrayList<String>(Arrays.asList(tokens));
            for (String token : tokenList)
            {
                token = token.toLowerCase().trim();
                if(token.startsWith("avg(") || token.startsWith("correlation(") || token.startsWith("count(") || token.startsWith("count_big(")
                        || token.startsWith("covariance(") || token.startsWith("covariance_samp(") || token.startsWith("max(") || token.startsWith("median(")
                        || token.startsWith("min(") || token.startsWith("stddev(") || token.startsWith("sum(") || token.startsWith("variance(")
                        || token.startsWith("variance_samp(") || token.startsWith("xmlagg(") || token.startsWith("stddev_samp("))
                {
                    isAggregateQuery = true;
                }
            }
            String primaryKey = null;
            String label = null;
            if(!isAggregateQuery)
            {
                // Alias forms: "ORDERS o" gives label "o" and "ORDERS as o" gives parts[2]; the
                // key lookup uses parts[0].
                if(tablename.contains(" "))
                {
                    String[] parts = tablename.split(" ");
                    primaryKey = getPrimaryKeyForTable(parts[0]);
                    if(parts.length == 3)
                        label = parts[2];
                    else if(parts.length == 2)
                        label = parts[1];
                }
                else
                {
                    primaryKey = getPrimaryKeyForTable(tablename);
                }
                setPkName(primaryKey);
                // The key must be in the result so the last row's key can feed setMaxPkValue:
                // columns "a, b" with key T_KEY and label o become "a, b, o.T_KEY".
                if(!columns.contains("*") && !columns.toLowerCase().contains(primaryKey.toLowerCase()))
                {			
                    // The key is added unless the select is distinct and has an ORDER BY, where an
                    // extra column would change which rows are distinct.
                    if((columns.indexOf("distinct ") < 0 && columns.indexOf("distinct(") < 0 ) ||
                            ((g3 == null || !g3.contains("order by")) && (g4 == null || !g4.toLowerCase().contains("order by"))))
                    {
                    	if(columns.trim().endsWith(",")){
                    		columns += (label != null) ? " " + label + "." + primaryKey : " " + primaryKey;
                    	}else{
                    		columns += (label != null) ? ", " + label + "." + primaryKey : ", " + primaryKey;
                    	}
                    }
                }
            }
            String fetchClause = "";
            // With no keyword, basePattern did not match, so a fetch clause is still inside the
            // table text: "T fetch first 10 rows only" splits into "T" and " fetch first 10 rows
            // only".
            if(g3 ==null && g4 ==null){
            	String query = getQuery();
            	Matcher matcher = fetchPattern.matcher(query);
                if(matcher.find() && tablename.toLowerCase().contains("fetch first")){
                	fetchClause =" " + tablename.substring(tablename.toLowerCase().indexOf("fetch first"), tablename.length());
        		tablename =  tablename.substring(0, tablename.toLowerCase().indexOf("fetch first")); 
                }
        	}
            String validatedQuery = "SELECT " + columns + " FROM " + tablename;
            String condClause = "";
            String[] result = new String[0];
            try
            {
                if(!isAggregateQuery)
                {
                    condClause = createConditionsClause(g3, g4, primaryKey, label);
                }
                else
                {
                    // Aggregate tails get no key ordering: a where becomes " AND cond" after the
                    // limit clause, other keywords are kept as given.
                    if ((null != g3) && (null != g4))
                    {
                        if(g3.equalsIgnoreCase("where"))
                        {
                            condClause = " AND "+ g4;
                        }
                        else
                        {
                            condClause = g3+" "+g4;
                        }
                    }
                }

                result = new String[] {validatedQuery, condClause
                        + " " + fetchClause};
            }
            catch (YFCException exception)
            {
                if (exception.getAttribute("ErrorCode").equalsIgnoreCase(
                        ORDER_BY_EXCEPTION))
                {
                    setMultiTable(true);
                    result = prepareQuery(this.query);
                }
                else
                {
                    throw (exception);
                }
            }
            return result;
        }
        else// no pagination
        {
            // Example: g4 "x=1 fetch first 50000 rows only" with cap 10000 gives " where x=1
            // FETCH FIRST 10000 ROWS ONLY".
            String validatedQuery = "SELECT " + columns + " FROM " + tablename;
            if (g3 != null && g4 != null)
            {
				Matcher matcher = fetchPattern.matcher(g4);
                if(matcher.find()){
                	if(Integer.parseInt(matcher.group(2)) > maxRowLimit){
                		validatedQuery += " " + g3 + " " + matcher.group(1) + "  FETCH FIRST "+ maxRowLimit + " ROWS ONLY";
                	}else{
                		validatedQuery += " " + g3 + " " + g4;
                	}
                }else{
                	 validatedQuery += " " + g3 + " " + g4;
                }
            }
			else
            {
				// No keyword matched, so any fetch clause is in the table text; it is replaced
				// only when above the cap.
				Matcher matcher = fetchPattern.matcher(tablename);
                if(matcher.find() && tablename.toLowerCase().contains("fetch first")){
                    if(Integer.parseInt(matcher.group(2)) > maxRowLimit){
                    	tablename =  tablename.substring(0, tablename.toLowerCase().indexOf("fetch first")); 
                    	validatedQuery = "SELECT " + columns + " FROM " + tablename + " FETCH FIRST "+ maxRowLimit + " ROWS ONLY";
                    }
                }
            }
            return new String[] { validatedQuery };
        }
    }

    /**
     * Builds the single-table tail; it must read as valid SQL right after getLimitClause's WHERE,
     * and it ends ordered by the key so "key > last" gives the next page.
     */
    private String createConditionsClause(String g3, String g4, String primaryKey, String label)
    {
        cat.debug("Enter: createConditionsClause");
        if (g3 != null && g4 != null)
        {
            String clause = "";
            String tempg4 = g4.toLowerCase();
            String fetchClause = "";
            // The fetch clause is cut from the conditions and added at the end in lower case.
            if(tempg4.contains("fetch first")){
                fetchClause = tempg4.substring(tempg4.indexOf("fetch first"));
                g4 = g4.substring(0, tempg4.indexOf("fetch first"));
            }
            if (g3.equalsIgnoreCase("order by"))
            {
                // The order must start with the key or label.key, compared without case; "T_KEY
                // desc" passes, "name, T_KEY" throws ORDER_BY_EXCEPTION.
                if (!g4.regionMatches(true, 0, primaryKey, 0, primaryKey.length())
						&& !(label != null && !label.trim().isEmpty() 
                				&& g4.regionMatches(true,0,label+"."+primaryKey, 0, (label+"."+primaryKey).length()) ))
                {
                    YFCException ex = new YFCException(ORDER_BY_EXCEPTION);
                    ex.setErrorDescription("Cannot publish an ordered result. Please run the Query without Pagination.");
                    throw ex;
                }
                clause = g3 + " " + g4;
            }
            else if (g3.equalsIgnoreCase("where"))
            {
                if(g4.toLowerCase().contains("order by"))
                {
                    String wherePart = g4.substring (0, g4.toLowerCase().indexOf("order by"));
                    String orderPart  = g4.substring( (g4.toLowerCase().indexOf("order by") + "order by ".length()) );
                    if (!orderPart.regionMatches(true, 0, primaryKey, 0, primaryKey.length())
							&& !(label != null && !label.trim().isEmpty() 
                    				&& orderPart.regionMatches(true,0,label+"."+primaryKey, 0, (label+"."+primaryKey).length()) ))
                    {
                        YFCException ex = new YFCException(ORDER_BY_EXCEPTION);
                        ex.setErrorDescription("Cannot publish an ordered result. Please run the Query without Pagination.");
                        throw ex;
                    }
                    // Example: "status='O' order by T_KEY desc" gives " AND status='O'  ORDER BY
                    // T_KEY desc".
                    clause = " AND " + wherePart + " ORDER BY " + orderPart;
                }
                else
                {
                    clause = " AND " + g4;
                    clause += (label != null) ? " ORDER BY " + label + "." +primaryKey : " ORDER BY "+primaryKey;
                }
            }
            else
            {
                // Having or group by keeps its own text and then orders by the key.
                clause = g3+" "+g4;
                clause += (label != null) ? " ORDER BY " + label + "." +primaryKey : " ORDER BY "+primaryKey;
            }
            clause += " " + fetchClause;
            cat.debug("Exit: createConditionsClause");
            return clause;
        }
        else
        {
            // No conditions at all: the tail is just the key ordering.
            return (label != null) ? " ORDER BY "+label + "." +primaryKey : " ORDER BY "+primaryKey;
        }
    }

    /**
     * Moves the key to the front of an order list; an order without the key gets it prepended,
     * e.g. "a desc" becomes "T_KEY, a desc".
     */
    private String makePKPriorityOrder (String orderClause, String primaryKey, String label)
    {
        cat.debug("Enter: makePKPriorityOrder");
        if (!orderClause.regionMatches(true, 0, primaryKey, 0, primaryKey.length())
				&& !(label != null 
        				&& orderClause.regionMatches(true,0,label+"."+primaryKey, 0, (label+"."+primaryKey).length()) ))
        {
			if(label != null && orderClause.contains(label +"."+primaryKey)){
				String[] orderParts = orderClause.split(label +"."+primaryKey);	
				orderClause = label +"."+primaryKey+ ", ";
				for(String part : orderParts){
					if(!part.startsWith(",")){
						part = ", "+part;	
					}
					if(part.endsWith(",")){
						part = part.substring(0, part.length()-1);
					}
					orderClause += part;
				}
			}
			else if(orderClause.contains(primaryKey)){
                String[] orderParts = orderClause.split(primaryKey);
                orderClause = primaryKey + ", ";
                for(String part : orderParts){
                    if(!part.startsWith(","))
                        part = ", "+part;
                    if(part.endsWith(","))
                        part = part.substring(0, part.length()-1);
                    orderClause += part;
                }
            }else{
            	return (label != null) ? label+"."+primaryKey + ", " + orderClause : primaryKey + ", " + orderClause;
            }
            cat.debug("Exit: makePKPriorityOrder");
            return orderClause;
        }
        return orderClause;
    }

	public void setPkName(String primaryKey)
    {
		pkName = primaryKey;
	}

	/**
	 * Any comma or the word join, in any case, counts as more than one table: "T1, T2" returns
	 * false.
	 */
	private boolean isSingleTable(String fromClause)
    {
		if(fromClause.split(",").length > 1 || fromClause.toLowerCase().contains("join"))
			return false;
		else
			return true;
	}

    /**
     * Tables without a schema prefix pass; a prefix must equal the configured pool's schema
     * property, ignoring case, so "OTHER.T" is refused.
     */
    private void checkSchema(String tablename) throws SQLException, YFCException
    {
        String basePoolName = Manager.getProperty("si_config", "DB_POOL");
        String schema = Manager.getDBProperty( basePoolName + ".schema" );
        if(tablename.contains("."))
        {
            String[] tn_parts = tablename.split("\\.");
            if(!tn_parts[0].equalsIgnoreCase(schema))
            {
                YFCException ex = new YFCException(INPUT_EXCEPTION);
                ex.setErrorDescription("Unauthorized access to schema " + tn_parts[0]);
                throw ex;
            }
        }
    }

    /**
     * Returns a ",label.*" list used as the star expansion in the wrapper, and schema-checks every
     * table it finds; join lists, plain comma lists and subqueries are parsed differently.
     */
    private String getColumnLabelsAndCheckSchema(String fromclause) throws YFCException, SQLException
    {
		cat.debug("Enter: getColumnLabelsAndCheckSchema");
		String col_names = "";
        if(fromclause.toLowerCase().contains("join"))
        {
            String joinTypes = "inner|left|right|full|left\\s+outer|right\\s+outer|full\\s+outer";
            // Reads the table before the first join, with an optional alias: "A a inner join B b
            // on ..." gives ", a.*" here and ", b.*" from the loop below.
            Pattern pattern = Pattern.compile("\\A\\s*([\\w.]+|[\\w.]+\\s+\\w+|[\\w.]+\\s+as\\s+\\w+)\\s+("+joinTypes+")?\\s*join", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fromclause);
			if(matcher.find()){
				String tablename; String label;
				String[] parts = matcher.group(1).split("\\s+");
				if(parts.length == 3){
					tablename = parts[0];
					label = parts[2];
				}
				else if(parts.length == 2){
					tablename = parts[0];
					label = parts[1];
				}
				else{
					// Without an alias, the table text itself is the label.
					tablename = matcher.group(1);
					label = matcher.group(1);
				}
				checkSchema(tablename);
				col_names = ", " + label + ".*";
            }
			pattern = Pattern.compile("join\\s+([\\w.]+|[\\w.]+\\s+\\w+|[\\w.]+\\s+as\\s+\\w+)\\s+on", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(fromclause);
            while(matcher.find()){
            	String tablename; String label;
            	String[] parts = matcher.group(1).split("\\s+");
	            if (parts.length==3){
	            	tablename = parts[0];
	            	label = parts[2];
	            }
	            else if(parts.length == 2){
	            	tablename = parts[0];
	            	label = parts[1];
	            }
	            else{
	            	tablename = matcher.group(1);
	            	label = matcher.group(1);
	            }
	            checkSchema(tablename);
	            col_names += ", " + label + ".*";
            }
            // Nothing matched, for example when a join operand is a subquery, so the split-on-join
            // fallback runs.
            if(col_names == ""){
            	col_names = checkFromPartsForJoins(fromclause);
            }
		}
        else if(!fromclause.toLowerCase().contains("select") && !clauseAdjusted)
        {
		    // Plain list: "T1 x, T2" gives ",x.*,T2.*"; an entry of four or more words is refused.
		    for(String fromstr : fromclause.split(",")){
		        String tablename; String label;
		        fromstr = fromstr.trim();
		        if(fromstr.contains(" "))
                {
		            String[] parts = fromstr.split("\\s+");
		            tablename = parts[0];
		            if(parts.length == 3)
		                label = parts[2];
		            else if(parts.length == 2)
		                label = parts[1];
	                else
                    {
	                    YFCException ex = new YFCException(INPUT_EXCEPTION_FOR_QUERY);
	                    ex.setErrorDescription("Tablenames should be in the form TABLNAME or TABLENAME LABEL or TABLENAME as LABEL.");
	                    throw (ex);
	                }
		            col_names += "," + label + ".*";
		        }
                else
                {
		            tablename = fromstr;
		            col_names += "," + fromstr + ".*";
		        }
		        checkSchema(tablename);
            }
		}
        else
        {
            // Subqueries may lack aliases, so a copy is kept for checkJoinPartsWithSelect to
            // insert generated labels into.
            fromClause = new StringBuffer(fromclause);
            col_names = checkJoinPartsWithSelect(fromclause);
        }
		cat.debug("Exit: getColumnLabelsAndCheckSchema");
		return col_names;
	}

    /**
     * Walks the FROM text one item at a time to read each item's label; fromClause must already
     * hold a copy of fromclause, since generated labels are inserted into it.
     */
    private String checkJoinPartsWithSelect(String fromclause)
    {
        cat.debug("Enter: checkJoinPartsWithSelect");
        String col_names = "";
        boolean alteredFromClause = false;
        int incIndexCount = 0;
        for(int i = 0; i < fromclause.length(); i++)
        {
            String label = "";
            if(fromclause.charAt(i)=='(')
            {
                // For a parenthesised item, the label is the word after the matching ')' with "as"
                // skipped.
                int closeIndex = findClosingBracketMatchIndex(fromclause,i);
                if(closeIndex > -1)
                {
                    String nextPart = fromclause.substring(closeIndex + 1).trim();
                    if(nextPart.trim().length() >= 2)
                    {
                        String subStr = nextPart.trim().substring(0,2);
                        if(subStr.equalsIgnoreCase("as"))
                            nextPart = nextPart.substring(2, nextPart.length()).trim();
                    }
                    // No comma before the next space means this is the last item, so the scan
                    // stops after it.
                    if(nextPart.indexOf(",") < 0 || nextPart.indexOf(",") >= nextPart.indexOf(" "))
                    { 
                        if(nextPart.indexOf(" ") >=0)
                            label = nextPart.substring(0, nextPart.indexOf(" "));
                        else
                            label = nextPart;
                        if(label.isEmpty())
                        {
                          // An item without an alias gets a generated one inserted right after
                          // ')'; incIndexCount moves later insert points by the length already
                          // inserted.
                          label = generateRandomLabel();
                          fromClause.insert(closeIndex + 1 + incIndexCount, label);
                          incIndexCount += label.length();
                          alteredFromClause = true;
                        }
                        col_names += "," + label + ".*";
                        break;
                    }
                    else
                    {
                        // Example: "(select * from T) , U u" gives a generated label for the
                        // subquery, then the scan jumps to the comma and reads "u", giving
                        // ",sys_….*,u.*".
                        label = nextPart.substring(0, nextPart.indexOf(","));
                        if(label.isEmpty())
                        {
                          label = generateRandomLabel();
                          fromClause.insert(closeIndex + 1 + incIndexCount, label);
                          incIndexCount += label.length();
                          alteredFromClause = true;
                        }
                        col_names += "," + label + ".*";
                        i = fromclause.indexOf(",",closeIndex);
                    }
                }
            }
            else if (!(fromclause.charAt(i) == ' ' || fromclause.charAt(i) == '\t'))
            {
                String fromstr = "";
                // Splits at most four pieces; a keyword piece or no later comma marks this as the
                // last item.
                String[] fromParts = fromclause.substring(i).split(" ",4);
                boolean breakCheck = false;
                for(String fromPart : fromParts)
                {
                    if("where".equalsIgnoreCase(fromPart) || "order by".equalsIgnoreCase(fromPart)
                            || "group by".equalsIgnoreCase(fromPart) || "fetch".equalsIgnoreCase(fromPart))
                    {
                        breakCheck = true;
                    }
                }
                if(breakCheck || fromclause.indexOf(",",i) < 0)
                {
                    if(fromclause.indexOf(" ", i) >=0)
                    {
                        // The label of the last plain item is the word after its first space, with
                        // "as" skipped.
                        fromstr = fromclause.substring(fromclause.indexOf(" ", i), fromclause.length()).trim();
                        if(fromstr.trim().length() >= 2)
                        {
                            String subStr = fromstr.trim().substring(0,2);
                            if(subStr.equalsIgnoreCase("as"))
                                fromstr = fromstr.substring(2, fromstr.length()).trim();
                        }
                        if(fromstr.indexOf(" ") >=0)
                            label = fromstr.substring(0, fromstr.indexOf(" "));
                        else
                            label = fromstr;
                        col_names += "," + label + ".*";
                        break;
                    }
                }
                else
                {
                    // A middle plain item runs up to the next comma; its label is its second or
                    // third word, or the item itself when it is one word.
                    fromstr =fromclause.substring(i, fromclause.indexOf(",",i)).trim();
                    if (fromstr.contains(" "))
                    {
                        String[] parts = fromstr.split("\\s+");
                        if(parts.length == 3)
                            label = parts[2];
                        else if(parts.length == 2)
                            label = parts[1];
                        else
                            System.out.println("exception");
                        col_names += "," + label + ".*";
                    }
                    else
                    {
                        col_names += "," + fromstr + ".*";
                    }
                    i = fromclause.indexOf(",",i) ;
                }
            }
        }
        // Unchanged text drops the copy, so getQueryForMultiTable uses the parsed FROM text.
        if(!alteredFromClause)
            fromClause = null;
        cat.debug("Exit: checkJoinPartsWithSelect");
        return col_names;
    }

    /**
     * Finds the from that really ends the select list after a scalar subquery cut it short.
     * Example: "U) from T where x=1" with difference 1 gives columns "a, (select max(b) from  U) "
     * and FROM " T where x=1".
     */
    private String[] checkPartsForColumnsWithFrom(String columnClause , String fromclause, String g3, String g4, int countDiff){
	
		String tempColClause="";
	    String tempFromClause ="";
		fromclause = fromclause+" " + g3+ " " + g4;
	    // The from that basePattern consumed inside the subquery is put back here.
	    columnClause = columnClause+ " from ";  
        String initialFromClause = fromclause; 		
        fromclause = fromclause.toLowerCase();
        for (int i = 0; i < fromclause.length(); i++){
		    // While countDiff is positive the scan is still inside the subquery; reaching zero
		    // closes it, and the next from counts when no comma or '(' comes before it.
		    if (countDiff > 0)
            {
                if(fromclause.charAt(i) == '(')
                    countDiff++;
				else if(fromclause.charAt(i) == ')')
                {
					countDiff--;
					if(countDiff == 0)
                    {
						int fromIndex = fromclause.indexOf("from", i);
						int openIndex = fromclause.indexOf("(", i);
						int commaIndex = fromclause.indexOf(",", i);
						if((commaIndex <= -1 || fromIndex < commaIndex) && (openIndex <= -1 || fromIndex < openIndex))
                        {
							tempColClause = columnClause + " " +initialFromClause.substring(0,fromIndex);
							tempFromClause = initialFromClause.substring(fromIndex + 4);
							break;
						}
						i = fromclause.indexOf(",",commaIndex);
					}
				}
			}
            else
            {
                // Outside it, a later parenthesised column is skipped to its ')' and its trailing
                // comma before looking for from again.
                if(fromclause.charAt(i) == '(')
				{
					int closeIndex = findClosingBracketMatchIndex(fromclause,i);
					int fromIndex = fromclause.indexOf("from", closeIndex);
					int commaIndex = fromclause.indexOf(",", closeIndex);
					if(commaIndex > -1 && fromIndex > commaIndex)
                    {
						i = fromclause.indexOf(",",commaIndex);
                    }
					else 
                    {
						tempColClause = columnClause + " " +initialFromClause.substring(0,fromIndex);
						tempFromClause = initialFromClause.substring(fromIndex + 4);
						break;
					}
				}
                else
                {
					int fromIndex = fromclause.indexOf("from", i);
					int openIndex = fromclause.indexOf("(", i);
					int commaIndex = fromclause.indexOf(",", i);
					if(commaIndex > -1 && fromIndex > commaIndex)
                    {
						continue;
                    }
					else if(openIndex > -1 && fromIndex > openIndex)
                    {
					}
					else
                    {
						tempColClause =  columnClause  + " " + initialFromClause.substring(0,fromIndex);
						tempFromClause  =   initialFromClause.substring(fromIndex + 4); 
						break;
					}
				}
			}
		}
        // Both strings stay empty when no closing from is found.
        return new String[] {tempColClause, tempFromClause};
    }

    private String generateRandomLabel(){
        // Eight random characters from 0-9 and a-f after "sys_", so an inserted alias is a valid
        // identifier.
        String label = RandomStringUtils.random(8, "abcdef0123456789");
        return "sys_" + label;
    }

	/**
	 * Counts nesting from the '(' at pos, ignoring quotes: "(a(b))" from 0 returns 5; unbalanced
	 * text returns -1.
	 */
	private int findClosingBracketMatchIndex(String str, int pos) {
	    cat.debug("Enter: findClosingBracketMatchIndex");
		int depth = 1;
		for (int i = pos + 1; i < str.toCharArray().length; ++i) {
			switch (str.toCharArray()[i]) {
			case '(':
				++depth;
				break;
			case ')':
				--depth;
				if (depth == 0)
					return i;
			}
		}
		cat.debug("Exit: findClosingBracketMatchIndex");
		return -1;
	}
	
	/**
	 * Fallback label reader that splits lowercased text on "join"; a piece with unbalanced
	 * parentheses means a join sits inside a subquery, so the subquery scanner is used instead.
	 */
	private String checkFromPartsForJoins(String fromclause){
		
		cat.debug("Enter: checkFromPartsForJoins");
		String col_names ="";
		fromclause = fromclause.toLowerCase();
		String[] fromParts = fromclause.split("join");
		boolean joinInSubQuery = false;
		if( null != fromParts && fromParts.length > 0){
			for(String fromPart : fromParts)
			{
		        int openCount = StringUtils.countMatches(fromPart, "(");
		        int closeCount = StringUtils.countMatches(fromPart, ")");
		        if(openCount != closeCount){
		        	joinInSubQuery = true;
		        	break;
		        }
			}
	    }
		if(joinInSubQuery && fromclause.toLowerCase().contains("select")){
			fromClause = new StringBuffer(fromclause);
			col_names = checkJoinPartsWithSelect(fromclause);
		}
		else if( null != fromParts && fromParts.length > 0)
			{for(String fromPart : fromParts)
			{
				// Label is the text after the last ')' or after the first space, with a leading
				// "as" removed, cut at "on" or the next space: "t1 a inner join t2 b on a.k=b.k"
				// gives ", a.*, b.*".
				String label = "";
				fromPart = fromPart.trim();
				if(fromPart.lastIndexOf(")") >=0)
				{
					label = fromPart.substring(fromPart.lastIndexOf(")")+1, fromPart.length());
				}
				else 
				{
					label = fromPart.substring(fromPart.indexOf(" ")+1, fromPart.length());
				}

				label = label.trim();

				if(label.indexOf("as")==0)
				{
					label = label.replace("as", "");
					label = label.trim();

					if(label.indexOf("on")>=0)
					{
						label = label.substring(0,label.indexOf("on"));
					}
					else if(label.indexOf(" ")>=0)
					{
						label = label.substring(0,label.indexOf(" "));
					}
				}

				else
				{
					if(label.indexOf("on")>=0)
					{
						label = label.substring(0,label.indexOf("on"));
					}
					else if(label.indexOf(" ")>=0)
					{
						label = label.substring(0,label.indexOf(" "));
					}
				}
				label = label.trim();

				col_names += ", " + label
						+ ".*";
			}
	}
		cat.debug("Exit: checkFromPartsForJoins");
		return col_names;
	}
	

	
	
	/**
	 * Splitting on single quotes puts text outside string literals at even indexes, so keywords
	 * inside literals are not checked.
	 */
	private void checkForModifyingSQL(String sQuery) throws YFCException {
		cat.debug("Enter: checkForModifyingSQL");
		
		String lower = sQuery.toLowerCase();
		String[] queryParts = lower.split("'");
		for(int i=0; i<queryParts.length; i+=2) {
			checkTokens(queryParts[i]);
		}
		// An even piece count with no final quote means an unterminated literal, and its text is
		// checked too; "a 'b' c 'd'" ends with a quote and skips "d".
		if(queryParts.length % 2 == 0 && !sQuery.endsWith("'")) {
			checkTokens(queryParts[queryParts.length - 1]);
		}
		cat.debug("Exit: checkForModifyingSQL");
	}

	private void checkTokens(String queryPart) {
		cat.debug("Enter: checkTokens");
		
		if (queryPart != null && !"".equals(queryPart))
        {
            // Splitting on non-word characters makes each keyword match only as a whole token:
            // "x.update" is refused, "updated_at" passes.
            String[] tokens = queryPart.split("\\W");
            List<String> tokenList = new ArrayList<String>(Arrays.asList(tokens));
            if (tokenList.contains("update") || tokenList.contains("delete")
                    || tokenList.contains("create")
                    || tokenList.contains("alter") || tokenList.contains("drop")
                    || tokenList.contains("insert")
                    || tokenList.contains("truncate")
                    || tokenList.contains("reorg")
                    || tokenList.contains("runstats")
                    || tokenList.contains("merge")
                    || tokenList.contains("grant")
                    || tokenList.contains("revoke")
                    || tokenList.contains("rename"))
            {
                YFCException ex = new YFCException(
                        INPUT_EXCEPTION);
                ex.setErrorDescription("Queries containing modifying SQL statements are not permitted.");
                throw ex;
            }
        }
        cat.debug("Exit: checkTokens");
		
	}

    /**
     * Drops any schema prefix and uppercases the name, looks it up as an entity and then as a
     * subclass, and returns the column of the first primary-key attribute; an unknown table fails
     * as "not a valid table".
     */
    private String getPrimaryKeyForTable(String tablename) throws SQLException
    {
        cat.debug("Enter: getPrimaryKeyForTable");
        if (tablename.contains("."))
        {
            tablename = tablename.split("\\.")[1];
        }
        tablename = tablename.toUpperCase();
        YFCEntityDBHome dbh = YFCEntityDBHome.lookupDBHome(tablename);
        if (dbh == null)
        {
            dbh = YFCEntityDBHome.lookupSubclassDBHome(tablename);
        }
        if (dbh != null)
        {
            String xmlNames[] = dbh.getPrimaryKeyAttrNames();
            return dbh.getColumnName(xmlNames[0]);
        }
        else
        {
            YFCException ex = new YFCException(INPUT_EXCEPTION_FOR_QUERY);
            ex.setErrorDescription(tablename + " is not a valid table.");
            throw (ex);
        }
    }

	/**
	 * Diagnostic summary; paging position is shown only when paginate is set, as key and stack for
	 * single-table mode or maxRow for multi-table mode.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("\nQueryEntered:" + this.query);
		if(paginate)
		{
		    if(executableQuery != null)
		    {
		        buf.append("\nQueryAnalyzed:");
		        for(String executableQuery_ : executableQuery)
                    buf.append(executableQuery_ + " | ");
		    }
            buf.append("\nPaginationAction:"+ (action ? "Next" : "Previous"));
            if(!multiTable)
                buf.append("\n" + pkName + ":" + (maxPkValue == null ? null : maxPkValue.trim()) + "--" + prevPks);
            else
                buf.append("\nMaxRowNumber:" + maxRow);
		}
		buf.append("\nNumOfRows:" + rowLimit);
        buf.append("\n");
		return buf.toString();
	}
}
