/*
 * Empty subclass of YFS_Org_Protocol_Reference that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Protocol_Reference;

public class YFS_Org_Protocol_ReferenceImpl
	extends YFS_Org_Protocol_Reference
{
}
