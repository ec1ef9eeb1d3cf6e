package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_ModificationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Status_Modification_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Status_Modification_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

/**
 * Status modification types of a process type: which modification (at which level) a document may
 * undergo between a minimum and a maximum status, and which organization maintains the rules.
 */
public class YCPStatusModification
{
    /** The process type key of a document type's process type derived from the base process type. */
    public static String getProcessType(YFSContext oEnv, String sDocumentType, String sBaseProcessType)
    {
        return YCPFactory.getInstance().getProcessTypeForDocumentType(oEnv, sDocumentType, sBaseProcessType);
    }

    /**
     * The organization whose status modification rules apply to the enterprise for the document
     * type of the process type, as the configuration inheritance decides.
     */
    public static String getMaintainingOrgCode(YFSContext oEnv, String sEnterpriseCode, String sProcessTypeKey)
    {
        YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithPK(oEnv, sProcessTypeKey);
        String sDocumentType = oProcessType == null ? null : oProcessType.getDocument_Type();
        return YCPConfigurationManager.getInstance().getCallingOrgCodeWithEntity(oEnv, sEnterpriseCode, sDocumentType,
                YFS_Status_ModificationDBHome.getInstance());
    }

    /**
     * The modification type of the process type with the given code and level (any level when the
     * level is void). Throws when the process type has no such modification type.
     */
    public static YFS_Status_Modification_Type getStatusModificationType(YFSContext oEnv, String sModType, String sModLevel,
            String sProcessTypeKey)
    {
        YFS_Status_Modification_Type oType = findStatusModificationType(oEnv, sModType, sModLevel, sProcessTypeKey);
        if (oType == null)
            throw new YFCException("Status modification type not found", "ModificationType=" + sModType + " ModificationLevel=" + sModLevel
                    + " ProcessTypeKey=" + sProcessTypeKey);
        return oType;
    }

    private static YFS_Status_Modification_Type findStatusModificationType(YFSContext oEnv, String sModType, String sModLevel,
            String sProcessTypeKey)
    {
        PLTQueryBuilder qry = PLTQueryBuilderHelper.createPLTQueryBuilder();
        qry.appendString("PROCESS_TYPE_KEY", "=", sProcessTypeKey);
        qry.appendAND().appendString("MODIFICATION_TYPE", "=", sModType);
        if (!YFCCommon.isVoid(sModLevel))
            qry.appendAND().appendString("MODIFICATION_LEVEL", "=", sModLevel);
        List list = YFS_Status_Modification_TypeDBHome.getInstance().listWithWhere(oEnv, qry, 1);
        return list.isEmpty() ? null : (YFS_Status_Modification_Type) list.get(0);
    }

    /**
     * Input attributes ModificationType, ModificationLevel and either ProcessTypeKey or
     * DocumentType with BaseProcessType. Returns the modification type's attributes, or null when
     * the process type has no such modification type.
     */
    public YFCDocument getModificationTypeAttributes(YFSContext oEnv, YFCDocument inDoc)
    {
        YFCElement inElem = inDoc.getDocumentElement();
        String sProcessTypeKey = inElem.getAttribute("ProcessTypeKey");
        if (YFCCommon.isVoid(sProcessTypeKey))
            sProcessTypeKey = getProcessType(oEnv, inElem.getAttribute("DocumentType"), inElem.getAttribute("BaseProcessType"));
        YFS_Status_Modification_Type oType = findStatusModificationType(oEnv, inElem.getAttribute("ModificationType"),
                inElem.getAttribute("ModificationLevel"), sProcessTypeKey);
        if (oType == null)
            return null;
        YFCDocument outDoc = YFCDocument.createDocument();
        outDoc.appendChild(oType.basicGetXML(outDoc));
        return outDoc;
    }
}
