/*
 * Extends ReprocessError without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.ReprocessError;

public class ReprocessErrorImpl extends ReprocessError {

}
