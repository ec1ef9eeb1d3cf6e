package com.pelmevel.yfs.core;

import com.pelmevel.shared.dbclasses.YFSExportDBHome;
import com.pelmevel.shared.dbi.YFSExport;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.util.YFSIInterfaceCommon;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;

/**
 * Writes outbound export records and lets export agents read them one at a time by system name and
 * export key.
 */
public class YFSExportInfcManager implements PLTConstants, PLTErrorCodes,
		YFSIInterfaceCommon {

	// Inicialize the Logger.
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFSExportInfcManager.class);

	/**
	 * Inserts one export record per SystemId under ExportSystemIds. Without ExportSystemIds, it
	 * inserts a single record routed only by FlowName or SubFlowName. Always returns null; the
	 * work is done by the inserts.
	 */
	public Document createExportData(YFSContext oEnv, Document inDoc) {

		cat.beginTimer("createExportData");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" 
					+ YFCLogUtil.toString(inDoc));
		}

		YFCElement root = YFCDocument.getDocumentFor(inDoc)
				.getDocumentElement();

		String sShipString = root.getAttribute("ShipString");
		String sEnterpriseCode = root.getAttribute("EnterpriseCode");
		String fromOrgCode = root.getAttribute("FromOrgCode");
		String toOrgCode = root.getAttribute("ToOrgCode");
		String replyToId = root.getAttribute("ReplyToId");
		String apiName = root.getAttribute("ApiName");
		String subFlowName = root.getAttribute("SubFlowName");
		String flowName = root.getAttribute("FlowName");
		String userRef = root.getAttribute("UserReference");
		// -1 marks "no priority given". An explicit Priority of -1 is therefore also treated as
		// unset and never stored.
		long priority = -1L;
		if (!YFCCommon.isVoid(root.getAttribute("Priority"))) {
			priority = root.getIntAttribute("Priority");
		}

		YFCElement xmlExportDataElem = root
				.getChildElement("XmlExportData");
		if (null == xmlExportDataElem) {
			throw new YFCException("XmlExportData Element is mandatory");
		}

		// Surrounding whitespace is trimmed first, so a body of only whitespace counts as empty
		// and is rejected.
		String xmlExportData = xmlExportDataElem.getNodeValue().trim();
		if (YFCCommon.isVoid(xmlExportData)) {
			throw new YFCException("Xml Export Data cannot be empty");
		}

		YFCElement exportSystemIds = root.getChildElement("ExportSystemIds");
		// A record needs some destination: a flow, a sub-flow, or at least one export system.
		if (YFCCommon.isVoid(flowName) && YFCCommon.isVoid(subFlowName)
				&& null == exportSystemIds) {
			throw new YFCException(
					"ExportSystemIDs Element Missing, FlowName, subFlowName"
							+ " should be specified or ExportSystemIds should be"
							+ " specified");
		}
		Iterator exportSystemIt = null;
		if (exportSystemIds != null) {
			exportSystemIt = exportSystemIds.getChildren();
			if (YFCCommon.isVoid(flowName) && YFCCommon.isVoid(subFlowName)
					&& !exportSystemIt.hasNext()) {
				throw new YFCException(
						"Export System Ids or FlowName, subFlowName should be"
								+ " specified or ExportSystemIds should be specified"
								+ " in the XML");
			}
		}

		// A do-while is used so the body still runs once when ExportSystemIds is absent. That pass
		// inserts one record with no system name.
		do {
			String systemName = null;
			if (exportSystemIt != null && exportSystemIt.hasNext()) {
				YFCElement systemId = (YFCElement) exportSystemIt.next();
				systemName = systemId.getAttribute("SystemId");
			}
			YFSExport oExpInterfaceSystem = YFSExport
					.newInstance(oEnv);

			if (!YFCCommon.isVoid(systemName)) {
				oExpInterfaceSystem.setSystemName(systemName);
			}
			if (!YFCCommon.isVoid(flowName)) {
				oExpInterfaceSystem.setFlowName(flowName);
			}
			oExpInterfaceSystem.setShipNode(sShipString);
			oExpInterfaceSystem.setEnterpriseKey(sEnterpriseCode);
			oExpInterfaceSystem.setMessage(xmlExportData);
			if (!YFCCommon.isVoid(fromOrgCode)) {
				oExpInterfaceSystem.setFromOrgCode(fromOrgCode);
			}
			if (!YFCCommon.isVoid(toOrgCode)) {
				oExpInterfaceSystem.setToOrgCode(toOrgCode);
			}
			if (!YFCCommon.isVoid(apiName)) {
				oExpInterfaceSystem.setApiName(apiName);
			}
			if (!YFCCommon.isVoid(subFlowName)) {
				oExpInterfaceSystem.setSubFlowName(subFlowName);
			}
			if (!YFCCommon.isVoid(replyToId)) {
				oExpInterfaceSystem.setReplyToID(replyToId);
			}
			if (!YFCCommon.isVoid(userRef)) {
				oExpInterfaceSystem.setUserReference(userRef);
			}
			if (priority != -1) {
				oExpInterfaceSystem.setPriority(priority);
			}
			// "00" is the status that getUnprocessedExportData reads by default, so new records
			// are picked up as outstanding.
			oExpInterfaceSystem.setStatus("00");

			YFSExportDBHome.getInstance().insert(oEnv, oExpInterfaceSystem);
		} while (exportSystemIt != null && exportSystemIt.hasNext());
		return null;
	}

	/**
	 * This method creates an export record with the export data.
	 * 
	 * @param oEnv
	 *        Environment variable
	 * @param sXMLExportData
	 *        The data to be exported.
	 * @param sExportSystemIDs
	 *        A data buffer containing the list of external system ids
	 * @param sTranID
	 *        The transaction id
	 * @param sActionCode
	 *        The action code
	 * @param sShipNode
	 *        The target shipping location id
	 */
	public void createExportData(YFSContext oEnv, StringBuffer sXMLExportData,
			YFCDataBuf sExportSystemIDs, String sTranID, String sActionCode,
			String sShipNode) {

		// Delegates with an empty enterprise code, so the records carry a blank enterprise key.
		cat.beginTimer("createExportData");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ sXMLExportData + ":"
					+ YFCLogUtil.toString(sExportSystemIDs) + ":" + sTranID
					+ ":" + sActionCode + ":" + sShipNode);
		}
		String sEnterpriseCode = "";
		createExportData(oEnv, sXMLExportData, sExportSystemIDs, sTranID,
				sActionCode, sShipNode, sEnterpriseCode);
	}

	/**
	 * This method creates an export record for each export system with the
	 * export data.
	 * 
	 * @param oEnv
	 *        Environment variable
	 * @param sXMLExportData
	 *        The data to be exported
	 * @param sExportSystemIDs
	 *        A data buffer containing the list of external system ids
	 * @param sTranID
	 *        The transaction id
	 * @param sActionCode
	 *        The action code
	 * @param sShipNode
	 *        The target shipping location id
	 * @param sEnterpriseCode
	 *        The target enterprise code
	 */
	public void createExportData(YFSContext oEnv, StringBuffer sXMLExportData,
			YFCDataBuf sExportSystemIDs, String sTranID, String sActionCode,
			String sShipNode, String sEnterpriseCode) {

		cat.beginTimer("createExportData");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ sXMLExportData + ":"
					+ YFCLogUtil.toString(sExportSystemIDs) + ":" + sTranID
					+ ":" + sActionCode + ":" + sShipNode + ":"
					+ sEnterpriseCode);
		}

		// A null buffer, an empty buffer, or one holding a single void value is replaced by a
		// single "DEFAULT" system under key "R1". This matches the SYSTEM_NAME that
		// getUnprocessedExportData uses when no system id is passed. A buffer with two or more
		// entries is used as given.
		if (sExportSystemIDs == null) {
			sExportSystemIDs = new YFCDataBuf();
			sExportSystemIDs.append("R1", "DEFAULT");

		} else if ((sExportSystemIDs.size()) == 0) {
			sExportSystemIDs = new YFCDataBuf();
			sExportSystemIDs.append("R1", "DEFAULT");
		} else if ((sExportSystemIDs.size()) == 1) {
			Enumeration keys = sExportSystemIDs.keys();
			String aKey = (String) keys.nextElement();
			if (YFCUtils.isVoid((String) sExportSystemIDs.get(aKey))) {
				sExportSystemIDs = new YFCDataBuf();
				sExportSystemIDs.append("R1", "DEFAULT");
			}
		}

		// One record is inserted per value in the buffer; the keys are ignored. For example,
		// values SYS_A and SYS_B produce two records with the same message.
		Enumeration eSys = sExportSystemIDs.getValues();

		while (eSys.hasMoreElements()) {
			YFSExport oExpInterfaceSystem = YFSExport
					.newInstance(oEnv);
			String systemName = (String) eSys.nextElement();
			oExpInterfaceSystem.setSystemName(systemName);
			oExpInterfaceSystem.setShipNode(sShipNode);
			oExpInterfaceSystem.setEnterpriseKey(sEnterpriseCode);
			oExpInterfaceSystem.setMessage(sXMLExportData.toString());
			oExpInterfaceSystem.setStatus("00");

			YFSExportDBHome.getInstance().insert(oEnv, oExpInterfaceSystem);
		}

	}

	/**
	 * This method changes the status of an outstanding export.
	 * 
	 * @param oEnv
	 *        Environment variable.
	 * @param DataId
	 *        The database Id.
	 * @param NewStatus
	 *        New Status for the export.
	 */
	public void changeExportDataStatus(YFSContext oEnv, String DataId,
			String NewStatus) {
		cat.beginTimer("changeExportDataStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ DataId + ":" + NewStatus);
		}
		// Only null is rejected here; any other value is written as the new status.
		if (NewStatus == null) {
			throw new YFCException("YFS_INVALID_STATUS",
					YFSSystem.getString(oEnv.getYFCLocale(), "Status_can_not_null"));
		}
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
				.createPLTQueryBuilder();
		pltQryBuilder.appendString("EXPORT_KEY", "=", DataId);

		YFSExport oExpInterfaceSystem = YFSExportDBHome
				.getInstance().selectWithWhere(oEnv, pltQryBuilder);
		// No record with this export key is an error rather than a silent no-op.
		if (oExpInterfaceSystem == null) {
			throw new YFCException("YFS10145",
					"Table: Interop Export with Export Key:"
							+ DataId);
		}

		oExpInterfaceSystem.setStatus(NewStatus);
		YFSExportDBHome.getInstance().update(oEnv, oExpInterfaceSystem);

	}

	/**
	 * This method picks up one outstanding export record with the given
	 * status, or with status "00" when no status is passed.
	 * 
	 * @param ctx
	 *        Environment variable.
	 * @param LastDataId
	 *        The value of from Id.
	 * @param ExportSystemId
	 *        Export System on which we plan to run.
	 * @param InputShipNode
	 *        The ship node code.
	 * @param sEnterpriseCode
	 *        The Enterprise Code.
	 * @param sIncludeEnterprise
	 *        "Y" to filter on the Enterprise Code.
	 * @param TranId
	 *        TransactionId.
	 * @param sStatus
	 *        Status Code.
	 * @param DataId
	 *        the found export Id.
	 * @param sXMLExportData
	 *        The holder for the data.
	 * @param OutputShipNode
	 *        ShipNode Id.
	 * @param ActionCode
	 *        Action Code.
	 * @param errXML
	 *        returns null string (blank).
	 */
	public void getUnprocessedExportData(YFSContext ctx, String LastDataId,
			String ExportSystemId, String InputShipNode,
			String sEnterpriseCode, String sIncludeEnterprise, String TranId,
			String sStatus, StringHolder DataId, StringHolder sXMLExportData,
			StringHolder OutputShipNode, StringHolder ActionCode,
			StringHolder errXML) {
		cat.beginTimer("getUnprocessedExportData");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":"
					+ LastDataId + ":" + ExportSystemId + ":" + InputShipNode
					+ ":" + sEnterpriseCode + ":" + sIncludeEnterprise + ":"
					+ TranId + ":" + DataId + ":" + sXMLExportData + ":"
					+ OutputShipNode + ":" + ActionCode + ":" + errXML);
		}
		YFSExport oExpInterfaceSystem = null;
		PLTQueryBuilder pltQryBuilder = null;
		// The export key is compared with ">", so a caller pages through records by passing back
		// the DataId it received last. For example, passing "100" returns the next key after "100"
		// in key order.
		if (!YFCUtils.isVoid(LastDataId)) {
			// check if LastDataId is passed in... non-null
			pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder
					.appendString("EXPORT_KEY", ">", LastDataId);
		}
		// Without a status, only "00" records are read, which are the ones createExportData
		// inserts.
		if (!YFCUtils.isVoid(sStatus)) {
			if (YFCCommon.isVoid(pltQryBuilder)) {
				pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				pltQryBuilder.appendString("STATUS", "=", sStatus);
			} else {
				pltQryBuilder.appendAND();
				pltQryBuilder.appendString("STATUS", "=", sStatus);
			}
		} else if (YFCCommon.isVoid(pltQryBuilder)) {
			// check if pltQryBuilder is not yet created... void
			pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString("STATUS", "=", "00");
		} else {
			pltQryBuilder.appendAND().appendString("STATUS", "=",
					"00");
		}
		String sTmp = ExportSystemId;
		// A void system id reads the "DEFAULT" system that createExportData assigns when no system
		// ids are given.
		if (!YFCUtils.isVoid(sTmp)) {
			pltQryBuilder.appendAND().appendString("SYSTEM_NAME",
					"=", ExportSystemId);
		} else {
			pltQryBuilder.appendAND().appendString("SYSTEM_NAME",
					"=", "DEFAULT");
		}
		sTmp = InputShipNode;
		if (!YFCUtils.isVoid(sTmp)) {
			pltQryBuilder.appendAND().appendString("SHIP_NODE",
					"=", InputShipNode);
		}
		// The enterprise filter applies only when the flag is exactly "Y" and a code is present.
		// Any other flag value reads across all enterprises.
		if ("Y".equals(sIncludeEnterprise) && 
				!YFCUtils.isVoid(sEnterpriseCode)) {
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("ENTERPRISE_KEY", "=",
					sEnterpriseCode);
		}
		// Together with the row limit of 1, this ordering returns the lowest export key for the
		// first matching system name.
		pltQryBuilder.appendOrderBy(" ORDER BY SYSTEM_NAME, EXPORT_KEY ");

		cat.debug("YFSExportInfcManager.getUnprocessedExportData"
				+ pltQryBuilder.getReadableWhereClause());

		List colExpInterfaceSystem = new ArrayList();

		colExpInterfaceSystem = YFSExportDBHome.getInstance()
				.listWithWhere(ctx, pltQryBuilder, 1);
		if (colExpInterfaceSystem.size() > 0) {
			oExpInterfaceSystem = (YFSExport) colExpInterfaceSystem.get(0);
		}

		// On a match only DataId, OutputShipNode and sXMLExportData are set; ActionCode and errXML
		// keep the values passed in.
		if (oExpInterfaceSystem == null) {
			DataId.value = "";
			sXMLExportData.value = "";
			OutputShipNode.value = "";
			ActionCode.value = "";
			errXML.value = "";
		} else {
			DataId.value = oExpInterfaceSystem.getExportKey();
			OutputShipNode.value = oExpInterfaceSystem.getShipNode();
			sXMLExportData.value = oExpInterfaceSystem.getMessage();

		}


	}
}
