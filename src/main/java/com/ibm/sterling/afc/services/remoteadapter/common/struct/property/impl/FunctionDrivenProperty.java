package com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;

/**
 * A Property whose Value is driven by a Function applied to a fixed Input
 * 
 * 
 *
 * @param <I> The Function's Input Type
 * @param <O> The Function's Output Type (the Property's Value Type)
 * @param <E> Exceptions thrown by this Property and/or the supplied Function
 */
public class FunctionDrivenProperty<I, O, E extends Exception> implements Property<O, E> {

	/**
	 * The Function
	 */
	private final Function<I, O, E> function;
	/**
	 * The Function Input
	 */
	private final I input;

	/**
	 * Creates a new FunctionDrivenProperty
	 * @param function The Function that drives the Property's Value
	 * @param input The Input to the Function
	 */
	public FunctionDrivenProperty(Function<I, O, E> function, I input) {
		super();
		this.function = function;
		this.input = input;
	}

	@Override
	public O getValue() throws E {
		return getFunction().execute(getInput());
	}

	/**
	 * @return The Function Input
	 */
	protected I getInput() {
		return input;
	}
	
	/**
	 * @return The Function the Value is driven by
	 */
	protected Function<I, O, E> getFunction() {
		return function;
	}
	
	@Override
	public String toString() {
		return "Functional Property For: " + getFunction().toString() + ", Receiving Value: " +  getInput();
	}
	
}
