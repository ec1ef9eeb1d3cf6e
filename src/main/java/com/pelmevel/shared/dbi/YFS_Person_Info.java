package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoBase;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.List;

public abstract class YFS_Person_Info extends YFS_Person_InfoBase {

    /**
     * Returns this person info as a DMF encoded map which is a complete map 
     * of all values that are part of the entity when expanded.
     */
    public abstract YFCDataBuf getPersonInfoMap();
    
    /**
     * Writes into the caller's buffer instead of returning a new one, as the no-argument form
     * does.
     */
    public abstract void getPersonInfoMap(YFCDataBuf pData_buf);


    /**
     * The person info key comes from the argument, not from this entity.
     */
    public abstract YFCElement getXMLWithoutDBFields(YFCDocument pDocument, String pPerson_info_key);

    /**
     * This method returns a copy of the current object.
     * @return YFS_Person_Info
     */
    public abstract YFS_Person_Info copyObject();

    public abstract boolean isBlank();

    public abstract List getShipNodes();

    /**
     * Returns the flag as text, not as a boolean.
     */
    public abstract String getIsCommercialAddress();

    /**
     * Marks whether this person info has been verified in the database.
     *
     * @param b
     */
    public abstract void setVerifiedInDatabase(boolean b);


    /**
     * For Business (Bill to,Ship To and Ship from ) - checks the corresponding person_info record in the database
     * to see if this has been verified.
     * @return boolean
     */
    public abstract boolean isVerifiedInDatabase();
}
