/*
 * Extends PLT_Qualified_Tag_Type without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Type;

public class PLT_Qualified_Tag_TypeImpl extends
		PLT_Qualified_Tag_Type {

}
