/*
 * Singly linked last-in, first-out stack: head is the newest node, each node links to the one
 * pushed before it, and a null head means empty.
 */
package com.obbenor.woodstock.util.stack;

import java.util.EmptyStackException;

public class StackImpl<E> implements IStack<E> {
	
	private Node head;

	public boolean empty() {
		return (head == null);
	}

	public E peek() {
		if (head == null) throw new EmptyStackException();
		return head.value;
	}

	public E pop() {
		if (head == null) throw new EmptyStackException();
		E retVal = head.value;
		head = head.previous;
		return retVal;
	}
	
	public void push(E entry) {
		// Nulls are refused, so peek and pop never return null.
		if (entry == null) throw new NullPointerException();
		Node n = new Node(head, entry);
		head = n;
	}

	
	
	private class Node {
		
		private Node previous;
		private E value;
		
		Node(Node prev, E val) {
			 previous = prev;
			 value = val;
		}
		
	}
}
