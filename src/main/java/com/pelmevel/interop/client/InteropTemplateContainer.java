package com.pelmevel.interop.client;

import java.util.Map;

/**
 * Holds the output templates set for APIs, by API name: a Document or a template file name.
 */
public interface InteropTemplateContainer {

	public Map<String, ?> getApiTemplates();
}
