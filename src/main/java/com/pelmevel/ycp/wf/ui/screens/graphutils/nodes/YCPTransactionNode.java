/*
 * Builds a transaction node on YCPWFNode, which paints its rounded box in getFillColor and sizes
 * it 100 by 50; getKey reads TransactionKey.
 */
package com.pelmevel.ycp.wf.ui.screens.graphutils.nodes;

import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

/** A transaction of the process type (type 10). */
public class YCPTransactionNode extends YCPWFNode {

	public YCPTransactionNode(YFCElement ele, long indx) {
		super(ele, indx, YCPFlowConsts.TRANSACTION_NODE);
	}

	protected String getKeyAttribute() {
		return "TransactionKey";
	}

	/**
	 * Tranid labels the box, Description only when Tranid is void.
	 */
	protected String[] getTextAttributes() {
		return new String[] { "Tranid", "Description" };
	}

	protected String getDefaultLiteral() {
		return "Transaction";
	}

	protected Color getFillColor() {
		return new Color(0xF8, 0xE8, 0xC0);
	}
}
