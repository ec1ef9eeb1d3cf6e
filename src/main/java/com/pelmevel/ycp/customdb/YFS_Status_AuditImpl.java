/*
 * Entity subclass that adds nothing to YFS_Status_Audit.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Status_Audit;

public class YFS_Status_AuditImpl
	extends YFS_Status_Audit
{

}
