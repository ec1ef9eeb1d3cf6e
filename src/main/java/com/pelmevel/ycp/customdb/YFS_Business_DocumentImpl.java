/*
 * Extends YFS_Business_Document without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Business_Document;

public class YFS_Business_DocumentImpl extends YFS_Business_Document {

}
