package com.pelmevel.ycp.api;
import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericInputStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPGetPersonInfo;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.holdtype.YCPHoldTypeTranList;
import com.pelmevel.ycp.pm.server.YCPGetOrganizationListManager;
import com.pelmevel.ycp.pm.server.YCPOrganizationManager;
import com.pelmevel.ycp.wf.server.ChangeAvailDateInput;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * API entry points for task queue availability dates, organization hierarchies, person,
 * organization, role and transaction lists, and Service input checks. Each public method times
 * itself under its own name and stops the timer in a finally block, so the timer closes even when
 * validation throws.
 */
public class YCPApiImpl extends YFCObject {

   /**
    * Log Category this class belongs to
    */
   private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);

   /*
    * 
    * This method validates the input to changeAvailDateInTaskQueue
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml with following structure
    *                <ChangeAvailDateInput AvailableDate="21-04-2007">
    *                <TaskQueueToChange TransactionKey="" DataKey="" DataType=""/>
    *                or
    *                <TaskQueueToChange TaskQKey="" />
    *                </ChangeAvailDateInput>
    */
   private void validateChangeAvailDateInTaskQueueInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateChangeAvailDateInTaskQueueInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      } // end of if

      // A null document, a missing root or a root with any other tag fails with the same error
      // before any attribute is read.
      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("ChangeAvailDateInput")) {
         throw new YFCException("YFS10363", "ChangeAvailDateInput Element must be passed");
      }

      // AvailableDate is only checked for presence here. It is parsed as a timestamp later, when
      // the workflow manager is called.
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("AvailableDate"))) {
         throw new YFCException("YFS10364", "ChangeAvailDateInput:AvailableDate");
      }

      YFCElement eTaskQToChange = oInDoc.getDocumentElement().getChildElement("TaskQueueToChange");

      if (eTaskQToChange == null) {
         throw new YFCException("YFS10363", "ChangeAvailDateInput:TaskQueueToChange Element must be passed");
      }

      String sTransactionID = eTaskQToChange.getAttribute("TransactionID");
      String sTransactionKey = eTaskQToChange.getAttribute("TransactionKey");

      // A TransactionID is looked up only when no TransactionKey is given, so an explicit
      // TransactionKey always wins over a TransactionID on the same element.
      if ((!YFCUtils.isVoid(sTransactionID)) && (YFCUtils.isVoid(sTransactionKey))) {
         YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithTranID(oCtx, sTransactionID);
         if (oTran == null) {
            YFCException ex = new YFCException("YCP0068");
            ex.setAttribute("TransactionId", sTransactionID);
            throw ex;
         } // end of if
         // This writes the resolved key back into the caller's TaskQueueToChange element. The
         // check below and the task queue lookup in changeAvailDateInTaskQueue both read
         // TransactionKey from that element, so the lookup must stay ahead of them.
         eTaskQToChange.setAttribute("TransactionKey", oTran.getTransaction_Key());
      }

      // Either TaskQKey alone is enough, or TransactionKey, DataKey and DataType must all be
      // present. A TransactionID that was resolved above counts as a TransactionKey here.
      if (YFCUtils.isVoid(eTaskQToChange.getAttribute("TaskQKey"))
                  && (YFCUtils.isVoid(eTaskQToChange.getAttribute("TransactionKey"))
                              || YFCUtils.isVoid(eTaskQToChange.getAttribute("DataKey")) || YFCUtils
                              .isVoid(eTaskQToChange.getAttribute("DataType")))) {
         // Throw Error
         YFCException ex = new YFCException("YFS10364");
         // All four identifiers are attached to the error even when empty, so the message shows
         // which combination was supplied.
         ex.setAttribute("TaskQKey", eTaskQToChange
                     .getAttribute("TaskQKey"));
         ex.setAttribute("TransactionKey", eTaskQToChange
                     .getAttribute("TransactionKey"));
         ex.setAttribute("DataKey", eTaskQToChange
                     .getAttribute("DataKey"));
         ex.setAttribute("DataType", eTaskQToChange
                     .getAttribute("DataType"));
         throw ex;
      }

   } // end of validateChangeAvailDateInTaskQueueInputXML

   /**
    * This method modifies the availability date of an entry in task queue
    * 
    * @param oEnv
    *                Yantra Environment
    * @param inDoc
    *                Input xml with following structure
    *                <ChangeAvailDateInput AvailableDate="21-04-2007">
    *                <TaskQueueToChange TransactionKey="" DataKey="" DataType=""/>
    *                or
    *                <TaskQueueToChange TaskQKey="" />
    *                </ChangeAvailDateInput>
    * @return null
    */
   public Document changeAvailDateInTaskQueue(YFSEnvironment oEnv, Document inDoc) {
      cat.beginTimer("changeAvailDateInTaskQueue");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         // Validation runs on this wrapped document and may add TransactionKey to it. All later
         // steps read from the same wrapped document so they see that key.
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Validate the Input XML Structure
         validateChangeAvailDateInTaskQueueInputXML(getContext(oEnv), inpDoc);

         // Input Class
         ChangeAvailDateInput inp = new ChangeAvailDateInput().getInstance(inpDoc);

         // get the task queue reffering to
         YFS_Task_Queue oTaskQueue = YFS_Task_QueueDBHome.getInstance().selectWithKey(getContext(oEnv),
                     inpDoc.getDocumentElement().getChildElement("TaskQueueToChange"));

         // Valid input can still point at a task queue row that does not exist. That case gets its
         // own error rather than a null passed on to the workflow manager.
         if (oTaskQueue == null) {
            YFCException ex = new YFCException("YCP0209");
            throw ex;
         } // end of if

         // Assign the oTaskQueue into the input class
         inp.oTaskQueue = oTaskQueue;

         // Delegate control for manipulating task queue
         YFSWorkFlowManager.changeAvailDate(getContext(oEnv), inp.oTaskQueue, inpDoc.getDocumentElement().getYTimestampAttribute(
                     "AvailableDate"));
         // There is no output document. Callers always receive null on success and an exception on
         // failure.
         return null;
      }
      finally {
         cat.endTimer("changeAvailDateInTaskQueue");
      } // end of try

   } // end of changeAvailDateInTaskQueue

   /*
    * 
    * This method validates the input XML to various methods which deal with
    * Organization Hierarchy
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml
    */
   private void validateOrganizationInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateOrganizationInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("Organization")) {
         throw new YFCException("YFS10363", "Organization Element must be passed");
      } // end of if
   } // end of validateOrganizationInputXML

   /**
    * This method validates the input xml to getOrganizationHierarchy method
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                Input Xml
    */
   private void validateGetOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateGetOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      // Lookup needs at least one of OrganizationKey or OrganizationCode. Either one alone passes.
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if
   } // end of validateGetOrganizationHierarchy

   /**
    * This method validates the input xml to createOrganizationHierarchy
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                Input Xml
    */
   private void validateCreateOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateCreateOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      // Create needs a corporate address, either as a CorporatePersonInfo child or as an existing
      // CorporateAddressKey. An organization key or code is not required here.
      if (oInDoc.getDocumentElement().getChildElement("CorporatePersonInfo") == null
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CorporateAddressKey"))) {
         throw new YFCException("YCP0201");
      } // end of if
   } // end of validateCreateOrganizationHierarchy

   /**
    * This method validates the input to modifyOrganizationHierarchy
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                input xml
    */
   private void validateModifyOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateModifyOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if

   } // end of validateModifyOrganizationHierarchy

   private void validateDeleteOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateDeleteOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      validateOrganizationInputXML(oCtx, oInDoc);
      // The same key-or-code rule as get and modify applies. There is no check for child
      // organizations in the input.
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if
   } // end of validateDeleteOrganizationHierarchy

   /*
    * 
    * returns the list of persons matching the input criteria
    */
   public Document getPersonInfoList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getPersonInfoList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);

         // Invoke the Core
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         YCPGetPersonInfo oImpl = new YCPGetPersonInfo();
         YFCDocument outDoc = oImpl.getPersonInfoList(ctx, inpDoc);

         // A null result from the core is passed through as null and not as an empty document.
         if (outDoc == null) {
            return null;
         }
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getPersonInfoList");
      } // end of try
   } // end of getPersonInfoList

   /**
    * Returns the list of organizations based on the Input Criteria
    */
   public Document getOrganizationList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getOrganizationList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);

         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // Invoke Extensions
         YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
         // The error flag is cleared before the extensions run. The same input element is handed
         // to them, and the same document is then passed to the list manager.
         YCPGenericInputStruct struct = new YCPGenericInputStruct();
         struct.setInputElement(inpDoc.getDocumentElement());
         struct.setError(false);
         epr.invokeExtensions(ctx, "YCP_BEFORE_GET_ORGANIZATIONLIST_EP", struct);

         YFCDocument outDoc = YCPGetOrganizationListManager.getInstance().getOrganizationList(ctx, inpDoc);
         if (outDoc == null) {
            return null;
         }
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getOrganizationList");
      } // end of try
   } // end of getOrganizationList

   /**
    * This method returns the whole organization hierarchy using Template
    * mechanism. The input xml may be like
    * 
    * <Organization OrganizationKey="" ParentOrganizationKey=""> <Organization
    * OrganizationKey=""> <Organization OrganizationKey=""> </Organization>
    * </Organization> <Organization OrganizationKey=""> </Organization>
    * </Organization>
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input Xml with Root of the organization passed to it
    */
   public Document getOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);

         // Get the template information
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // The template is fetched before the input is validated. It is looked up from the raw
         // input document.
         YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getOrganizationHierarchy", inpDoc);
         YFCDocument outDoc = null;

         // Validate the Input xml
         validateGetOrganizationHierarchy(ctx, inpDoc);

         // Without a configured template the manager gets null in place of a template element.
         // Both branches pass the same -1.
         if (oTpl == null) {
            outDoc = YCPOrganizationManager.getOrganizationHierarchy(ctx, inpDoc, -1, null);
         }
         else {
            outDoc = YCPOrganizationManager.getOrganizationHierarchy(ctx, inpDoc, -1, oTpl.getDocumentElement());
         }

         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getOrganizationHierarchy");
      } // end of try
   } // end of getOrganizationHierarchy

   /**
    * This method creates the organization hierarchy.
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input XML
    */
   public Document createOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("createOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);
         // The self-inheritance check runs before the structural check. A document without a root
         // therefore fails here rather than with the Organization element error.
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // validations to stop inheriting org config stuff from itself
         validateInheritConfigFromEnterprise(ctx, inpDoc);

         // Validate the Input xml
         validateCreateOrganizationHierarchy(ctx, inpDoc);

         // Call the manager method
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Create");

         return null;
      }
      finally {
         cat.endTimer("createOrganizationHierarchy");
      } // end of try
   } // end of createOrganizationHierarchy

   /**
    * Rejects input where InheritConfigFromEnterprise names the organization itself.
    * OrganizationCode is used when present, otherwise OrganizationKey. For example,
    * OrganizationCode="ORG1" with InheritConfigFromEnterprise="ORG1" throws YCP0255.
    */
   private void validateInheritConfigFromEnterprise(YFSContext ctx, YFCDocument inpDoc) {

      String inheritConfigFromEnterprise = inpDoc.getDocumentElement().getAttribute("InheritConfigFromEnterprise");
      String organizationCode = inpDoc.getDocumentElement().getAttribute("OrganizationCode");
      // When only a key is given, the inheritance value is compared against that key instead.
      if (YFCCommon.isVoid(organizationCode)) {
         organizationCode = inpDoc.getDocumentElement().getAttribute("OrganizationKey");

      }

      if (YFCCommon.equals(inheritConfigFromEnterprise, organizationCode)) {
         YFCException oEx = new YFCException("YCP0255");
         throw oEx;

      }
   }

   /**
    * This method modifies the organization hierarchy
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml with orgnziation key provided to it
    */
   public Document modifyOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("modifyOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);

         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // validations to stop inheriting org config stuff from itself
         validateInheritConfigFromEnterprise(ctx, inpDoc);
         validateModifyOrganizationHierarchy(ctx, inpDoc);

         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Modify");
         return null;
      }
      finally {
         cat.endTimer("modifyOrganizationHierarchy");
      } // end of try
   } // end of modifyOrganizationHierarchy

   /**
    * The method deletes an org hierarchy from the DB
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml
    */
   public Document deleteOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("deleteOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);

         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         validateDeleteOrganizationHierarchy(ctx, inpDoc);

         // Call Implementation
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Delete");

         return null;
      }
      finally {
         cat.endTimer("deleteOrganizationHierarchy");
      } // end of try
   } // end of deleteOrganizationHierarchy

   /**
    * This organization manages an organization hierarchy either through create,
    * modify or delete
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml for manageing the organization
    */
   public Document manageOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("manageOrganizationHierarchy");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);
         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Only the root tag is checked here. Rules for key, code or address are left to the
         // manager in "Manage" mode, since create, modify or delete is not known yet.
         validateOrganizationInputXML(ctx, inpDoc);

         // Call manage org hierarchy for managing
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Manage");

         return null;
      }
      finally {
         cat.endTimer("manageOrganizationHierarchy");
      } // end of try
   } // end of manageOrganizationHierarchy

   /*
    * 
    * This method retrieves a Role list through listRole
    * 
    * @param env Yantra Environment
    * @param inDoc
    *                Input XML
    * 
    * When the input carries OrgRoleList/OrgRole with a RoleKey, that RoleKey
    * is used as the filter. If the input also has a different RoleKey, an
    * empty <RoleList> is returned.
    */
   public Document getRoleList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getRoleList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);
         // Invoke the Yantra Core
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Reconciles a RoleKey given at the root with one given under OrgRoleList/OrgRole. Only
         // the first OrgRole child is looked at.
         YFCElement inElem = inpDoc.getDocumentElement();
         if (inElem != null) {
            YFCElement eOrgRoleListElem = inElem.getChildElement("OrgRoleList");
            if (eOrgRoleListElem != null) {
               YFCElement eOrgRoleElem = eOrgRoleListElem.getChildElement("OrgRole");
               if (eOrgRoleElem != null && YFCCommon.isVoid(eOrgRoleElem.getAttribute("RoleKey")) == false) {
                  // Two different non-empty RoleKeys can never match a role, so an empty RoleList
                  // is returned without querying.
                  if (YFCCommon.isVoid(inElem.getAttribute("RoleKey")) == false) {
                     if (YFCCommon.equals(inElem.getAttribute("RoleKey"), eOrgRoleElem
                                 .getAttribute("RoleKey")) == false) {
                        return YFCDocument.createDocument("RoleList").getDocument();
                     }
                  } else {
                     // With no root RoleKey, the OrgRole RoleKey becomes the filter by being
                     // copied onto the root of the input document.
                     inElem.setAttribute("RoleKey", eOrgRoleElem.getAttribute("RoleKey"));
                  }
               }
            }

         }
         // The template has to be set on the document before listRole is invoked, because the
         // invoke call takes only the document.
         YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getRoleList", inpDoc, "listRole");
         YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listRole", inpDoc);
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getRoleList");
      } // end of try
   } // end of getRoleList

   /**
    * Returns the List of Transaction Details based on Input Criteria.
    * 
    * <Transaction TransactionKey="" TransactionId="" Description="" />
    * 
    * When HoldTypeEnabled="Y" is passed, the list is built with the hold type
    * transaction associations.
    * 
    */
   public Document getTransactionList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getTransactionList");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Invoke the Yantra Core

         YFCElement root = inpDoc.getDocumentElement();
         String attr = root.getAttribute("HoldTypeEnabled");

         // Only the exact value "Y" switches to the hold type transaction list. Absent, empty or
         // any other value such as "y" uses the plain listTransaction path with its template.
         if (!YFCCommon.equals(attr, "Y")) {
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getTransactionList", inpDoc,
                        "listTransaction");
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listTransaction", inpDoc);
            return outDoc.getDocument();
         }

         YCPHoldTypeTranList obj = new YCPHoldTypeTranList();
         YFCDocument outDoc = obj.getTransactionList(ctx, inpDoc);
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getTransactionList");
      } // end of try
   } // end of getTransactionList

   /*
    * 
    * This method validates the input XML to various methods which deal with
    * Service configuration
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml
    */
   private void validateServiceInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateServiceInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      // This is the only rule the service validators apply: the root must be a Service element.
      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("Service")) {
         throw new YFCException("YFS10363", "Service Element must be passed");
      } // end of if
   } // end of validateServiceInputXML

   /**
    * Create, modify and delete of a Service currently share the same root tag check and nothing
    * more.
    */
   private void validateCreateService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateCreateService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateCreateService

   private void validateModifyService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateModifyService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateModifyService

   private void validateDeleteService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateDeleteService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateDeleteService

}// end main class
