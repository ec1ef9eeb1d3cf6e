package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User_Activity;

public class YFS_User_ActivityImpl extends YFS_User_Activity {

}
