/*
 * Empty subclass of YFS_Org_Document that adds no behaviour of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Org_Document;

public class YFS_Org_DocumentImpl
	extends YFS_Org_Document
{
}
