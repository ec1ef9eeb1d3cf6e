/*
 * Reads a readable error text out of a failed REST response whose body is a JSON object, and
 * returns null when none can be found.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;

public class DefaultRestErrorReader implements RestErrorReader {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(DefaultRestErrorReader.class);

	private static final Gson gsonParser = new Gson();

	@Override
	public String getErrorMessage(Response failedResponse) {

		Map map = null;

		String respBody = failedResponse.getBody();

		// A body that is not valid JSON is only logged at debug level. The map then stays null and
		// the method returns null.
		try {
			map = gsonParser.fromJson(respBody, Map.class);
		} catch (JsonSyntaxException e) {
			if (_cat.isDebugEnabled())
				_cat.debug("Failed to parse error response body:" + respBody + "." + e.getMessage());
		}

		// Keys are tried in a fixed order and the first non-null one wins. For
		// {"errorMessage":"a","message":"b"} the result is "a".
		if (map != null) {
			if (map.get("error_message") != null)
				return map.get("error_message").toString();
			if (map.get("errorMessage") != null)
				return map.get("errorMessage").toString();
			if (map.get("message") != null)
				return map.get("message").toString();
		}

		return null;
	}

}
