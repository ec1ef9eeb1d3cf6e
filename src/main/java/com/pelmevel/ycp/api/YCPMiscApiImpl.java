/*
 * Exposes a set of unrelated XML-in, XML-out operations: export and import status changes, import
 * and export record creation, currency and UOM conversion, string encryption and decryption, event
 * raising, user-exit invocation and condition evaluation. Each public method follows the same
 * shape: it opens a timer, logs its parameters when verbose logging is on, reads or wraps the
 * input Document, and hands the work to a manager or helper along with the context from
 * getContext. Several methods return null and act only through side effects. Nothing is stored
 * between calls apart from the static logger.
 */
package com.pelmevel.ycp.api;

import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCCurrencyUtils;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPInvokeUEHelper;
import com.pelmevel.ycp.uom.UOMHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSAdvancedConditionHelper;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.yfs.core.YFSExportInfcManager;
import com.pelmevel.yfs.core.YFSIImportInterface;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.Map;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;

/**
 * Contains methods that do not fit into any other implementation class
 * 
 */

public class YCPMiscApiImpl implements PLTLiterals,PLTConstants,PLTErrorCodes {

	/**
	 * Shared logger; every method opens a named timer here and closes that same name in a finally
	 * block, so the timing ends even when the delegate throws.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPMiscApiImpl.class);

	public Document changeExportDataStatus(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeExportDataStatus");
		// The guard means the parameter string, which serializes the environment and the whole
		// input document, is only built when verbose output is enabled.
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		String sDataId = root.getAttribute("ExportKey");
		String sNewStatus = root.getAttribute("NewStatus");

		try {
			(new YFSExportInfcManager()).changeExportDataStatus(
					getContext(env), sDataId, sNewStatus);
		} finally {
			cat.endTimer("changeExportDataStatus");
		}

		// No output document; the caller sees only the status change made by the manager.
		return null;
	}

	public Document changeImportDataStatus(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("changeImportDataStatus");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		// An input with no root element fails here, before any attribute is read.
		if (root == null)
			throw new YFCException();

		String sTransactionId = root.getAttribute("ImportKey");
		String sNewStatus = root.getAttribute("NewStatus");

		try {
			(new YFSIImportInterface()).changeImportDataStatus(
					getContext(env), sTransactionId, sNewStatus);
		} finally {
			cat.endTimer("changeImportDataStatus");
		}

		return null;
	}

	public Document convertCurrency(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("convertCurrency");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFCCurrencyUtils YFCCurrency = new YFCCurrencyUtils();
			// The raw W3C document is passed straight through and the helper's result is returned
			// unchanged.
			return YFCCurrency.convertCurrency(getContext(env), inDoc);
		} finally {
			cat.endTimer("convertCurrency");
		}
	}

	public Document convertUOM(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("convertUOM");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			UOMHelper uomHelper = new UOMHelper();
			// Wraps the input as a YFCDocument for the helper, then unwraps the helper's result
			// back into a W3C Document.
			YFCDocument outDoc = uomHelper.convertUOM(getContext(env), YFCDocument.getDocumentFor(inDoc));
			return outDoc.getDocument();
		} finally {
			cat.endTimer("convertUOM");
		}
	}

	public Document createExportDataEx(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createExportDataEx");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
					+ YFCLogUtil.toString(inDoc));

		// The whole input document goes to the manager as is, and the method returns null.
		try {
			(new YFSExportInfcManager()).createExportData(getContext(env),
					inDoc);
		} finally {
			cat.endTimer("createExportDataEx");
		}
		return null;
	}

	public Document createImportDataEx(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createImportDataEx");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
					+ YFCLogUtil.toString(inDoc));

		YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		if (root == null)
			throw new YFCException();

		// Ten attributes are read; XmlImportData is the only one checked before they are passed
		// on.
		String sTransactionId = root.getAttribute("TransactionId");
		String sImportSystemId = root.getAttribute("ImportSystemId");
		String sXmlImportData = root.getAttribute("XmlImportData");
		String sInterfaceType = root.getAttribute("InterfaceType");
		String sTransactionType = root.getAttribute("TransactionType");
		String sShipString = root.getAttribute("ShipString");
		String sEnterpriseCode = root.getAttribute("EnterpriseCode");
		String flowName = root.getAttribute("FlowName");
		String subFlowName = root.getAttribute("SubFlowName");
		String msgRef = root.getAttribute("Reference1");

		// This check sits outside the try, so the exception reaches the caller as thrown, with its
		// Attribute set, rather than wrapped by the catch below.
		if (YFCCommon.isVoid(sXmlImportData)) {
			YFCException ex = new YFCException();
			ex.setAttribute("Attribute", "XmlImportData");
			throw ex;
		}

		try {
			// The holder is a one-field mutable box that lets createImportData replace the
			// transaction id. The returned Value is whatever it holds after the call, which is the
			// input TransactionId if the call leaves it alone.
			StringHolder transactionIdHolder = new StringHolder();
			transactionIdHolder.value = sTransactionId;

			(new YFSIImportInterface()).createImportData(getContext(env),
					transactionIdHolder, sImportSystemId, sXmlImportData,
					sInterfaceType, sTransactionType, sShipString,
					sEnterpriseCode, flowName,subFlowName,msgRef);

			YFCDocument retDoc = YFCDocument.createDocument(
					"ImportDataKey");

			retDoc.getDocumentElement().setAttribute("Value",
					transactionIdHolder.value);

			return retDoc.getDocument();

		} catch (Exception ex) {
			// Every failure in the try, including a YFCException, is rewrapped in a new
			// YFCException.
			throw new YFCException(ex);
		} finally {
			cat.endTimer("createImportDataEx");
		}

	}

	public Document getDecryptedString(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDecryptedString");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));

		try {
			YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			if (root == null)
				throw new YFCException();
			// This uses hasAttribute rather than a void test, so an empty attribute is still
			// decrypted. The exception thrown here is inside the try, so the catch below rewraps
			// it.
			if (!root.hasAttribute("StringToDecrypt")) {
				YFCException ex = new YFCException(
						"YFS10364");
				ex.setAttribute("StringToDecrypt", null);
				throw ex;
			}
			String sStringToDecrypt = root
					.getAttribute("StringToDecrypt");
			String sDecryptedString = YFSSystem.getEncrypter().decrypt(
					sStringToDecrypt);
	
			YFCDocument retDoc = YFCDocument.createDocument(
					"GetDecryptedString");
			YFCElement retRoot = retDoc.getDocumentElement();
			retRoot.setAttribute("DecryptedString", sDecryptedString);
	
			return retDoc.getDocument();

	
		} catch (Exception ex) {
			throw new YFCException(ex);
		} finally {
			cat.endTimer("getDecryptedString");
		}
	}
	
	public Document getEncryptedString(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getEncryptedString");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
					+ YFCLogUtil.toString(inDoc));

		try {
	
			YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			if (root == null)
				throw new YFCException();
	
			String sStringToEncrypt = root.getAttribute("StringToEncrypt");
	
			// The value read above is only used once this presence check passes.
			if (!root.hasAttribute("StringToEncrypt")) {
				YFCException ex = new YFCException(
						"YFS10364");
				ex.setAttribute("StringToEncrypt", null);
				throw ex;
			}
	
			String sEncryptedString = YFSSystem.getEncrypter().encrypt(
					sStringToEncrypt);
	
			YFCDocument retDoc = YFCDocument.createDocument(
					"GetEncryptedStringOutput");
			YFCElement retRoot = retDoc.getDocumentElement();
			retRoot.setAttribute("EncryptedString", sEncryptedString);
	
			return retDoc.getDocument();

	
		} catch (Exception ex) {
			throw new YFCException(ex);
		} finally {
			cat.endTimer("getEncryptedString");
		}
	}

	public Document raiseEvent(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("raiseEvent");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
					+ YFCLogUtil.toString(inDoc));

		String sEventId = "";
		String sTransactionId = "";
		String sShipNode = "";
		try {
			// Builds a key buffer from KeyMap, then chooses a payload from the DataType child and
			// hands both to the private overload.
			YFCElement raiseEvent = YFCDocument.getDocumentFor(
					inDoc).getDocumentElement();
			sTransactionId = raiseEvent.getAttribute("TransactionId");
			sEventId = raiseEvent.getAttribute("EventId");
			sShipNode = raiseEvent.getAttribute("ShipNode");
	
			YFCDataBuf oKeyBuff = new YFCDataBuf();
			YFCElement keyMapElement = raiseEvent
					.getChildElement("KeyMap");
			if (keyMapElement != null) {
				Iterator itMapKey = keyMapElement.getChildren();
				while (itMapKey.hasNext()) {
					YFCElement keyBuffElem = ((YFCElement) itMapKey
							.next());
					if (YFCUtils.equals(keyBuffElem.getTagName(),
							"Key")) {
						String sName = keyBuffElem.getAttribute("Name");
						String sValue = keyBuffElem
								.getAttribute("Value");
						// A missing name or value becomes a single space, so every Key child adds
						// an entry. Data entries below behave differently: ones with no name are
						// skipped.
						if (sName == null)
							sName = " ";
						if (sValue == null)
							sValue = " ";
						oKeyBuff.append(sName, sValue);
					}
				}
			}
	
			Object buffer = null;
			// Defaults to 0 when there is no DataType child, so such a request takes the
			// name/value DataMap path.
			int iBufferType = 0;
			YFCElement bufferType = raiseEvent
					.getChildElement("DataType");
			if (bufferType != null) {
				iBufferType = (int) bufferType
						.getLongNodeValue();
			}
	
			// Only types 1 and 0 are handled; any other DataType value raises no event, and the
			// method still returns null.
			if (iBufferType == 1) {
				YFCElement sXMLDataElement = raiseEvent
						.getChildElement("XMLData");
				// XMLData must exist and have at least one child node before its value is read.
				if (sXMLDataElement == null
						|| sXMLDataElement.getFirstChild() == null) {
					{
						throw new YFCException("YFS10198",
								"No XML data was passed");
					}
				}
				// The element's node value is taken as an XML string and parsed; a parse failure
				// is rethrown as a YFCException.
				buffer = sXMLDataElement.getNodeValue();
				YFCDocument bufDoc = null;
				try {
					bufDoc = YFCDocument.parse(
							(String) buffer);
				} catch (Exception e) {
					throw new YFCException(e);
				}
	
				raiseEvent(env, oKeyBuff, iBufferType, bufDoc,
						sTransactionId, sEventId, sShipNode);
			} else if (iBufferType == 0) {
				YFCDataBuf oBuffer = new YFCDataBuf();
				YFCElement dataMapElement = raiseEvent
						.getChildElement("DataMap");
				// This only checks that DataMap has a first child. A DataMap holding no Data
				// children passes, and an empty buffer is raised.
				if (dataMapElement == null
						|| dataMapElement.getFirstChild() == null) {
					throw new YFCException("YFS10190", "DataMap is null");
				}
	
				Iterator itDataMap = dataMapElement.getChildren();
				while (itDataMap.hasNext()) {
					YFCElement keyBuffNode = ((YFCElement) itDataMap
							.next());
					if (YFCUtils.equals(keyBuffNode.getTagName(),
							"Data")) {
	
						String sDataName = keyBuffNode.getAttribute("Name");
						String sDataValue = keyBuffNode
								.getAttribute("Value");
	
						if (sDataName == null)
							continue;
						if (sDataValue == null)
							sDataValue = " ";
	
						oBuffer.append(sDataName, sDataValue);
					}
				}
				// Type 0 sends the YFCDataBuf itself, which the overload then casts to Map.
				raiseEvent(env, oKeyBuff, iBufferType, oBuffer,
						sTransactionId, sEventId, sShipNode);
			}
			return null;
	
		} finally {
			cat.endTimer("raiseEvent");
		}
	}
	
	/**
	 * The buffer's runtime type must match bufType: type 1 needs a YFCDocument, and anything else
	 * needs a Map. Otherwise the cast below fails.
	 */
	private void raiseEvent(YFSEnvironment env,
			Map mapKeyBuff, int bufType, Object buffer,
			String transactionId, String eventId, String sShipNode) {

		cat.beginTimer("raiseEvent");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
				+ YFCLogUtil.toString(mapKeyBuff) + ":" + bufType 
				+ ":" + YFCLogUtil.toString(buffer) + ":" + transactionId 
				+ ":" + eventId + ":" + sShipNode);

		YFSEventManager oEventManager = new YFSEventManager();
		// Starts from an empty buffer, so a null key map still reaches the manager as an empty
		// YFCDataBuf.
		YFCDataBuf oKeyBuff = new YFCDataBuf();

		if (mapKeyBuff != null) {
			// A non-null map is rebuilt into a new YFCDataBuf before it is passed on.
			oKeyBuff = new YFCDataBuf(mapKeyBuff);
		}

		try {
			if (bufType == 1) {
				oEventManager.raiseEvent(getContext(env),
						oKeyBuff, (YFCDocument) buffer,
						transactionId, eventId, sShipNode);
			} else {
				oEventManager.raiseEvent(getContext(env),
						oKeyBuff, (Map) buffer, transactionId,
						eventId, sShipNode);
			}
		} finally {
			cat.endTimer("raiseEvent");
		}
	}

	public Document updateConversionRates(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("updateConversionRates");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env)  + ":"
					+ YFCLogUtil.toString(inDoc));

		try {
			YFCCurrencyUtils YFCCurrency = new YFCCurrencyUtils();
			YFCCurrency.updateConversionRates(getContext(env),
					inDoc);
			// The conversion rates are updated as a side effect; there is no output document.
			return null;
		} finally {
			cat.endTimer("updateConversionRates");
		}
	}

	// Returns null when the environment is not a YFSContext
	private YFSContext getContext(YFSEnvironment env) {
		// Every delegate call in this class goes through here, so other environment types give the
		// delegates a null context instead of failing a cast.
		if (env instanceof YFSContext)
			return (YFSContext) env;
		return null;
	}

	public Document invokeUE(YFSEnvironment env, Document inDoc) {

		cat.beginTimer("invokeUE");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters: " + YFCLogUtil.toString(env) + YFCLogUtil.toString(inDoc));

		try {
			// The helper gets both the raw environment and the context, which may be null.
			return (YCPInvokeUEHelper.invokeUE(env,getContext(env), inDoc));
		} finally {
			cat.endTimer("invokeUE");
		}
	}

	public Document evaluateAdvancedCondition(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("evaluateAdvancedCondition");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters: " + YFCLogUtil.toString(env) + YFCLogUtil.toString(inDoc));

		try {
			// The helper's W3C result is returned as is; the input is wrapped as a YFCDocument
			// first.
			return (YFSAdvancedConditionHelper.getInstance().evaluateAdvancedConditionApi(getContext(env), YFCDocument.getDocumentFor(inDoc)));
		} finally {
			cat.endTimer("evaluateAdvancedCondition");
		}
	}

	public Document evaluateCondition(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("evaluateCondition");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters: " + YFCLogUtil.toString(env) + YFCLogUtil.toString(inDoc));

		try {
			// Same wrapping as evaluateAdvancedCondition, but it calls the helper's plain
			// evaluateCondition.
			return (YFSAdvancedConditionHelper.getInstance().evaluateCondition(getContext(env), YFCDocument.getDocumentFor(inDoc)));
		} finally {
			cat.endTimer("evaluateCondition");
		}
	}
	
	public Document getReadableConditionValue(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getReadableConditionValue");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv)  + ":"
				+ YFCLogUtil.toString(inXMLDoc));

		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			YFCDocument oDoc = YFSAdvancedConditionHelper.getInstance()
					.getReadableConditionValue(getContext(oEnv), inpDoc);
			// Unwraps the helper's YFCDocument result into a W3C Document.
			return oDoc.getDocument();
			
		}finally {
			cat.endTimer("getReadableConditionValue");
		}
	}

	
}
