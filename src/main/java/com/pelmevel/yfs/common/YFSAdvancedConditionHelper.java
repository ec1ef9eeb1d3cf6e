package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Evaluates ADVANCED_XML conditions. The condition value is XML: an Or element matches when any
 * child matches, a Not element when its children do not all match, an Expression element when
 * its XPath attribute (an XPath boolean on the input document; $Name reads Name from the data
 * buffer) is true, and any other element (the AdvancedCondition root, And) when all children match.
 */
public class YFSAdvancedConditionHelper
{
	private static final YFSAdvancedConditionHelper instance = new YFSAdvancedConditionHelper();

	public static YFSAdvancedConditionHelper getInstance() {
		return instance;
	}

	public boolean evaluateBooleanCondition(YFS_Condition objCondition, YFCDocument inDoc, YFCDataBuf oDataBuf) {
		YFCDocument condDoc = YFCDocument.getDocumentFor(objCondition.getCondition_Value());
		return evaluate(condDoc.getDocumentElement(), inDoc, oDataBuf, false);
	}

	/**
	 * Input: the data to test, with an AdvancedCondition child holding the condition and an
	 * optional ReturnType (Boolean: ReturnValue Y/N; String: true/false; Xml: the condition with a
	 * Result on each element). The AdvancedCondition child is removed before evaluation.
	 */
	public Document evaluateAdvancedConditionApi(YFSContext ctx, YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		YFCElement condElem = inElem.getChildElement(PLTConstants.YCP_ADV_CONDITION_XML);
		if (condElem == null)
			throw new YFCException("YFS10190", PLTConstants.YCP_ADV_CONDITION_XML);
		String retType = inElem.getAttribute(PLTConstants.YCP_CONDITION_RET_TYPE);
		YFCDocument outDoc = YFCDocument.getDocumentFor(condElem.getString());
		inElem.getDOMNode().removeChild(condElem.getDOMNode());
		boolean trace = YFCObject.equals(retType, PLTConstants.YCP_CONDITION_RET_TYPE_XML);
		boolean result = evaluate(outDoc.getDocumentElement(), inDoc, new YFCDataBuf(), trace);
		if (!trace)
			outDoc = result(retType, result);
		return outDoc.getDocument();
	}

	/** Input: ConditionKey and ReturnType on the root; the document itself is the data tested. */
	public Document evaluateCondition(YFSContext ctx, YFCDocument inDoc) {
		YFCElement inElem = inDoc.getDocumentElement();
		String key = inElem.getAttribute(PLTConstants.YCP_CONDITION_KEY);
		boolean result = new YFSCondition().checkMatch(ctx, inDoc, key);
		YFCDocument outDoc = result(inElem.getAttribute(PLTConstants.YCP_CONDITION_RET_TYPE), result);
		outDoc.getDocumentElement().setAttribute(PLTConstants.YCP_CONDITION_KEY, key);
		return outDoc.getDocument();
	}

	/** Returns the condition named by ConditionKey with its value as readable text. */
	public YFCDocument getReadableConditionValue(YFSContext ctx, YFCDocument inDoc) {
		String key = inDoc.getDocumentElement().getAttribute(PLTConstants.YCP_CONDITION_KEY);
		YFS_Condition cond = YFS_ConditionDBHome.getInstance().selectWithPK(ctx, key);
		if (cond == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("TABLE_NAME", "YFS_Condition");
			ex.setAttribute(PLTConstants.YCP_CONDITION_KEY, key);
			throw ex;
		}
		YFCDocument outDoc = YFCDocument.createDocument("Condition");
		YFCElement out = outDoc.getDocumentElement();
		out.setAttribute(PLTConstants.YCP_CONDITION_KEY, key);
		out.setAttribute("ConditionName", cond.getCondition_Name());
		out.setAttribute("Type", cond.getType());
		String value = cond.getCondition_Value();
		if (YFCObject.equals(cond.getType(), PLTConstants.YCP_ADVANCED_XML) && !YFCObject.isVoid(value))
			value = readable(YFCDocument.getDocumentFor(value).getDocumentElement());
		out.setAttribute("ReadableConditionValue", value);
		return outDoc;
	}

	private YFCDocument result(String retType, boolean result) {
		YFCDocument outDoc = YFCDocument.createDocument(PLTConstants.YCP_ADV_CONDITION_XML);
		outDoc.getDocumentElement().setAttribute(PLTConstants.YCP_CONDITION_RET_TYPE,
				YFCObject.isVoid(retType) ? PLTConstants.YCP_CONDITION_RET_TYPE_BOOLEAN : retType);
		outDoc.getDocumentElement().setAttribute("ReturnValue",
				YFCObject.equals(retType, PLTConstants.YCP_CONDITION_RET_TYPE_STRING) ? String.valueOf(result) : (result ? "Y" : "N"));
		return outDoc;
	}

	private boolean evaluate(YFCElement cond, final YFCDocument inDoc, final YFCDataBuf buf, boolean trace) {
		String tag = cond.getTagName();
		boolean result;
		if ("Expression".equals(tag)) {
			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setXPathVariableResolver((QName name) -> {
				String v = buf.getValue(name.getLocalPart());
				return v == null ? "" : v;
			});
			try {
				result = (Boolean) xpath.evaluate(cond.getAttribute("XPath"), inDoc.getDocument(), XPathConstants.BOOLEAN);
			} catch (XPathExpressionException e) {
				throw new YFCException(e);
			}
		} else {
			boolean any = false, all = true;
			for (YFCElement child : cond.getChildren()) {
				boolean r = evaluate(child, inDoc, buf, trace);
				any |= r;
				all &= r;
				// only the Xml trace needs every child evaluated
				if (!trace && ("Or".equals(tag) ? r : !r))
					break;
			}
			result = "Or".equals(tag) ? any : ("Not".equals(tag) ? !all : all);
		}
		if (trace)
			cond.setAttribute("Result", result ? "Y" : "N");
		return result;
	}

	private String readable(YFCElement cond) {
		String tag = cond.getTagName();
		if ("Expression".equals(tag))
			return cond.getAttribute("XPath");
		StringBuilder sb = new StringBuilder();
		for (YFCElement child : cond.getChildren()) {
			if (sb.length() > 0)
				sb.append("Or".equals(tag) ? " or " : " and ");
			sb.append('(').append(readable(child)).append(')');
		}
		return "Not".equals(tag) ? "not (" + sb + ")" : sb.toString();
	}
}
