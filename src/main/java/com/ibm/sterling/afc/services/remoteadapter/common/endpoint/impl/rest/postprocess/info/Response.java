/*
 * Read-only view of a REST call's result: a numeric status, header name/value pairs in a list, and
 * the body text.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;

import java.util.List;

public interface Response {

    int getStatus();

    List<? extends KVPair<String, String>> getHeaders();

    String getBody();
}
