package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.dbclasses.ReprocessErrorDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbi.ReprocessError;
import com.pelmevel.shared.dbi.YFS_Inbox;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Raises the alert (exception console, YFS_INBOX) of a failed message in the given context. The
 * alert carries the error description, the error XML as detail and the flow, sub flow, error code,
 * error transaction and the message's references as alert references. A consolidated alert reuses
 * an open alert of the same type and description instead of raising another one.
 */
class ExceptionConsoleNotifier {

    private static final String DEFAULT_EXCEPTION_TYPE = "INTEGRATION";
    private static final int MAX_DESCRIPTION_LENGTH = 100;

    private final YFSContext ctx;
    private final ServiceMessage message;
    private final ErrorDetails details;

    ExceptionConsoleNotifier(YFSContext ctx, ServiceMessage message, ErrorDetails details) {
        this.ctx = ctx;
        this.message = message;
        this.details = details;
    }

    /** Raises the alert of a reprocessable error; returns its InboxKey. */
    String notifyReprocessException(String errorTxnId) throws MessagingException {
        return raise(errorTxnId);
    }

    /** Raises the alert of an error that cannot be reprocessed; returns its InboxKey. */
    String notifyNonReprocessException() throws MessagingException {
        return raise(null);
    }

    /**
     * The group id of the error still open (Initial) in the exception group of this error, null
     * when there is none: a sequenceable error joins the group of the first one that failed.
     */
    String getExceptionGrpReference() {
        if (YFCCommon.isVoid(details.getExceptionGroupName()))
            return null;
        PLTQueryBuilder qb = new PLTQueryBuilder();
        qb.appendString("EXCEPTIONGROUPNAME", "=", details.getExceptionGroupName()).appendAND()
                .appendString("STATE", "=", "Initial");
        List list = ReprocessErrorDBHome.getInstance().listWithWhere(ctx, qb, 1);
        if (list == null || list.isEmpty())
            return null;
        return ((ReprocessError) list.get(0)).getExceptionGroupId();
    }

    private String raise(String errorTxnId) throws MessagingException {
        String type = details.getExceptionType();
        if (YFCCommon.isVoid(type))
            type = DEFAULT_EXCEPTION_TYPE;
        String desc = details.getErrorDescription();
        if (YFCCommon.isVoid(desc))
            desc = details.getErrorCode();
        if (desc != null && desc.length() > MAX_DESCRIPTION_LENGTH)
            desc = desc.substring(0, MAX_DESCRIPTION_LENGTH);

        if (details.getConsolidate() && !YFCCommon.isVoid(desc)) {
            PLTQueryBuilder qb = new PLTQueryBuilder();
            qb.appendString("ACTIVE_FLAG", "=", "Y").appendAND().appendString("EXCEPTION_TYPE", "=", type)
                    .appendAND().appendString("DESCRIPTION", "=", desc);
            List open = YFS_InboxDBHome.getInstance().listWithWhere(ctx, qb, 1);
            if (open != null && !open.isEmpty())
                return ((YFS_Inbox) open.get(0)).getInbox_Key();
        }

        YFCDocument doc = YFCDocument.createDocument("Inbox");
        YFCElement in = doc.getDocumentElement();
        in.setAttribute("ExceptionType", type);
        in.setAttribute("Description", desc);
        in.setAttribute("DetailDescription", details.getErrorMessage());
        YCPInboxManager.addReference(in, "FlowName", details.getFlowName());
        YCPInboxManager.addReference(in, "SubFlowName", details.getSubFlowName());
        YCPInboxManager.addReference(in, "ErrorCode", details.getErrorCode());
        YCPInboxManager.addReference(in, "ErrorTxnId", errorTxnId);
        if (message instanceof ExceptionServiceMessage) {
            ExceptionServiceMessage em = (ExceptionServiceMessage) message;
            YCPInboxManager.addReference(in, "ApiName", em.getApiName());
            addReferences(in, em.getErrorRelatedInfoProperties());
        }
        addReferences(in, details.getReferences());

        YFCDocument out = YCPInboxManager.createException(ctx, doc);
        return out.getDocumentElement().getAttribute("InboxKey");
    }

    private static void addReferences(YFCElement in, Properties p) {
        if (p == null)
            return;
        for (Iterator i = p.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            YCPInboxManager.addReference(in, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }
}
