package com.pelmevel.ycp.customdb;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbi.YFS_Document_Params;

/**
 * Document type parameters. A template document type is flagged in IS_TEMPLATE_DOCUMENT.
 */
public class YFS_Document_ParamsImpl extends YFS_Document_Params
{
	public boolean isTemplateDocument()
	{
		return Utils.isTrue(getIs_Template_Document());
	}
}
