/*
 * Extends YFS_Action without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Action;

public class YFS_ActionImpl extends YFS_Action {

}
