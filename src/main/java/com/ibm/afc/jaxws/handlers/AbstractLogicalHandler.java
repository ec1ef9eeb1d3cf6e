package com.ibm.afc.jaxws.handlers;

import com.pelmevel.yfc.log.YFCLogCategory;

import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

/**
 * A JAX-WS logical handler that hands each message to handleInboundMessage or handleOutboundMessage
 * by its direction; their answer tells the runtime whether to go on.
 */
public abstract class AbstractLogicalHandler implements LogicalHandler<LogicalMessageContext> {

    private final YFCLogCategory cat = YFCLogCategory.instance(getClass());

    protected abstract boolean handleInboundMessage(LogicalMessageContext context);

    protected abstract boolean handleOutboundMessage(LogicalMessageContext context);

    public boolean handleMessage(LogicalMessageContext context) {
        Boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        return Boolean.TRUE.equals(outbound) ? handleOutboundMessage(context) : handleInboundMessage(context);
    }

    public boolean handleFault(LogicalMessageContext context) {
        return true;
    }

    public void close(MessageContext context) {
    }

    protected void debug(String message) {
        if (cat.isDebugEnabled()) {
            cat.debug(message);
        }
    }
}
