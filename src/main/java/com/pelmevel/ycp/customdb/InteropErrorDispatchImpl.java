/*
 * Inherits all behavior from InteropErrorDispatch and adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.InteropErrorDispatch;

public class InteropErrorDispatchImpl extends InteropErrorDispatch {
}
