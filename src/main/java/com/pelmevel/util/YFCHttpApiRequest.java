package com.pelmevel.util;

import java.io.Serializable;

/**
 * The serialized request object of an API call over HTTP (YFCHttpConnector.postSerialized).
 */
public class YFCHttpApiRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
