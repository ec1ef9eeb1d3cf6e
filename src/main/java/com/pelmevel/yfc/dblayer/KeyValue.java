/*
 * Holds a key, a replacement key and an untyped value, all set once in the constructor and exposed
 * only through getters.
 */
package com.pelmevel.yfc.dblayer;

import java.sql.Timestamp;

public class KeyValue {

  private String key;
  private String replacementKey;
  private Object value;

  public KeyValue (String key, String replacementKey, Object value) {
    this.key = key;
    this.replacementKey = replacementKey;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getReplacementKey() {
    return replacementKey;
  }

  public Object getValue() {
    return value;
  }


  /**
   * A null value yields false, since instanceof never matches null.
   */
  public boolean isValueTimestamp(){
	  return value instanceof Timestamp;
  }
}
