/*
 * Extends the generated install-defaults entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Install_Defaults;

public class YFS_Install_DefaultsImpl extends YFS_Install_Defaults
{
}
