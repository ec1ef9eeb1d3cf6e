/*
 * Extends the generated line-relationship-type entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Line_Relationship_Type;

public class YFS_Line_Relationship_TypeImpl extends YFS_Line_Relationship_Type
{
}
