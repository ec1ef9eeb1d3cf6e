package com.pelmevel.util;

import java.io.Serializable;

/**
 * The serialized response object of an API call over HTTP (YFCHttpConnector.postSerialized).
 */
public class YFCHttpApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
