/*
 * Extends YFS_Adapter without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Adapter;

public class YFS_AdapterImpl extends YFS_Adapter {

}
