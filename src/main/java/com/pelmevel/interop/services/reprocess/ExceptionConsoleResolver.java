/*
 * Given a reprocessed message and a database context, finds every error row that shares the
 * message's parent transaction id. It then resolves each row's exception console alert through
 * YCPInboxManager. Rows are read with no cap, and each distinct InboxKey is resolved once.
 */
package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.shared.dbclasses.ReprocessErrorDBHome;
import com.pelmevel.shared.dbi.ReprocessError;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Closes in the exception console the alerts of a reprocessed error chain: the alerts of every
 * error row of the message's parent transaction that are still open.
 */
class ExceptionConsoleResolver {

    private final ReprocessErrorMessage message;
    private final YFSContext ctx;

    ExceptionConsoleResolver(ReprocessErrorMessage message, YFSContext ctx) {
        this.message = message;
        this.ctx = ctx;
    }

    void resolveException() throws MessagingException {
        PLTQueryBuilder qb = new PLTQueryBuilder();
        qb.appendString("PARENTTXNID", "=", message.getParentTxnId());
        // Integer.MAX_VALUE works as no row limit, so the whole chain is read in one query.
        List errors = ReprocessErrorDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
        Set done = new HashSet();
        for (Iterator i = errors.iterator(); i.hasNext();) {
            String inboxKey = ((ReprocessError) i.next()).getExceptionId();
            // Rows without an alert key are skipped, and the set skips keys already resolved,
            // since several rows of a chain may carry the same key.
            if (YFCCommon.isVoid(inboxKey) || !done.add(inboxKey))
                continue;
            YFCDocument doc = YFCDocument.createDocument("Inbox");
            doc.getDocumentElement().setAttribute("InboxKey", inboxKey);
            YCPInboxManager.resolveException(ctx, doc);
        }
    }
}
