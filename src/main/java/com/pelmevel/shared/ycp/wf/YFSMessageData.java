/*
 * Holds one entity key, null until setEntityKey is called; workflow message data extends it.
 */
package com.pelmevel.shared.ycp.wf;

public class YFSMessageData
{
    String sEntityKey = null;
    public void setEntityKey(String sEntityKey)
    {
        this.sEntityKey = sEntityKey;
    }
    public String getEntityKey()
    {
        return sEntityKey;
    }

}
