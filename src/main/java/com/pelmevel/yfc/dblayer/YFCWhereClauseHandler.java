/*
 * Pulls table names out of SQL text holding a table list plus a WHERE clause, or a WHERE clause
 * with a subquery. The constructor uppercases the text. getTableListFromWhereClause splits it at
 * WHERE, reads the part before as a comma-separated table list and scans the part after for SELECT
 * ... FROM pieces. addTablesToList collects first words without repeats, and getDBHomeList maps
 * the names to YFCEntityDBHome instances.
 */
package com.pelmevel.yfc.dblayer;

import com.ibm.icu.util.StringTokenizer;
import com.obbenor.woodstock.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class YFCWhereClauseHandler {
	private String whereClause;
	
	public YFCWhereClauseHandler(String wherec) {
		super();
		if(wherec!=null)
			whereClause = wherec.toUpperCase();
	}	
	
	/**
	 * The subquery's "FROM Y WHERE" yields Y, so this prints "[Y]"; the quoted "FROM WHERE'" piece
	 * is parsed first but overwritten.
	 */
	public static void main(String[] args) {
		String wherec = " WHERE ITEM_ID='SELECT FROM WHERE' AND B IN (SELECT B1 FROM Y WHERE 1=1) ";
		YFCWhereClauseHandler oHndler = new YFCWhereClauseHandler(wherec);
		List aList = oHndler.getTableListFromWhereClause();
		for(int i=0;i<aList.size();i++) {
			String tableName = (String) aList.get(i);
			System.out.println("[" + tableName + "]");
		}
	}
	
	/**
	 * Returns an empty list for a null or blank clause, or for one starting with WHERE that has no
	 * " FROM " subquery. Text with no WHERE at all throws in substring and is caught, which also
	 * gives an empty list.
	 */
	public List<String> getTableListFromWhereClause() {
		List<String> oList = new ArrayList<String>();
		try {
			if(whereClause == null) return oList;
			String wc = whereClause.trim().toUpperCase();
			if(wc.length() == 0 ) return oList;
			if(wc.startsWith("WHERE")) {
				if(wc.indexOf(" FROM ")==-1)
					return oList;
			}
			// The helpers get the untrimmed clause, so " WHERE ..." with a leading space takes the
			// before-WHERE path, yields only blank text and adds nothing.
			String beforeWhere = getStringBeforeWhere(whereClause);
			String afterWhere  = getStringAfterWhere(whereClause);			
			addTablesToList(beforeWhere,oList);
			parseClauseAfterWhere(afterWhere,oList);
		} catch (Exception ex){
			BaseUtil.noop();
		}
		
		return oList;
	}
	
	/**
	 * rest is reassigned for every SELECT piece, so only the last piece's result reaches
	 * addTablesToList. A piece with FROM gives the text between " FROM " and " WHERE ", or up to
	 * ")". A piece with "=" before FROM gives null, and a last piece without FROM is passed on
	 * unchanged.
	 */
	private void parseClauseAfterWhere(String afterWhere, List list) {
		String rest = null;
		if(afterWhere == null) return;
		if(afterWhere.indexOf("SELECT")!=-1) {
			List allTokens = stringToken(afterWhere,"SELECT");
			int length = allTokens.size();
			for(int i=0;i<length;i++) {
				rest = (String) allTokens.get(i);
				if(rest.indexOf("FROM")!=-1) {
					if(rest.indexOf("=")!=-1 && rest.indexOf("=") < rest.indexOf("FROM"))
						rest = null;
					else {
						// Without an inner WHERE the tables end at the subquery's closing parenthesis.
						if(rest.indexOf(" WHERE ")==-1) {
							rest = rest.substring(rest.indexOf(" FROM ")+(" FROM ").length());
							if(rest.indexOf(")")!=-1)
								rest = rest.substring(0,rest.indexOf(")"));
						}
						else {
							String fromPos = (" FROM ");
							rest = rest.substring(rest.indexOf(" FROM ")+fromPos.length(),rest.indexOf(" WHERE "));
						}
					}
				}
			}
		}
		addTablesToList(rest,list);
	}

	/**
	 * Splits at every delim, keeping the text before the first and after the last, so n
	 * occurrences give n+1 pieces; "A SELECT B" gives ["A ", " B"].
	 */
	private List stringToken(String str, String delim) {
		List store = new ArrayList();
		String first = null;
		int i = 0;
		while(str.indexOf(delim)!=-1) {
			first = str.substring(0 , str.indexOf(delim) );
			store.add(first);
			str = str.substring( str.indexOf(delim) + delim.length() );
			i++;
		}
		store.add(str);
		return store;
	}

	private String getStringAfterWhere(String wc)
    {
        if(wc.startsWith("WHERE "))
            ;
        else
            wc = wc.substring(wc.indexOf("WHERE ")+6);
        return wc;
    }

    /**
     * Returns null when the text begins with WHERE; otherwise returns the text up to the first
     * WHERE, so "A, B H WHERE X=1" gives "A, B H ".
     */
    private String getStringBeforeWhere(String wc)
    {
        if(wc.startsWith("WHERE"))
            return null;
        else
        {
            wc = wc.substring(0,wc.indexOf("WHERE"));
            return wc;
        }
    }

    /**
     * Takes the first space-separated word of each comma-separated entry, dropping aliases, and
     * skips names already present; "A X, B, A" adds A and B.
     */
    private void addTablesToList(String tableList, List oList)
    {
      if(tableList != null && tableList.trim().length() != 0) {
    	  StringTokenizer otk = new StringTokenizer(tableList,",");
          while(otk.hasMoreTokens()) 
          {
              String tk = otk.nextToken().trim();
              String table = null;
              if(tk.indexOf(" ") != -1)
                  table = new StringTokenizer(tk," ").nextToken();
              else
                  table = tk;
              if(!oList.contains(table))
                  oList.add(table);
          }
      }
    } 
    
    public List getDBHomeList() {
    	List aList = new ArrayList();
    	List oList = getTableListFromWhereClause();
		for(int i=0;i<oList.size();i++) {
			String tableName = (String) oList.get(i);
			YFCEntityDBHome dbHome = YFCEntityDBHome.getDBHomeInstance(tableName);
			if(dbHome!=null) aList.add(dbHome);
		}
    	return aList;
    }
}
