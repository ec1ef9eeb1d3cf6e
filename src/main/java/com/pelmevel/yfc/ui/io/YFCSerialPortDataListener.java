/*
 * Callback interface whose one method receives data as a String.
 */
package com.pelmevel.yfc.ui.io;

public interface YFCSerialPortDataListener {

	public abstract void acceptData(String s);
}
