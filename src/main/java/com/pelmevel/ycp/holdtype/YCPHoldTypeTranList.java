/*
 * Lists the transactions that appear in the hold type setup. It first gathers the transaction ids
 * of all YFS_HOLD_TYPE_TRAN records, then runs the transaction query built from the input. It
 * keeps only the transactions whose id is in that set, shaped by the Transaction child of the
 * getTransactionList template.
 */
package com.pelmevel.ycp.holdtype;

import com.pelmevel.shared.dbclasses.YFS_Hold_Type_TranDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Hold_Type_Tran;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The transactions matching the input that hold types are set up for (a YFS_HOLD_TYPE_TRAN record
 * names their transaction id), as TransactionList/Transaction.
 */
public class YCPHoldTypeTranList {

	public YFCDocument getTransactionList(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		// Removed before the where clause is built from the input, so it takes no part in the
		// query; the hold type filter is applied below instead.
		in.removeAttribute("HoldTypeEnabled");
		Set<String> held = new HashSet<String>();
		// Integer.MAX_VALUE lifts the row limit so all hold type records count, and the set
		// absorbs repeated ids.
		for (Iterator i = YFS_Hold_Type_TranDBHome.getInstance().listWithWhere(ctx, new PLTQueryBuilder(), Integer.MAX_VALUE).iterator(); i.hasNext();)
			held.add(((YFS_Hold_Type_Tran) i.next()).getTransaction_Id());

		PLTQueryBuilder qb = new PLTQueryBuilder();
		PLTQueryBuilder where = YFS_TransactionDBHome.getInstance().getWhereClausePS(in);
		if (where != null)
			qb.appendQueryBuilder(where);
		List list = new ArrayList();
		YFS_TransactionDBHome.getInstance().listWithWhere(ctx, qb,
				YFS_TransactionDBHome.getInstance().getOrderByClause(ctx, in), list, in.getIntAttribute("MaximumRecords", 5000));
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getTransactionList", inDoc, null);
		YFCElement childTpl = tpl == null ? null : tpl.getDocumentElement().getChildElement("Transaction");
		YFCDocument outDoc = YFCDocument.createDocument("TransactionList");
		for (Iterator i = list.iterator(); i.hasNext();) {
			YFS_Transaction tran = (YFS_Transaction) i.next();
			if (held.contains(tran.getTranid()))
				outDoc.getDocumentElement().appendChild(tran.getXML(outDoc, childTpl, "Transaction"));
		}
		return outDoc;
	}
}
