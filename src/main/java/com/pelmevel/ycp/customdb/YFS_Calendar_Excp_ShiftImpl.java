/*
 * Extends the generated exception-shift entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Calendar_Excp_Shift;

public class YFS_Calendar_Excp_ShiftImpl extends YFS_Calendar_Excp_Shift
{
}
