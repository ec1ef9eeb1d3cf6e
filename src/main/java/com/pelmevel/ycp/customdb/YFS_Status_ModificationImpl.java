/*
 * Entity subclass that adds no members to YFS_Status_Modification.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Status_Modification;

public class YFS_Status_ModificationImpl
	extends YFS_Status_Modification
{
	
}
