/*
 * Turns rows of the import table into DBServiceMessages, one per call to next. readTable lists
 * import view rows that match the selector, in import key order, and returns an empty iterator
 * when none match. The iterator walks that list as a snapshot and, for each row, reselects the
 * import row by key, but only while its status is still "00". The first row it gets becomes the
 * message, and its status is then set to "10" and written back. Rows that another reader has
 * already moved off "00" are passed over.
 */
package com.pelmevel.interop.services.db;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.shared.dbclasses.YFSImportDBHome;
import com.pelmevel.shared.dbclasses.YFSImportViewDBHome;
import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.shared.dbi.YFSImportView;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;
import java.util.Iterator;

class ImexImportReader implements ImexReader {

    private String selector;

    private int fetchCount;

    private static YFCLogCategory cat = YFCLogCategory.instance(ImexImportReader.class);

    private final YFSContext ctx;

    ImexImportReader(String selector, YFSContext ctx) {
        this.selector = selector;
        // The selector is used as a where clause and has the ordering appended, so it must not
        // carry its own ORDER BY.
        this.selector += " ORDER BY IMPORT_KEY ASC ";
        this.ctx = ctx;
        fetchCount = 500;

    }

    public ImexIterator readTable() {
        try {
            Collection impViewList = YFSImportViewDBHome.getInstance().listWithWhere(ctx, selector, fetchCount);
            if (impViewList.isEmpty()) {
                return new NullImexIterator();
            }
            return new ImexImportIterator(ctx, impViewList);
        } catch (YFCDBException e) {
            cat.fatal(G11N.getString("resources/afc", "Could not create import iterator"), e);
            // On a database error callers get null, not the empty iterator that is returned when
            // no rows match.
            return null;
        }

    }

    private class ImexImportIterator implements ImexIterator {

        Iterator impIt;

        DBServiceMessage currentMessage;

        YFSImport currentRow;

        YFSContext ctx;

        private YFCLogCategory itCat = YFCLogCategory.instance(ImexImportReader.class);

        ImexImportIterator(YFSContext ctx, Collection impViewList) {
            this.ctx = ctx;
            impIt = impViewList.iterator();
        }

        /**
         * One call may use up several snapshot rows, because getRow skips those it cannot select.
         * So hasNext can be true while next returns null, for example when every remaining row was
         * taken by another reader. Any exception, including one from the update, also yields null.
         */
        public Object next() {
            try {
                currentMessage = getRow();
                if (null != currentRow && null != currentMessage) {
                    // With status "10" the row no longer matches the STATUS = '00' filter in
                    // getRow, so it is not handed out again.
                    currentRow.setStatus("10");
                    YFSImportDBHome.getInstance().update(ctx, currentRow);
                }
            } catch (Exception e) {
                itCat.debug("Could not retrieve Message,  some other thread has the message locked continuing. ");
                return null;
            }
            return currentMessage;
        }

        public boolean hasNext() {
            return impIt.hasNext();
        }

        public void remove() {
            //Do nothing
        }

        /**
         * Only drops the snapshot iterator; the context is left open.
         */
        public void close() {
            impIt = null;
        }

        private DBServiceMessage getRow() {
            try {
                while (true) {
                    if (!impIt.hasNext()) {
                        break;
                    }
                    YFSImportView impView = (YFSImportView) impIt.next();
                    // We go back to the db to select the row assuming the view
                    // is old and we try to issue a
                    // select for update.
                    YFSImport imp = YFSImportDBHome.getInstance().selectWithWhere(
                            ctx,
                            " WHERE "
                            + "IMPORT_KEY" + " = '"
                            + impView.getImportKey()
                            + "' AND STATUS = '"
                            + YFCEntityDBHome.fixDBString("00") + "'",
                            true, false);
                    // A null result means the row left status 00 after the view was read, so the
                    // loop tries the next key.
                    if (null != imp) {
                        currentRow = imp;
                        return getServiceMessage(imp);
                    }
                }
            } catch (YFCDBException e) {
                // A database error ends the scan for this call; rows not yet reached stay in impIt
                // for the next call.
                itCat.debug("Select for update failed perhaps");
                itCat.debug("Will return null");
            }
            itCat.debug("No message could be selected from list");
            // Clearing currentRow stops next() from updating the row of an earlier call.
            currentRow = null;
            return null;
        }

        private DBServiceMessage getServiceMessage(YFSImport imp) {
            try {
                DBServiceMessage retVal = new DBServiceMessage();
                retVal.setFlowName(imp.getFlowName());
                retVal.setSubFlowName(imp.getSubFlowName());
                retVal.setXMLData(imp.getMessage());
                retVal.setPriority((int) imp.getPriority());
                // The message id is the reply-to id when one is set, otherwise the import key; a
                // row with an empty reply-to id is identified by its own key.
                if (YFCCommon.isVoid(imp.getReplyToID())) {
                    retVal.setMessageId(imp.getImportKey());
                } else {
                    retVal.setMessageId(imp.getReplyToID());
                }
                retVal.setStatus(imp.getStatus());
                return retVal;
            } catch (MessagingException e) {
                itCat.fatal(G11N.getString("resources/afc", "Messaging exception while creating db message"), e);
                return null;
            }
        }

        public void notifyLastError(Exception ex) {
        }
    }

    public boolean performMultipleReads() {
        return true;
    }

}
