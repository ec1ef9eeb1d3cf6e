/*
 * Extends the generated locale entity without adding or overriding any behavior.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Locale;

public class YFS_LocaleImpl extends YFS_Locale {

}
