/*
 * Extends YFSExportView without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFSExportView;

public class YFSExportViewImpl extends YFSExportView {

}
