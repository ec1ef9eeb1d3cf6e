/*
 * Extends PLT_Qualified_Tag_Version_Compatibility without adding or overriding any field or
 * method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Version_Compatibility;

public class PLT_Qualified_Tag_Version_CompatibilityImpl extends
		PLT_Qualified_Tag_Version_Compatibility {

}
