/*
 * Extends PLT_User_Login_Fail without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_User_Login_Fail;

public class PLT_User_Login_FailImpl extends PLT_User_Login_Fail {

}
