/*
 * Empty subclass of YFS_Org_Relationship that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Relationship;

public class YFS_Org_RelationshipImpl
	extends YFS_Org_Relationship
{
}
