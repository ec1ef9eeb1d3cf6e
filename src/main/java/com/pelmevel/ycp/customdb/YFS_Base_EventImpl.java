/*
 * Extends YFS_Base_Event without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Event;

public class YFS_Base_EventImpl extends YFS_Base_Event
{

}
