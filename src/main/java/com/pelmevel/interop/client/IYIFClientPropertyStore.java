/*
 * Single-method lookup returning a client property value for a key.
 */
package com.pelmevel.interop.client;

public interface IYIFClientPropertyStore {
   public String getProperty(String key);
}
