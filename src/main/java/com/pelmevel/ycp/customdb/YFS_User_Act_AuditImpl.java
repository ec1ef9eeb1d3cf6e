/*
 * Subclass of YFS_User_Act_Audit whose body adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User_Act_Audit;

public class YFS_User_Act_AuditImpl extends YFS_User_Act_Audit {

}
