/*
 * Pre-migration check; a false result makes MigratorMain exit.
 */
package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;

public interface MigrationValidator
{
    public boolean doValidate(YFSContext oEnv) throws Exception;
}
