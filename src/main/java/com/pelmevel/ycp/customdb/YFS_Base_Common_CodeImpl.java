/*
 * Extends YFS_Base_Common_Code without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Common_Code;

public class YFS_Base_Common_CodeImpl extends YFS_Base_Common_Code
{

}
