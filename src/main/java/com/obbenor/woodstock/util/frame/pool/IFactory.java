package com.obbenor.woodstock.util.frame.pool;

/**
 * Makes, checks and disposes of the items a pool hands out.
 */
public interface IFactory {
	public Object create() throws CreateException;

	/**
	 * False means the item must not be handed out again.
	 */
	public boolean verify(Object item);

	public void destroy(Object item);
}
