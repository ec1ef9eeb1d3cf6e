/*
 * Declares no members, so every behaviour comes from PLT_Dispatch unchanged.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Dispatch;

public class PLT_DispatchImpl extends PLT_Dispatch
{

}
