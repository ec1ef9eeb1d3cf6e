/*
 * Declares callbacks that create audit entries when a database entity is inserted, updated or
 * deleted.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFCAuditHandler {
    /**
     * Loads the named implementation by reflection and makes a new instance on every call; a
     * missing class or a failed construction is thrown to the caller.
     */
    public static YFCAuditHandler getInstance() throws Exception{
        return (YFCAuditHandler)Class.forName("com.pelmevel.ycp.common.YCPAuditHandler").newInstance();
    }
	
	public abstract void createAuditForNewRecord(YFCDBContext dbContext, YFCEntity entity, String tableId);
	
	public abstract void createAuditForUpdatedRecord(YFCDBContext dbContext, YFCEntity entity, String tableId);

    public abstract void createAuditForDeletedRecord(YFCDBContext dbContext, YFCEntity entity, String tableId);
}
