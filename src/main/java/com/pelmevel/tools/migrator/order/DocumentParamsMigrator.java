/*
 * Merges document parameter XML during a record migration. When a stored record exists, attributes
 * on the incoming root element that the stored root lacks are added to it, and the stored record
 * is written back to the database. preProcessRecord parses both XML strings, passes their root
 * elements to syncElement, then serializes the stored document again. It returns null on both
 * paths.
 */
package com.pelmevel.tools.migrator.order;

import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.migrator.XMLMigrator;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DocumentParamsMigrator extends XMLMigrator
{
	public DocumentParamsMigrator() 
	{
		super();
	}

    /**
     * With no stored record nothing is written. Otherwise the stored record, not the incoming one,
     * is updated, so values already stored win over incoming ones.
     */
    public YFCEntity preProcessRecord(YFSContext oEnv, YFCEntity oOld, YFCEntity oNew)
        {
            if (oOld != null)
            {
                YFS_Document_Params oldDocParams = (YFS_Document_Params) oOld;
        		YFS_Document_Params newDocParams = (YFS_Document_Params) oNew;
                
                YFCDocument oldXML = YFCDocument.getDocumentFor(oldDocParams.getDocument_Params());
                YFCDocument newXML = YFCDocument.getDocumentFor(newDocParams.getDocument_Params());
                
                YFCElement oldRoot = oldXML.getDocumentElement();
        		YFCElement newRoot = newXML.getDocumentElement();
        		
        		syncElement(oEnv, oldRoot, newRoot);
        		
        		// The merge happened only in the parsed DOM, so the string has to be written back
        		// to the record before the update or the database would keep the old text.
        		oldDocParams.setDocument_Params(oldXML.getString());
        		YFS_Document_ParamsDBHome.getInstance().update(oEnv, oldDocParams);
        	}
 			return null;
        }
    
    /**
     * Only the attributes of the two given elements are compared; child elements are not visited.
     * Example: stored root x="1" and new root x="2" y="3" leave the stored root with x="1" y="3".
     */
    public void syncElement(YFSContext oEnv, YFCElement oldElement, YFCElement newElement)
    {
		Map newAttributesMap = newElement.getAttributes();
        Set newAttributesSet = newAttributesMap.keySet();
        Iterator i = newAttributesSet.iterator();
        
        while (i.hasNext())
        {
        	String attrName = (String) i.next();
        	if (!oldElement.hasAttribute(attrName))
        		oldElement.setAttribute(attrName, (String)newAttributesMap.get(attrName));
        }
    }
}
