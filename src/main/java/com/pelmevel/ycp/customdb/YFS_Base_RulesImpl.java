/*
 * Extends YFS_Base_Rules without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Rules;

public class YFS_Base_RulesImpl extends YFS_Base_Rules {

}
