/*
 * Overrides the person info history home so that its selects go to the main person info table,
 * unless the context asks for history.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_Info_HDBHome;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Set;

public class YFS_Person_Info_HDBHomeEx extends YFS_Person_Info_HDBHome implements PLTLiterals {
    
	private static YFCLogCategory cat = YFCLogCategory.instance(YFS_Person_Info_HDBHomeEx.class);

    
    static {
        // Registers this subclass as the home instance when the class is loaded.
        setInstance(new YFS_Person_Info_HDBHomeEx());
    }
    public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause,boolean forUpd, boolean wait, Set columns, Object[] arr){
        // Only the exact user-object value Y keeps the history table; null or any other value
        // reroutes the select.
        String readFromHistory = (String) ((YFSContext)ctx).getUserObject("stercomm.PersonInfo.ReadFromHistory");
        if (YFCCommon.equals("Y", readFromHistory)) {
        	cat.sqldebug(getClass().getName()+".selectEntityWithWhereClausePS : WhereClause : "+aWhereClause);
        	return super.selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, arr);
        } else{
        	// Example: YFS_PERSON_INFO_H.CITY = ? becomes YFS_PERSON_INFO.CITY = ?, so the main
        	// table's home can run the clause with the same flags and arguments.
        	aWhereClause = aWhereClause.replaceAll("YFS_PERSON_INFO_H.", "YFS_PERSON_INFO.");
        	cat.sqldebug(getClass().getName()+".selectEntityWithWhereClausePS : WhereClause :  "+aWhereClause);
        	return YFS_Person_InfoDBHome.getInstance().selectEntityWithWhereClausePS(ctx, aWhereClause,forUpd, wait, columns, arr);
        }
    }
}
