package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Pwd_Req;

/**
 * Adds no behaviour beyond PLT_Pwd_Req.
 */
public class PLT_Pwd_ReqImpl extends PLT_Pwd_Req
{

}
