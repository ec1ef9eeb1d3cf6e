package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Pwd_Hist;

/**
 * Adds no behaviour beyond PLT_Pwd_Hist.
 */
public class PLT_Pwd_HistImpl extends PLT_Pwd_Hist
{

}
