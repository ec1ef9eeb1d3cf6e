/*
 * Declares a serialisable record that tests itself against values and exports selected ones.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface BucketData extends Serializable
{
	boolean matches(Map<String, Object> mapValues);
	
	Map<String, Object> getData(Set<String> keySet);
}
