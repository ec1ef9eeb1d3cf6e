/*
 * Inherits all behavior from InteropErrorDispatchView and adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.InteropErrorDispatchView;

public class InteropErrorDispatchViewImpl extends InteropErrorDispatchView {

	
}
