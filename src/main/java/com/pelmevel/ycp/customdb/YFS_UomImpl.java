/*
 * Subclass of YFS_Uom whose body adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Uom;

public class YFS_UomImpl extends YFS_Uom {

}
