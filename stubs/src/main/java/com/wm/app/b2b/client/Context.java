// A stand-in for the integration server client's Context, not the product: no such server can be reached from this build.
package com.wm.app.b2b.client;

import com.wm.data.IData;

public class Context
{
    /** Always fails: this build carries no client for the remote integration server. */
    public void connect(String server, String user, String password) throws ServiceException
    {
        throw new ServiceException("Cannot connect to integration server " + server
            + ": no client for it is available in this build");
    }

    public IData invoke(String packageName, String serviceName, IData input) throws ServiceException
    {
        throw new ServiceException("Not connected: cannot invoke " + packageName + "." + serviceName);
    }

    /** Nothing is ever connected, so there is nothing to release. */
    public void disconnect()
    {
    }
}
