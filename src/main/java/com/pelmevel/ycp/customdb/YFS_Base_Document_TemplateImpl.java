/*
 * Extends YFS_Base_Document_Template without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Document_Template;

public class YFS_Base_Document_TemplateImpl extends
        YFS_Base_Document_Template
{

}
