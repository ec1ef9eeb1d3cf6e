package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFSExport;

/**
 * Represents YFS_Export table (DB Object)
 * 
 */
public class YFSExportImpl extends YFSExport {

}
