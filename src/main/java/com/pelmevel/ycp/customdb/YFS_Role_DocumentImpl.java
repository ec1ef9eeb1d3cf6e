/*
 * Adds nothing to the role document entity; all behavior comes from YFS_Role_Document.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Role_Document;

public class YFS_Role_DocumentImpl extends YFS_Role_Document 
{
}
