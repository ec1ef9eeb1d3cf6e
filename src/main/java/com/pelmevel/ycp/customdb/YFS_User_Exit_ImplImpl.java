/*
 * Overrides the organization key getter so a void stored key is reported as the literal DEFAULT
 * instead.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User_Exit_Impl;
import com.pelmevel.yfc.util.YFCCommon;

public class YFS_User_Exit_ImplImpl extends YFS_User_Exit_Impl {

    public String getOrg_Key( ) {
       String orgKey = super.getOrg_Key( );
       if(YFCCommon.isVoid( orgKey ))
          orgKey = "DEFAULT";
       
       return orgKey;
    }

}
