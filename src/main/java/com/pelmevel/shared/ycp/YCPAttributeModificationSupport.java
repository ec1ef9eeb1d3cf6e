/*
 * Declares one hook that returns a collection of custom modification fields.
 */
package com.pelmevel.shared.ycp;

import java.util.Collection;

public interface YCPAttributeModificationSupport {
	Collection getCustomModificationFieldSet();
}
