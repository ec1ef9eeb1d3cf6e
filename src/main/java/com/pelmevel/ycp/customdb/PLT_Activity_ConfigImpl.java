/*
 * Inherits all behavior from PLT_Activity_Config and adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Activity_Config;

public class PLT_Activity_ConfigImpl extends PLT_Activity_Config {
}
