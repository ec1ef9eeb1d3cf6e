/*
 * Empty subclass of YFS_Org_Relationship_Type that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Relationship_Type;

public class YFS_Org_Relationship_TypeImpl
	extends YFS_Org_Relationship_Type
{
}
