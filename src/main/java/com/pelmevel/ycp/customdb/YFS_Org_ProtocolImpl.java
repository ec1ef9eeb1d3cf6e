/*
 * Empty subclass of YFS_Org_Protocol that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Protocol;

public class YFS_Org_ProtocolImpl
	extends YFS_Org_Protocol
{
}
