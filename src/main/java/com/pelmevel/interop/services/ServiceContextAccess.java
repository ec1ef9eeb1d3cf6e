package com.pelmevel.interop.services;

import org.w3c.dom.Document;

public interface ServiceContextAccess {
    public void onMessage(String serviceId, ServiceCallback sc, ServiceMessage sm) throws ClientException;

    public void onDocument(ServiceCallback sc, Document d) throws ClientException;

    public void onInit() throws ClientException;

    public void onTerminate() throws ClientException;

    /** The context that runs the service of this id, of the several a server makes; null when none does. */
    public default ServiceContext getContextOf(String serviceId) {
        return null;
    }
}
