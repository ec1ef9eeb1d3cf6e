/*
 * Lets a type expose a string identifier through getID.
 */
package com.pelmevel.yfc.ui.backend.util;

public interface IDAble {
  public String getID();
}
