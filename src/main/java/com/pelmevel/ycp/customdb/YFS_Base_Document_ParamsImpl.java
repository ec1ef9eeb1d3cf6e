/*
 * Extends YFS_Base_Document_Params without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Document_Params;

public class YFS_Base_Document_ParamsImpl extends YFS_Base_Document_Params
{

}
