package com.pelmevel.interop.client;

/** The EJB client for the bean that takes and returns documents as strings. */
public class InteropStringEJBClient extends InteropEJBClient {

    public InteropStringEJBClient(YIFClientProperties props) {
        super(props, "InteropStringApi");
    }
}
