/*
 * Callback contract for code that receives workflow message data addressed to a transaction key.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSMessageData;

public interface YFSMessageConsumer
{

        public void receiveMessage(YFSContext oEnv,String sTranKey, YFSMessageData oMessageData);

}
