/*
 * Last-in, first-out contract: push adds; peek and pop read the newest entry.
 */
package com.obbenor.woodstock.util.stack;

public interface IStack<E> {
	
	public void push(E entry);
	public E peek();
	public E pop();
	public boolean empty();
}
