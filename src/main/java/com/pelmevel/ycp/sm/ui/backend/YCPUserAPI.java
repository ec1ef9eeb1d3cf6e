/*
 * Serves the user-management screens. It flattens the user hierarchy of an organization, and
 * builds search and detail documents that carry queue, user group, data security group and
 * department master data. It sends user creation and modification through the inherited
 * exposed-API call, and deletes a user only when no active inbox entry is assigned to them. Queue
 * and user group lists are filled by getDbMasterData, which lists the hub organization's entries
 * first and then the calling organization's entries into the same element. Every direct entity API
 * call wraps its exception in YFCException, and all calls use the inherited getContext().
 */
package com.pelmevel.ycp.sm.ui.backend;

import com.pelmevel.shared.dbclasses.YFS_DepartmentDBHome;
import com.pelmevel.shared.dbi.YFS_Department;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
import com.pelmevel.ycp.ui.backend.YCPBackendUtils;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on inherited members for the database context, the hub organization code, the model
 * document and the exposed API call.
 */
public class YCPUserAPI extends YCPGenericMasterData {

    public YCPUserAPI() {
    }

    /**
     * Returns the users of an organization as a flat user hierarchy.
     * 
     * Input XML: <User OrganizationKey="" ParentUserKey="" ParentUserKeyQryType=""/>
     * 
     * Output XML: <UserHierarchy Name="User Hierarchy"> <User ...> <User .../>
     * </User> </UserHierarchy>
     * 
     * @param inDoc
     * @return
     * @throws YFCException
     */
    public YFCDocument getUserHierarchyForOrganization(YFCDocument inDoc) throws YFCException {

        // Only OrganizationKey, ParentUserKey and ParentUserKeyQryType are copied into the
        // listUser input, so any other filter on the request is ignored.
        YFCElement inDocRoot = inDoc.getDocumentElement();
        String organizationKey = inDocRoot.getAttribute("OrganizationKey");

        YFCDocument listInputDoc = YFCDocument.createDocument("User");
        YFCElement listInputRoot = listInputDoc.getDocumentElement();
        listInputRoot.setAttribute("OrganizationKey", organizationKey);
        listInputRoot.setAttribute("ParentUserKey", inDocRoot
                .getAttribute("ParentUserKey"));
        listInputRoot.setAttribute("ParentUserKeyQryType", inDocRoot
                .getAttribute("ParentUserKeyQryType"));

        YFCDocument listOutputDoc = null;
        String tranName = "listUser";
        try {
            // Any failure of the entity API is rethrown as YFCException, so callers handle one
            // exception type.
            listOutputDoc = YCPEntityApi.getInstance().invoke(getContext(),
                    tranName, listInputDoc);
        } catch (Exception ex) {
            YFCException yex = new YFCException(ex);
            throw yex;
        }

        YFCDocument finalOutputDoc = YFCDocument.createDocument("UserHierarchy");
        YFCElement finalOutputRoot = finalOutputDoc.getDocumentElement();
        finalOutputRoot.setAttribute("Name", "User Hierarchy");

        YFCElement listOutputRoot = listOutputDoc.getDocumentElement();
        // Each User returned by listUser is used as the root of its own hierarchy lookup.
        Iterator i = listOutputRoot.getChildren();
        while (i.hasNext()) {
            YFCNode node = (YFCNode) i.next();
            // Node type 1 is the DOM element type, so text and comment nodes between users are
            // skipped.
            if (node.getNodeType() == 1) {
                if (YFCObject.equals(node.getNodeName(),
                        "User")) {

                    YFCElement element = (YFCElement) node;

                    // The user is deep-copied into a fresh document because getUserHierarchy takes
                    // a document, and the copy leaves the list output untouched.
                    YFCDocument inputHierarchyDoc = YFCDocument.createDocument();
                    inputHierarchyDoc.appendChild(inputHierarchyDoc.importNode(
                            element, true));

                    YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(
                            getContext(), "getUserHierarchy", inputHierarchyDoc);
                    YFCDocument userHierarchyDoc = YCPSecurityManager
                            .getUserHierarchy(getContext(), inputHierarchyDoc, -1,
                                    oTpl.getDocumentElement());

                    // One hierarchy root is appended per listed user, in listUser order, so the
                    // output has as many top-level entries as the list returned.
                    finalOutputRoot.appendChild(finalOutputDoc.importNode(
                            userHierarchyDoc.getDocumentElement(), true));
                }
            }
        }
        // Flattening runs only after every user's hierarchy has been appended.
        transformHierarchyDocument(finalOutputDoc);
        return finalOutputDoc;
    }

    /**
     * Flattens each direct User child of the hierarchy root, and leaves any other root children as
     * they are.
     */
    private void transformHierarchyDocument(YFCDocument inDoc) {
        YFCElement hierarchyRoot = inDoc.getDocumentElement();
        Iterator i = hierarchyRoot.getChildren();
        while (i.hasNext()) {
            YFCNode node = (YFCNode) i.next();
            if (node.getNodeType() == 1) {
                if (YFCObject.equals(node.getNodeName(),
                        "User")) {
                    YFCElement element = (YFCElement) node;
                    removeSubUserElements(element);
                }
            }
        }
    }

    // Moves the User elements inside SubUser directly under the user and drops all other child elements
    private void removeSubUserElements(YFCElement inElement) {
        // Example: A > SubUser > B > SubUser > C becomes A > B > C, with each wrapper removed but
        // the nesting kept.
        Iterator i = inElement.getChildren();
        while (i.hasNext()) {
            YFCNode userChild = (YFCNode) i.next();
            if (userChild.getNodeType() == 1) {
                if (YFCObject.equals(userChild.getNodeName(),
                        "SubUser")) {
                    Iterator subUserIterator = ((YFCElement) userChild)
                            .getChildren();
                    while (subUserIterator.hasNext()) {
                        YFCNode subUserChild = (YFCNode) subUserIterator.next();
                        if (subUserChild.getNodeType() == 1) {
                            if (YFCObject.equals(
                                    subUserChild.getNodeName(),
                                    "User")) {
                                // The nested user is flattened before it is moved, so its own
                                // SubUser wrappers are already gone when it lands under inElement.
                                removeSubUserElements((YFCElement) subUserChild);
                                inElement.appendChild(subUserChild);
                            }
                        }
                    }
                    // The SubUser wrapper is dropped once its User children have been moved out,
                    // so anything else inside it is discarded with it.
                    inElement.removeChild(userChild);
                } else {
                    // Users that already sit directly under inElement, including ones just moved
                    // there, are kept.
                    if (!YFCObject.equals(userChild.getNodeName(),
                            "User")) {
                        inElement.removeChild(userChild);
                    }
                }
            }

        }
    }

    /**
     * Returns the search criteria XML document with the master data required
     * for a User search.
     * 
     * 
     * Input XML: <User CallingOrganizationCode="ORG1"/>
     * 
     * Output XML:
     * <User CallingOrganizationCode="ORG1">
     * <MasterData>
     * <QueueList>
     * <Queue QueueKey="TEST" QueueName="test(ORG1)" OwnerKey="ORG1"/>
     * </QueueList>
     * <UserGroupList>
     * <UserGroup UserGroupId="SYSTEM" OwnerKey="HUB" Description="Architecture"/>
     * </UserGroupList>
     * <DataSecurityGroupList>
     * <DataSecurityGroup OrganizationCode="HUB" DataSecurityGroupId="ARCHITECTURE"/>
     * </DataSecurityGroupList>
     * <QueryTypes>
     * <QueryType QueryType="FLOWS" Description="Hierarchy Flows Only"/>
     * <QueryType QueryType="NODE" Description="Current Hierarchy Node Only"/>
     * </QueryTypes>
     * </MasterData>
     * </User>
     * 
     * @param inDoc
     * @return
     * @throws YFCException
     */
    public YFCDocument getUserSearchCriteriaXML(YFCDocument inDoc)
            throws YFCException {

        YFCDocument userDoc = YFCDocument.createDocument("User");
        YFCElement userRoot = userDoc.getDocumentElement();
        // Copies every attribute of the request root, so CallingOrganizationCode and any other
        // input attribute are echoed back on the result.
        userRoot.setAttributes(inDoc.getDocumentElement().getAttributes());
        YFCElement masterData = userDoc.createElement("MasterData");
        userRoot.appendChild(masterData);
        // The three list containers start empty and are filled by getDbMasterData below.
        YFCElement queueListElement = userDoc.createElement("QueueList");
        masterData.appendChild(queueListElement);
        YFCElement groupListElement = userDoc.createElement("UserGroupList");
        masterData.appendChild(groupListElement);
        YFCElement dataSecuriryGroupElement = userDoc
                .createElement("DataSecurityGroupList");
        masterData.appendChild(dataSecuriryGroupElement);

        String callingOrgCode = inDoc.getDocumentElement().getAttribute("CallingOrganizationCode");
        // Queues and user groups are matched on OwnerKey, while data security groups are matched
        // on OrganizationCode.
        getDbMasterData(queueListElement, "OwnerKey", "Queue", callingOrgCode);
        getDbMasterData(groupListElement, "OwnerKey", "UserGroup", callingOrgCode);
        getDbMasterData(dataSecuriryGroupElement, "OrganizationCode",
                "DataSecurityGroup", callingOrgCode);

        getQueryTypeMasterData(masterData);

        // Runs after both the hub and the caller queues are loaded, so every queue gets the
        // suffix. Example: QueueName "test" with OwnerKey "ORG1" becomes "test(ORG1)".
        appendOrgToQueue(queueListElement);

        return userDoc;
    }

    // Append the Organization Code after the Queue Name for Display
    private void appendOrgToQueue(YFCElement queueListElement) {
        Iterator i = queueListElement.getChildren();
        while (i.hasNext()) {
            YFCElement queueChild = (YFCElement) i.next();
            String orgCode = queueChild.getAttribute("OwnerKey");
            String queueName = queueChild.getAttribute("QueueName");
            StringBuffer temp = new StringBuffer(queueName).append("(").append(
                    orgCode).append(")");
            queueChild.setAttribute("QueueName", temp.toString());
        }
    }

    private void getQueryTypeMasterData(YFCElement masterDataElement) {
        YCPBackendUtils.getQryTypes(masterDataElement);
    }

    /**
     * The hub query always runs. The second query runs only when callingOrgCode is non-void and
     * differs from the hub code. Example: with hub "HUB" and caller "ORG1" there are two lists;
     * with caller "HUB" or no caller there is one, so hub rows are not doubled.
     */
    private void getDbMasterData(YFCElement listElement,
            String searchAttribute, String listType, String callingOrgCode) {

        YFCDocument inputDoc = YFCDocument.createDocument(listType);
        YFCElement inputElem = inputDoc.getDocumentElement();
        inputElem.setAttribute(searchAttribute, getHubOrganizationCode());
        getEntityList(inputDoc, listElement, listType);
        if (!YFCObject.isVoid(callingOrgCode)
                && !YFCCommon.equals(getHubOrganizationCode(), callingOrgCode)) {
            // The same input document is reused, and only the search attribute is overwritten with
            // the caller's code.
            inputElem.setAttribute(searchAttribute, callingOrgCode);
            getEntityList(inputDoc, listElement, listType);
        }
    }

    private void getEntityList(YFCDocument inputDoc, YFCElement masterData,
            String listType) {
        YFCDocument outputDoc = null;
        // The transaction name is "list" followed by the element name, e.g. "Queue" gives
        // "listQueue".
        String tranName = "list" + listType;
        try {
            outputDoc = YCPEntityApi.getInstance().invoke(getContext(),
                    tranName, inputDoc);
        } catch (Exception ex) {
            YFCException yex = new YFCException(ex);
            throw yex;
        }
        appendMasterDataChildren(outputDoc, masterData);
    }

    private void appendMasterDataChildren(YFCDocument listDoc,
            YFCElement masterDataElement) {
        YFCElement outputRoot = listDoc.getDocumentElement();
        Iterator i = outputRoot.getChildren();
        while (i.hasNext()) {
            YFCNode node = (YFCNode) i.next();
            // Only element children of the list output root are passed on to the target element.
            if (node.getNodeType() == 1) {
                YFCElement element = (YFCElement) node;
                masterDataElement.importNode(element);
            }
        }
    }

    /**
     * Creates the user through the createUserHierarchy API.
     * 
     * @param inDoc
     * @return
     * @throws YFCException
     */

    public YFCDocument createUser(YFCDocument inDoc) throws YFCException {
        // The request is copied by serializing and reparsing, so setting ExternalAPIName does not
        // change the caller's document.
        YFCDocument cloneInDoc = YFCDocument.getDocumentFor(inDoc
                .getDocumentElement().toString());
        cloneInDoc.getDocumentElement().setAttribute("ExternalAPIName",
                "createUserHierarchy");
        // createUser returns whatever the exposed API returns.
        return getExposedAPI(cloneInDoc);
    }
    
    public YFCDocument modifyUser(YFCDocument inDoc) throws YFCException {
        YFCDocument cloneInDoc = YFCDocument.getDocumentFor(inDoc
                .getDocumentElement().toString());
        cloneInDoc.getDocumentElement().setAttribute("ExternalAPIName",
                "modifyUserHierarchy");
        // The exposed API's output is discarded, and modifyUser hands back the caller's own input
        // document.
        getExposedAPI(cloneInDoc);
        return inDoc;
    }

    /**
     * Returns the user details with the queue, user group, data security group
     * and department master data.
     * 
     * @param inDoc
     * @return
     * @throws YFCException
     */

    public YFCDocument getUserDetails(YFCDocument inDoc) throws YFCException {

        // Master data is added only when the model document already contains a MasterData element
        // somewhere. The first such element found by tag name is used.
        YFCDocument outDoc = getModelDocument(inDoc);
        YFCElement outElem = outDoc.getDocumentElement();
        YFCElement masterDataElem = (YFCElement) outElem.getElementsByTagName(
                "MasterData").item(0);
        if (masterDataElem != null) {
            YFCElement queueListElement = outDoc.createElement("Queues");
            masterDataElem.appendChild(queueListElement);
            YFCElement groupListElement = outDoc.createElement("UserGroups");
            masterDataElem.appendChild(groupListElement);
            String callingOrgCode = inDoc.getDocumentElement().getAttribute("OrganizationKey");
            // Falls back to CallingOrganizationCode only when getAttribute returns null, whereas
            // getHubAndOrgQueues falls back on any void value.
            if (callingOrgCode == null) {
                callingOrgCode = inDoc.getDocumentElement()
                .getAttribute("CallingOrganizationCode");
            }
            getDbMasterData(queueListElement, "OwnerKey", "Queue", callingOrgCode);
            getDbMasterData(groupListElement, "OwnerKey", "UserGroup", callingOrgCode);
            // Data security groups and departments are appended directly under MasterData by their
            // helpers, not inside the Queues or UserGroups containers.
            getDataSecurityMasterData(masterDataElem, callingOrgCode);
            // Departments are listed only for the calling organization, not for the hub.
            getDepartmentMasterData(masterDataElem, callingOrgCode);
        }

        return outDoc;

    }

    private void getDepartmentMasterData(YFCElement masterDataElem,
            String callingOrgCode) {
        getDepartmentElement(getContext(), masterDataElem, callingOrgCode);
    }

    private void getDepartmentElement(YFCDBContext context,
            YFCElement root, String oOrgCode) {
        List oList = getDepartmentList(context, oOrgCode);
        // A null list counts as zero departments.
        int size = oList != null ? oList.size() : 0;
        if (root == null) {
            return;
        }
        // Departments is created whenever root is non-null, so a missing organization code still
        // yields an empty Departments element.
        YFCElement depElem = root.createChild("Departments");
        for (int i = 0; i < size; i++) {
            YFS_Department oDep = (YFS_Department) oList
                    .get(i);
            // Each department converts itself to XML in the target document, and void results are
            // skipped.
            YFCElement dep = oDep.getXML(depElem.getOwnerDocument(), null);
            if (!YFCCommon.isVoid(dep)) {
                depElem.appendChild(dep);
            }
        }
    }
    
    /**
     * Unlike getUserDetails, this creates the MasterData element when the model lacks one, so
     * Queues is always added.
     */
    public YFCDocument getHubAndOrgQueues(YFCDocument inDoc) throws YFCException {

        YFCDocument outDoc = getModelDocument(inDoc);
        YFCElement outElem = outDoc.getDocumentElement();
        YFCElement masterDataElem = (YFCElement) outElem.getElementsByTagName(
                "MasterData").item(0);
        if (YFCCommon.isVoid(masterDataElem)) {
            masterDataElem = outDoc.createElement("MasterData");
            outElem.appendChild(masterDataElem);
        }
        YFCElement queueListElement = outDoc.createElement("Queues");
        masterDataElem.appendChild(queueListElement);
        
        // Here OrganizationCode is preferred, with CallingOrganizationCode used when it is void.
        String callingOrgCode = inDoc.getDocumentElement().getAttribute("OrganizationCode");
        if (YFCCommon.isVoid(callingOrgCode)) {
            callingOrgCode = inDoc.getDocumentElement()
            .getAttribute("CallingOrganizationCode");
        }
        getDbMasterData(queueListElement, "OwnerKey", "Queue", callingOrgCode);
        
        //Hub and Organization both have the same queue id. So will drop one
        List queueIdList = new ArrayList();
        List duplicateQueues = new ArrayList();
        Iterator i = queueListElement.getChildren();
        while (i.hasNext()){
            YFCElement childElement = (YFCElement) i.next();
            String queueId = childElement.getAttribute("QueueId");
            if(queueIdList.contains(queueId)){
                duplicateQueues.add(childElement);
            }else{
                queueIdList.add(queueId);
            }
        }
        for (int j = 0; j < duplicateQueues.size(); j++) {
            queueListElement.removeChild((YFCElement) duplicateQueues.get(j));
        }

        return outDoc;

    }
    
    private List getDepartmentList(YFCDBContext oCtx, String oOrgCode) {
        // A null code returns null and skips the database.
        if (oOrgCode == null) {
            return null;
        }

        PLTQueryBuilder queryBuilder = null;
        // A non-void code filters on ORGANIZATION_CODE equal to it. A non-null but void code
        // leaves queryBuilder null.
        if (!YFCCommon.isVoid(oOrgCode)) {
            queryBuilder = PLTQueryBuilderHelper
                    .createPLTQueryBuilder();
            queryBuilder
                    .appendString(
                            "ORGANIZATION_CODE",
                            "=", oOrgCode);
        }
        // Integer.MAX_VALUE as the row limit means all matching departments are returned.
        return YFS_DepartmentDBHome.getInstance()
                .listWithWhere(oCtx, queryBuilder, Integer.MAX_VALUE);
    }

    private void getDataSecurityMasterData(YFCElement masterDataElem,
            String callingOrgCode) {
        YCPDataSecurityManager
                .getDataSecurityGroupElement(getContext(), masterDataElem,
                        callingOrgCode);
    }

    /**
     * Deletes a user only after checking that no active inbox entry is assigned to them. When the
     * check fails, it throws YFCException with code YCP0095 instead of deleting.
     */
    public YFCDocument deleteUser(YFCDocument inDoc) throws YFCException {

        YFCElement inDocRoot = inDoc.getDocumentElement();
        String sUserKey = inDocRoot.getAttribute("UserKey");

        YFCDocument inboxListInputDoc = YFCDocument
                .createDocument("Inbox");
        YFCElement inboxListInput = inboxListInputDoc.getDocumentElement();
        // Only entries assigned to this user with ActiveFlag "Y" count, so inactive entries do not
        // block deletion.
        inboxListInput.setAttribute("AssignedToUserKey",
                sUserKey);
        inboxListInput
                .setAttribute("ActiveFlag",
                        "Y");

        String entityApiName = "listInbox";
        YFCDocument inboxListOutputDoc = null;

        // The output template asks only for InboxKey, because the check needs to know only whether
        // an Inbox element comes back.
        YFCDocument tplDoc = YFCDocument
                .createDocument("Inbox");
        YFCElement _template = tplDoc.getDocumentElement();
        _template.setAttribute("InboxKey", "");

        try {
            inboxListOutputDoc = YCPEntityApi.getInstance().invoke(getContext(),
                    entityApiName, inboxListInputDoc, _template);
        } catch (Exception ex) {
            YFCException yex = new YFCException(ex);
            throw yex;
        }

        boolean alertAssigned = false;

        if (inboxListOutputDoc != null) {
            Iterator i = inboxListOutputDoc.getDocumentElement().getChildren();
            while (i.hasNext()) {
                YFCElement inboxChild = (YFCElement) i.next();
                // Any single Inbox child is enough to block deletion.
                if (YFCObject.equals("Inbox", inboxChild
                        .getNodeName())) {
                    alertAssigned = true;
                }
            }
        }

        // A null inbox list is treated like an assigned entry, so the user is deleted only when
        // the list came back and held no Inbox.
        if (inboxListOutputDoc != null && !alertAssigned) {
            YFCDocument deleteOutputDoc = null;
            String tranName = "deleteUser";
            try {
                // The original request document is passed unchanged to the deleteUser transaction,
                // and its output is returned.
                deleteOutputDoc = YCPEntityApi.getInstance().invoke(
                        getContext(), tranName, inDoc);
            } catch (Exception ex) {
                YFCException yex = new YFCException(ex);
                throw yex;
            }
            return deleteOutputDoc;
        } else {
            YFCException yex = new YFCException("YCP0095");
            throw yex;
        }

    }

}
