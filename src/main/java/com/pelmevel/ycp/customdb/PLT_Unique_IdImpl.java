/*
 * Extends PLT_Unique_Id without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Unique_Id;

public class PLT_Unique_IdImpl extends PLT_Unique_Id {

}
