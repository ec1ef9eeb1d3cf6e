package com.pelmevel.interop.services.reprocess;

import com.pelmevel.integration.adapter.AdapterServiceMessage;

/**
 * A reprocess error row being run again: the message id is its ErrorTxnId and the parent
 * transaction id ties it to the chain of errors it belongs to.
 */
public class ReprocessErrorMessage extends AdapterServiceMessage {

    private String parentTxnId;

    public String getParentTxnId() {
        return parentTxnId;
    }

    public void setParentTxnId(String parentTxnId) {
        this.parentTxnId = parentTxnId;
    }
}
