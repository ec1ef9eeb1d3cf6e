package com.pelmevel.yfc.util;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.Map;
import java.util.Properties;

/**
 * Carries the application context information of a context along with a service message.
 */
public class AppContextInfoUtil {

	private AppContextInfoUtil() {
	}

	/**
	 * Adds each entry of the context's application context map to the message properties; an
	 * entry overrides a message property of the same name.
	 */
	public static void setAppContextInfoOnServiceMessage(YFSContext env, ServiceMessage msg) throws MessagingException {
		Map<String, String> info = env.getAppContextInfoMap();
		if (info == null || info.isEmpty()) {
			return;
		}
		Properties props = msg.getProperties();
		if (props == null) {
			props = new Properties();
		}
		for (Map.Entry<String, String> e : info.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				props.setProperty(e.getKey(), e.getValue());
			}
		}
		msg.setProperties(props);
	}
}
