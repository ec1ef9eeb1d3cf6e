/*
 * Reads an MSMQ node's settings from its UI link; init has to run before the queue, sub flow,
 * thread and exception getters return anything but their defaults, while the flow and sub flow
 * names can also be set directly. init reads the receiver flag first, then the queue, sub flow and
 * thread count from the link's property element, and the exception settings from its exception
 * element.
 */
package com.pelmevel.interop.services.msmq;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Properties of an MSMQ node read from its UI link: the queue and, for a receiver, its threads.
 */
public class MSMQTransportProperties extends TransportProperties {

    private String flowName;
    private String subFlowName;
    private String queueName;
    /**
     * Stays 1 unless init finds a non-empty Threads attribute on a receiver node, so a sender
     * always reports 1.
     */
    private int numThreads = 1;
    private boolean isReceiver;
    private ExceptionProperties exceptionProperties;

    public void init(YIFUILink uiLink) {
        isReceiver = Utils.isTrue(uiLink.getIsReceiver());
        YFCElement p = uiLink.getPropElem();
        // With no property element only isReceiver is set; the queue and sub flow stay null and
        // the exception settings are not read.
        if (p == null)
            return;
        subFlowName = p.getAttribute("RunTimeId");
        queueName = p.getAttribute("QName");
        if (isReceiver && !YFCCommon.isVoid(p.getAttribute("Threads")))
            numThreads = p.getIntAttribute("Threads");
        if (uiLink.getExceptionElem() != null)
            exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
    }

    public int getNumThreads() { return numThreads; }
    public void setSubFlowName(String s) { subFlowName = s; }
    public String getSubFlowName() { return subFlowName; }
    public void setFlowName(String s) { flowName = s; }
    public String getFlowName() { return flowName; }
    public String getType() { return "MSMQ"; }
    public ExceptionProperties getExceptionProperties() { return exceptionProperties; }
    public boolean getIsReceiver() { return isReceiver; }
    public String getQueueName() { return queueName; }
}
