/*
 * Entity subclass with nothing beyond YFS_Trace_Component.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Trace_Component;

public class YFS_Trace_ComponentImpl
	extends YFS_Trace_Component
{

}
