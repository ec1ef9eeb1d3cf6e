/*
 * Extends the generated invoked-flows entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Invoked_Flows;

public class YFS_Invoked_FlowsImpl extends YFS_Invoked_Flows
{
}
