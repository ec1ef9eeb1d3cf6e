/*
 * Extends SCI_Pwd_Policy without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.SCI_Pwd_Policy;

public class SCI_Pwd_PolicyImpl extends SCI_Pwd_Policy {

}
