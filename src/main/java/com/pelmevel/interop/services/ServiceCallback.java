/*
 * Lets a service create, send and acknowledge messages and report errors. sendMessage either
 * forwards a ServiceMessage, returning one, or sends a DOM document with transport properties.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public interface ServiceCallback {
    /**
     * Values for the ackType argument of acknowledgeMessage.
     */
    public static final int ACKNOWLEDGE_SUCCESS = 0;
    public static final int ACKNOWLEDGE_ERROR = 1;
    public static final int ACKNOWLEDGE_SUSPEND = 2;

    public ServiceMessage createMessage() throws MessagingException;

    public ServiceMessage sendMessage(ServiceMessage sm, YFSEnvironment env) throws MessagingException;

    public void sendMessage(TransportProperties tp, Document doc, YFSEnvironment env) throws MessagingException;

    public void acknowledgeMessage(int ackType) throws MessagingException;

    public void sendError(ServiceMessage sm) throws MessagingException;

    public ServiceDescriptor getServiceDescriptor();
}
