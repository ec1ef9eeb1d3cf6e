/*
 * Lists export rows through the export view with the caller's selector and hands them out as
 * DBServiceMessage objects through an iterator. For each listed row the iterator selects the
 * export row again by key and status "00", builds the message from it and sets its status to "10"
 * in the reader's context. A row whose status has already moved on is passed over.
 * performMultipleReads returning true makes DBConsumer ask for another page after any page that
 * gave it a message.
 */
package com.pelmevel.interop.services.db;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.shared.dbclasses.YFSExportDBHome;
import com.pelmevel.shared.dbclasses.YFSExportViewDBHome;
import com.pelmevel.shared.dbi.YFSExport;
import com.pelmevel.shared.dbi.YFSExportView;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;
import java.util.Iterator;

/**
 * Reads export rows one page of at most 500 at a time. Each row is claimed by moving its status
 * from "00" to "10".
 */
class ImexExportReader implements ImexReader {

    private String selector;

    private int fetchCount;

    private static YFCLogCategory cat = YFCLogCategory.instance(ImexExportReader.class);

    private final YFSContext ctx;

    ImexExportReader(String selector, YFSContext ctx) {
        this.selector = selector;
        // The selector gets an ORDER BY appended, so it must not carry its own. Ordering by
        // EXPORT_KEY keeps a stable order between pages.
        this.selector += " ORDER BY EXPORT_KEY ASC ";
        this.ctx = ctx;
        fetchCount = 500;

    }

    public ImexIterator readTable() {
        try {
            // fetchCount caps the rows of one call; which rows come back is decided by the
            // selector alone.
            Collection expViewList = YFSExportViewDBHome.getInstance().listWithWhere(ctx, selector, fetchCount);
            if (expViewList.isEmpty()) {
                return new NullImexIterator();
            }
            return new ImexExportIterator(ctx, expViewList);
        } catch (YFCDBException e) {
            cat.fatal(G11N.getString("resources/afc", "Could not create export iterator"), e);
            // DBConsumer treats a null iterator like an empty one: the inner loop does not run,
            // and the read ends as if no rows were found.
            return null;
        }

    }

    private class ImexExportIterator implements ImexIterator {

        Iterator expIt;

        DBServiceMessage currentMessage;

        YFSExport currentRow;

        YFSContext ctx;

        private YFCLogCategory itCat = YFCLogCategory.instance(ImexExportReader.class);

        ImexExportIterator(YFSContext ctx, Collection expViewList) {
            this.ctx = ctx;
            expIt = expViewList.iterator();
        }

        public Object next() {
            try {
                // getRow may walk past several listed rows in one call, so next can return null
                // while hasNext was true; DBConsumer skips a null message.
                currentMessage = getRow();
                if (null != currentRow) {
                    // The claim becomes final only when DBConsumer commits the context; its
                    // rollback after a failed acknowledgement puts the row back to "00", so it is
                    // read again.
                    currentRow.setStatus("10");
                    YFSExportDBHome.getInstance().update(ctx, currentRow);
                }
            } catch (Exception e) {
                itCat.debug("Could not retrieve Message,  some other thread has the message locked continuing. ");
                return null;
            }
            return currentMessage;
        }

        public boolean hasNext() {
            return expIt.hasNext();
        }

        public void remove() {
            //Do nothing
        }

        public void close() {
            expIt = null;
        }

        private DBServiceMessage getRow() {
            try {
                while (true) {
                    if (!expIt.hasNext()) {
                        break;
                    }
                    YFSExportView expView = (YFSExportView) expIt.next();
                    // We go back to the db to select the row assuming the view
                    // is old and we try to issue a
                    // select for update.
                    PLTQueryBuilder qb = new PLTQueryBuilder();
                    // Requiring STATUS "00" again means a row claimed after the view was listed
                    // gives no result and the loop moves on to the next listed row.
                    qb.appendString("EXPORT_KEY", "=", expView.getExportKey()).appendAND().appendString("STATUS", "=", "00");
                    YFSExport exp = YFSExportDBHome.getInstance().selectWithWhere(ctx, qb, true, false);
                    if (null != exp) {
                        currentRow = exp;
                        return getServiceMessage(exp);
                    }
                }
            } catch (YFCDBException e) {
                itCat.debug("Select for update failed perhaps");
                itCat.debug("Will return null");
            }
            itCat.debug("No message could be selected from list");
            // Clearing currentRow keeps next from writing status "10" to the row of an earlier
            // call when nothing could be claimed.
            currentRow = null;
            return null;
        }

        private DBServiceMessage getServiceMessage(YFSExport exp) {
            try {
                DBServiceMessage retVal = new DBServiceMessage();
                retVal.setFlowName(exp.getFlowName());
                retVal.setSubFlowName(exp.getSubFlowName());
                retVal.setXMLData(exp.getMessage());
                retVal.setPriority((int) exp.getPriority());
                // The message id is the reply-to id when one is set, else the export key: a row
                // with an empty ReplyToID and export key K gets message id K.
                if (YFCCommon.isVoid(exp.getReplyToID())) {
                    retVal.setMessageId(exp.getExportKey());
                } else {
                    retVal.setMessageId(exp.getReplyToID());
                }
                retVal.setStatus(exp.getStatus());
                return retVal;
            } catch (MessagingException e) {
                itCat.fatal(G11N.getString("resources/afc", "Messaging exception while creating db message"), e);
                return null;
            }
        }

        public void notifyLastError(Exception ex) {
        }
    }

    /**
     * Always true, so DBConsumer keeps reading pages until one page gives no message.
     */
    public boolean performMultipleReads() {
        return true;
    }

}
