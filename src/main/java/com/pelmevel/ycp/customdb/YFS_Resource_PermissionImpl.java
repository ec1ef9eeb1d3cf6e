/*
 * Orders resource permissions by resource key, and rejects any permission read from XML that names
 * both a user group and a user.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Resource_PermissionImpl extends YFS_Resource_Permission implements Comparable
{
  
  public YFS_Resource_PermissionImpl()
  {
  }

  public int compareTo(Object o)
  {
    // Only the resource key is compared, so two permissions on the same resource compare as equal
    // whatever their user or group.
    YFS_Resource_Permission oResPerm2 = (YFS_Resource_Permission)o;
    String s1 = getResource_Key();
    String s2 = oResPerm2.getResource_Key();
    return s1.compareTo(s2);
  }

  public YFS_Resource_Permission readXML(YFCElement element)
  {
	    YFS_Resource_Permission perm =  super.readXML(element);
	    if(!YFCObject.isNull(perm.getUserGroup()) && !YFCObject.isNull(perm.getUser())){
	    	YFCException ex = new YFCException("YCP0269");
	    	throw ex;
	    }
	    return perm;
	    
  }

}
