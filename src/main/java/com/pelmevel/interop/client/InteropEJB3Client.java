package com.pelmevel.interop.client;

/** The EJB client for a bean bound under the EJB 3 name. */
public class InteropEJB3Client extends InteropEJBClient {

    public InteropEJB3Client(YIFClientProperties props) {
        super(props, "InteropEJB3Api");
    }
}
