/*
 * Extends YFS_Pipeline_Listener as is, adding or overriding no members.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Pipeline_Listener;

public class YFS_Pipeline_ListenerImpl extends YFS_Pipeline_Listener{

}
