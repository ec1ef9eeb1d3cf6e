/*
 * Strategy that does nothing with its input, so perform cannot fail.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.strategy.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;

public class NopStrategy<I> implements Strategy<I, RuntimeException> {

	@Override
	public void perform(I input) {
		// Do Nothing
	}

	@Override
	public String toString() {
		// Label describes the behaviour rather than the class name.
		return "Identity Strategy (NOP)";
	}

}
