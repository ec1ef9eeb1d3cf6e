/*
 * Keeps extra string attributes for entity references outside the entities themselves, keyed by
 * table name and the reference's primary key joined with '|'. A missing key or attribute reads as
 * null, and setAttribute creates the inner map on first use.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.HashMap;
import java.util.Map;

public class EntityAttributes {
  private Map<String,Map<String,String>> lookupMap = new HashMap<String,Map<String,String>>();

  public String getAttribute(String tableName, YFCEntityRef ref, String attr) {
    String key = tableName + '|' + ref.getPrimaryKey();
    Map<String,String> map = this.lookupMap.get(key);
    return (map == null) ? null : map.get(attr);
  }

  public void setAttribute(String tableName,YFCEntityRef ref,String attr,String value) {
    String key = tableName + '|' + ref.getPrimaryKey();
    Map<String,String> map = this.lookupMap.get(key);
    if (map == null) {
      map = new HashMap<String,String>();
      this.lookupMap.put(key,map);
    } 
    map.put(attr,value);
  }
}
