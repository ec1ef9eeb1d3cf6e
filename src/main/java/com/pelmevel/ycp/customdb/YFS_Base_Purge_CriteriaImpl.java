/*
 * Extends YFS_Base_Purge_Criteria without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Purge_Criteria;

public class YFS_Base_Purge_CriteriaImpl extends YFS_Base_Purge_Criteria {

}
