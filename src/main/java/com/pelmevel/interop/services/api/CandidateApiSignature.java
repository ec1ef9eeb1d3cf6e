/*
 * Holds an API name, an environment and an argument array for one call, and notes whether the
 * first argument is an ApiDocumentBC.
 */
package com.pelmevel.interop.services.api;

import com.pelmevel.yfs.japi.YFSEnvironment;

public class CandidateApiSignature {
    protected YFSEnvironment env;
    protected Object[] params;
    protected String candidateApiName;
    protected final boolean isApiDocBC;

    public CandidateApiSignature(String transactionName, YFSEnvironment env, Object[] transactionData) {
        this.candidateApiName = transactionName;
        this.env = env;
        this.params = transactionData;
        // An empty array gives false; a null array throws NullPointerException here.
        this.isApiDocBC = ( this.params.length > 0 ) && this.params[0] instanceof ApiDocumentBC;
    }

    public String getCandidateApiName() {
    	return candidateApiName;
    }
}
