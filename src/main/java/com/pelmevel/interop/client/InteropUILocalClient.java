/*
 * Builds a UI environment from an XML environment document and later releases it.
 * createEnvironment reads the user, program, token, adapter, system and rollback attributes from
 * the root element into an InteropUIEnvStub, adds any clientProperties when the stub supports
 * them, and, if the stub has no context yet, gets one from YFSContextManager, opens its connection
 * and attaches it. releaseEnvironment casts that attached context to YFSUILocalContext and
 * releases it, so each created environment is expected to be passed back to it.
 */
package com.pelmevel.interop.client;

import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.interop.util.YFSUILocalContext;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * <code>InteropUILocalClient</code>
 */
public class InteropUILocalClient extends InteropLocalClient {

    public InteropUILocalClient( )
        throws YIFClientCreationException {
        super( );
    }

    public YFSEnvironment createEnvironment(Document inDoc)
        throws YFSException, RemoteException{
        YFCDocument envDoc = YFCDocument.getDocumentFor(inDoc);
        YFCElement envElem = envDoc.getDocumentElement();
        String userId = envElem.getAttribute("userId");
        String progId = envElem.getAttribute("progId");
        String userToken = envElem.getAttribute("userToken");
        String adapterName = envElem.getAttribute("adapterName");
        String systemName = envElem.getAttribute("systemName");
        boolean rollbackOnly =
            envElem.getBooleanAttribute("rollbackOnly");

        InteropUIEnvStub envStub =
            new InteropUIEnvStub(userId, progId, userToken);

                       // Properties are gathered only when the stub's type supports client
                       // properties; with no clientProperties element the stub still gets an empty
                       // map.
                       if ( envStub instanceof ClientVersionSupport ) {

                             YFCElement clientPropsElem= envElem.getChildElement("clientProperties");
                             HashMap properties=new HashMap();
                             if (!YFCCommon.isVoid(clientPropsElem)){
                                           Iterator iter=clientPropsElem.getChildren();
                                          while(iter.hasNext()){

                                                            // Each child maps propertyName to propertyValue;
                                                            // with two children both named "locale", the later
                                                            // child's value replaces the earlier one in the map.
                                                            YFCElement clientProperties= (YFCElement)iter.next();
                                                             String sKey=clientProperties.getAttribute("propertyName");
                                                            String sValue=clientProperties.getAttribute("propertyValue");
                                                            // skip properties without a name
                                                            if(!YFCCommon.isVoid(sKey)){
                                                            properties.put(sKey,sValue);
                                                            }
                                            }
                             }
                             // assign the  property  passed in client
                           ((ClientVersionSupport)envStub).setClientProperties(properties);
                           }

        // A void adapter or system name falls back to "DefaultAdapter" or "DefaultSystem".
        if (YFCCommon.isVoid(adapterName))
            envStub.setAdapterName("DefaultAdapter");
        else
            envStub.setAdapterName(adapterName);

        if (YFCCommon.isVoid(systemName))
            envStub.setSystemName("DefaultSystem");
        else
            envStub.setSystemName(systemName);

        envStub.setRollbackOnly( rollbackOnly );

        // A context is only created and connected when the stub has none.
        if (envStub.getContext() == null)
        {
            YFSContext ctx = null;
            boolean isSuccess = false;

            try {
                // Any failure from the context manager is rethrown as a YFCException before a
                // connection exists, so nothing needs closing here.
                ctx = YFSContextManager.getInstance().getContextForUI(envStub);
            } catch(Exception ex) {
                throw new YFCException(ex);
            }

            // isSuccess turns true only after the connection opens and the context is attached; if
            // getConnection throws, the finally block detaches and closes the context and the
            // exception propagates.
            try {
                // we will actually create our DB connection ONLY at this time.
                ctx.getConnection();
                // if we are here, everything went A-OK.
                envStub.setContext(ctx);
                isSuccess = true;
            } finally {
                if (!isSuccess)
                {
                    // must make sure to set the connection info to null BEFORE we
                    // clear it
                    envStub.setContext( null );
                    ctx.close();
                }
            }
        }
        return envStub;
    }

    public void releaseEnvironment(YFSEnvironment env)
        throws YFSException {
    	// Environments not built by this client are ignored.
    	if (!(env instanceof InteropUIEnvStub))
    		return;

        InteropUIEnvStub envStub = (InteropUIEnvStub) env;

        //
        // If a context does not exist, return, otherwise, release the
        // attached context back to wherever its from.
        //
        YFSUILocalContext ctx = (YFSUILocalContext) envStub.getContext();

        // A stub without a context has nothing to release.
        if ( null == ctx ) 
            return;

        ctx.release();
    }

}
