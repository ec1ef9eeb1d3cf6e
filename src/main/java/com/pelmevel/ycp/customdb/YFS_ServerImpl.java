/*
 * Adds nothing to the server entity; all behavior comes from YFS_Server.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Server;

public class YFS_ServerImpl extends YFS_Server
{
}
