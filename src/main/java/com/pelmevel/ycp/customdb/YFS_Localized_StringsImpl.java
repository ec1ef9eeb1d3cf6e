/*
 * Extends the generated localized-strings entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Localized_Strings;

public class YFS_Localized_StringsImpl extends YFS_Localized_Strings
{
}
