/*
 * Extends YFSImportView without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFSImportView;

public class YFSImportViewImpl extends YFSImportView {

}
