/*
 * Extends PLT_Server_Activity_Config without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Server_Activity_Config;

public class PLT_Server_Activity_ConfigImpl extends PLT_Server_Activity_Config {

}
