/*
 * Extends ReprocessErrorView without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.ReprocessErrorView;

public class ReprocessErrorViewImpl extends ReprocessErrorView {

}
