/*
 * Extends SCI_Deprecated without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.SCI_Deprecated;

public class SCI_DeprecatedImpl extends SCI_Deprecated {

}
