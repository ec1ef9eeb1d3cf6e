/*
 * Makes person-info rows insert-only: update and delete always throw, and insertNoKeyGen does
 * nothing when a row with the same key already exists.
 */
package com.pelmevel.tools.ydk.config.db;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoBase;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.util.YFCException;

/**
 * YFS_Person_Info Handler
 */
public class ConfigPersonInfoHandler extends YFS_Person_InfoDBHome
{
    public void update(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject)
            throws YFCDBException
    {
        // The key is part of the exception text, so a rejected call shows which row was touched;
        // nothing is written.
        throw new YFCException("Person Info Key = " + aDBObject.getPerson_Info_Key() + "cannot be updated");
    }

    public void delete(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject)
            throws YFCDBException
    {
        throw new YFCException("Person Info Key = " + aDBObject.getPerson_Info_Key() + "cannot be deleted");
    }

    public void insertNoKeyGen(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject)
            throws YFCDBException
    {
        // Looks up by primary key first, so repeating an insert for an existing key leaves the
        // stored row unchanged instead of adding a duplicate.
        YFS_Person_Info oEx = super.selectWithPK(oEnv, aDBObject.getPerson_Info_Key());
        if (oEx == null)
            super.insertNoKeyGen(oEnv, aDBObject);
    }

    public void setDefaults(YFCDBContext oEnv, YFS_Person_InfoBase aDBObject) throws YFCDBException
    {
        super.setDefaults(oEnv, aDBObject);
    }
}
