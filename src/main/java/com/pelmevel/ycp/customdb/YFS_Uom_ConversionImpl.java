/*
 * Subclass of YFS_Uom_Conversion whose body adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Uom_Conversion;

public class YFS_Uom_ConversionImpl extends YFS_Uom_Conversion {

}
