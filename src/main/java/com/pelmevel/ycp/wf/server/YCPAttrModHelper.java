package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.ycp.YCPAttributeModificationSupport;
import com.pelmevel.shared.ycp.YFSContext;

import java.util.Collection;
import java.util.Map;

public interface YCPAttrModHelper extends YCPAttributeModificationSupport
{
  /**
   Method returns a Collection of valid Strings that represent the
   attributes that can be modified through the UI.
   */
  public Collection getModifiableAttrSet();

  /**
    Method returns a Map of all attributes and the corresponding handler
    for modifying them. This Map is not used from a UI aspect.
   */
  public Map getSystemModTypeAttrMap();

  /**
      Method returns a Map of all attributes and the corresponding handler
      for modifying them. This Map is used from a UI aspect. The map is
      filtered on the basis of whether the Attribute can be modified via
      the UI also.
   */
  public Map getAttrModTypeMap(YFSContext oEnv, String sKey);

}
