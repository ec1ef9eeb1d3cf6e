/*
 * Serves the application-version APIs from two sources: the database, through YCPEntityApi, and
 * the Version elements that VersionManager supplies. getAppVersionXML turns each Version element
 * into an ApplicationVersion element that carries the four attributes in API_ATTRS. matches then
 * filters those elements against the input, and applyRecordTemplate trims their attributes. The
 * list call switches to VersionManager when ModuleVersion is set, and the details call falls back
 * to it only when the database lookup gives nothing. Each API registers its template with
 * YCPTemplateManager before invoking the entity API.
 */
package com.pelmevel.ycp.business;

import com.pelmevel.shared.dbclasses.PLT_Application_VersionDBHome;
import com.pelmevel.shared.dbi.PLT_Application_Version;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.api.YCPApiImpl;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class YCPAppVersionApi
{
    private static final YFCLogCategory cat = YFCLogCategory.instance(YCPAppVersionApi.class);
    /**
     * Length limits on the input code and key; a longer value marks a failed database lookup as
     * probably caused by the input, so the exception is swallowed and the VersionManager fallback
     * runs.
     */
    private static final int CODE_SIZE = 40;
    private static final int KEY_SIZE = 24;
    /**
     * The four attributes getAppVersionXML sets; matches uses them as the possible filters and
     * applyRecordTemplate as the set it may remove.
     */
    private static final String[] API_ATTRS = new String[] {            
            "ApplicationCode",
            "ApplicationVersion",
            "ApplicationVersionDesc",
            "ApplicationVersionKey"              
    };

    /* 
     * Lists application versions. With ModuleVersion set, the list is built from the
     * module versions known to VersionManager instead of the database.
     */
    public Document getApplicationVersionList(YFSContext ctx, Document inDoc)
    {
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        // The returned template is the list-level element: its ApplicationVersion child is the
        // per-record template, and a TotalNumberOfRecords attribute on it asks for the match
        // count.
        YFCElement tpl = YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getApplicationVersionList", inpDoc, "listApplicationVersion");
        if (inpDoc.getDocumentElement().getBooleanAttribute("ModuleVersion"))
        {
            YFCElement tplElem = (tpl==null)?null:tpl.getChildElement("ApplicationVersion");
            YFCDocument outDoc = YFCDocument.createDocument("ApplicationVersionList");
            int count = 0;
            for (YFCElement ve : VersionManager.getVersionsXML().getChildren("Version"))
            {
                // The record is created against outDoc so it can be appended there, but it is
                // appended only if it matches.
                YFCElement newXML = getAppVersionXML(outDoc, ve);
                if (matches(newXML, inpDoc.getDocumentElement()))
                {
                    count++;
                    applyRecordTemplate(newXML, tplElem);
                    outDoc.getDocumentElement().appendChild(newXML);
                } // if
            } // for            
            // The count covers matched records only and is written only when the template names
            // TotalNumberOfRecords.
            if (tpl!=null && tpl.hasAttribute("TotalNumberOfRecords")) outDoc.getDocumentElement().setAttribute("TotalNumberOfRecords", count);
            return outDoc.getDocument();
        } // if (Module Version)
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listApplicationVersion", inpDoc, (YFCElement) null);
        return outDoc.getDocument();
    } // getApplicationVersionList
    private void applyRecordTemplate(YFCElement newXML, YFCElement tplElem)
    {
        // A missing template, or one with no attributes, keeps all four attributes; e.g. a
        // template with only ApplicationCode keeps ApplicationCode and removes the other three.
        if (tplElem==null) return;
        Map<String, String> attrMap = tplElem.getAttributes();
        if (attrMap.isEmpty()) return;
        // remove any extra attributes
        for (String attr : API_ATTRS)
        {
            if (!attrMap.containsKey(attr)) newXML.removeAttribute(attr);
        } // for
    } // applyRecordTemplate
    /**
     * Only attributes present on the input act as filters, so an input with just
     * ApplicationCode="X" matches every version whose code is X, and an input with none of the
     * four matches every record.
     */
    private boolean matches(YFCElement elem, YFCElement lookFor)
    {
        for (String attr : API_ATTRS)
        {            
            if (lookFor.hasAttribute(attr) && !YFCCommon.equals(elem.getAttribute(attr), lookFor.getAttribute(attr))) return false;
        } // for
        return true;
    } // matches

    /* 
     * Returns one application version from the database, falling back to the module
     * versions known to VersionManager when it is not found there.
     */
    public Document getApplicationVersionDetails(YFSContext ctx, Document inDoc)
    {
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

        YFCElement tpl = YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getApplicationVersionDetails", inpDoc, "getApplicationVersion");

        YFCDocument outDoc = null;
        // Set when the key is longer than KEY_SIZE (24) or, failing that, the code is longer than
        // CODE_SIZE (40); it is computed before invoke so the catch can use it.
        boolean probableError = false;
        try
        {
            String key = inDoc.getDocumentElement().getAttribute("ApplicationVersionKey");
            String code = inDoc.getDocumentElement().getAttribute("ApplicationCode");
            if (key != null && key.length() > KEY_SIZE) probableError = true;
            else if (code != null && code.length() > CODE_SIZE) probableError = true;
            outDoc = YCPEntityApi.getInstance().invoke(ctx, "getApplicationVersion", inpDoc, (YFCElement) null);
        }
        catch (YFCException e)
        {
            // Errors are swallowed only for such overlong input or DB error code -302, leaving
            // outDoc null so the fallback runs; any other error propagates.
            if (probableError || "-302".equals(e.getAttribute("DBErrorCode")))
            {
                cat.verbose("Ignoring exception, will try SI_VERSION table", e);
            }
            else
            {
                throw e;
            }
        }
        // Reached both after a swallowed exception and when invoke itself returns null.
        if (outDoc == null)
        {
            YFCElement versionElem = null;
            String appKey = inpDoc.getDocumentElement().getAttribute("ApplicationVersionKey");
            // A key takes precedence: when present, code and version are ignored, and the key is
            // compared with the Version Name, which getAppVersionXML also writes as both key and
            // code.
            if (appKey != null)
            {
                for (YFCElement ve : VersionManager.getVersionsXML().getChildren("Version"))
                {
                    if (appKey.equals(ve.getAttribute("Name")))
                    {
                        versionElem = ve;
                        break;
                    } // if
                } // for
            } // if (Key)
            else
            {
                String appCode = inpDoc.getDocumentElement().getAttribute("ApplicationCode");
                String appVer = inpDoc.getDocumentElement().getAttribute("ApplicationVersion");
                // Both code and version are needed here; with either missing, versionElem stays
                // null and YFS10001 is thrown.
                if ((appCode != null) && (appVer != null))
                {
                    for (YFCElement ve : VersionManager.getVersionsXML().getChildren("Version"))
                    {
                        if (appCode.equals(ve.getAttribute("Name")) && appVer.equals(ve.getAttribute("Version")))
                        {
                            versionElem = ve;
                            break;
                        } // if
                    } // for
                } // if
            } // else
            if (versionElem == null)
            {
                // The exception carries the full input XML so the failed lookup can be seen.
                YFCException ex = new YFCException("YFS10001");
                ex.setAttribute("Input XML", inpDoc.getString());
                throw ex;
            } // if
            outDoc = YFCDocument.createDocument();
            YFCElement root = getAppVersionXML(outDoc, versionElem);
            // The details template is applied to the record itself, not to a child, because the
            // record becomes the document root.
            applyRecordTemplate(root, tpl);
            outDoc.appendChild(root);
        } // if
        return outDoc.getDocument();
    } // getApplicationVersionDetails
    private YFCElement getAppVersionXML(YFCDocument outDoc, YFCElement versionElem)
    {
        YFCElement root = outDoc.createElement("ApplicationVersion");
        root.setAttribute("ApplicationVersionKey", versionElem.getAttribute("Name"));
        root.setAttribute("ApplicationCode", versionElem.getAttribute("Name"));
        root.setAttribute("ApplicationVersion", versionElem.getAttribute("Version"));
        root.setAttribute("ApplicationVersionDesc", versionElem.getAttribute("Comment"));
        return root;
    }

    /* 
     * Creates or modifies an application version. Without an Action, or with Action
     * "Manage", the action is decided by whether the record already exists.
     */
    public Document manageApplicationVersion(YFSContext ctx, Document inDoc)
    {
        String action = null;
        YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
        if (inpDoc == null)
        {
            throw new YFCException("YFS10198");
        }
        YFCElement root = inpDoc.getDocumentElement();
        if (root == null)
        {
            throw new YFCException("YFS10198");
        }
        if (root.hasAttribute("Action"))
        {
            YCPApiImpl.validateAction(root);
            action = root.getAttribute("Action");
        }

        // With no Action or with Manage, existence of the record under the input key decides the
        // action; any other validated action is passed through unchanged, so action is non-null
        // from here on.
        if (YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action))
        {            
            PLT_Application_Version appVerObj = PLT_Application_VersionDBHome.getInstance().selectWithKey(ctx,
                    inpDoc.getDocumentElement());
            if (!YFCCommon.isVoid(appVerObj))
            {
                action = "Modify";
            }
            else
            {
                action = "Create";
            }
        }
        String appCode = inpDoc.getDocumentElement().getAttribute("ApplicationCode");
        String appVersion = inpDoc.getDocumentElement().getAttribute("ApplicationVersion");

        // Only Create demands both ApplicationCode and ApplicationVersion; the exception carries
        // both values, either of which may be void.
        if (action.equals("Create") && (YFCObject.isVoid(appCode) || (YFCObject.isVoid(appVersion))))
        {
            YFCException ex = new YFCException("YCP0046");
            ex.setAttribute("ApplicationCode", appCode);
            ex.setAttribute("ApplicationVersion", appVersion);
            throw ex;
        } // if

        YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageApplicationVersion", inpDoc, "manageApplicationVersion");
        YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageApplicationVersion", inpDoc, (YFCElement) null);
        // A null entity result is returned as null rather than as an empty document.
        if (outDoc == null)
        {
            return null;
        } // if (outDoc==null)
        return outDoc.getDocument();
    } // manageApplicationVersion

} // YCPAppVersionApi
