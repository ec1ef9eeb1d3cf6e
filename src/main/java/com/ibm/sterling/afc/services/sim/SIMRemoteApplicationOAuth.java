/*
 * Supplies the OAuth client for the SIM integration auth API on top of RemoteApplicationOAuth.
 * After the base class reads its properties, setProperties takes the client ID and secret from the
 * passed properties or, when those are void, from the yfs vendor properties. Completed invocations
 * report their URI path to RESTUtils.collectStats under the SIMIntegrationAuthApi name.
 */
package com.ibm.sterling.afc.services.sim;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.CallStageStatistics;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.utils.RESTUtils;
import com.ibm.sterling.afc.services.utils.RemoteApplicationOAuth;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.w3c.dom.Document;

public class SIMRemoteApplicationOAuth extends RemoteApplicationOAuth implements StatisticsReceiver<Document>
{
    public SIMRemoteApplicationOAuth()
    {
        super(false);
    }

    @Override
    protected String getName()
    {
        return "SIMIntegrationAuthApi";
    }

    @Override
    protected StatisticsReceiver<Document> getStatisticsReceiver()
    {
        return this;
    }

    @Override
    public void setProperties(Properties properties) throws URISyntaxException
    {
        // The base call runs first, so the client ID and secret set below are applied after
        // whatever it configures.
        super.setProperties(properties);
        String SIM_CLIENT_ID = properties.getProperty("SIM_CLIENT_ID", null);
        String SIM_SECRET = properties.getProperty("SIM_SECRET", null);
        
        // Fall back to the vendor properties when not passed in
        if(YFCCommon.isVoid(SIM_CLIENT_ID)){
        	SIM_CLIENT_ID = YFCConfigurator.getInstance().getVendorProperty("yfs", "yfs.sim.clientId", null);
        }
        
        if(YFCCommon.isVoid(SIM_SECRET)){
        	SIM_SECRET = YFCConfigurator.getInstance().getVendorProperty("yfs", "yfs.sim.secret", null);
        }
        
        // A value that is void in both sources leaves the existing client ID or secret untouched
        // rather than clearing it.
        if(!YFCCommon.isVoid(SIM_CLIENT_ID))
        	getClientId().setValue(SIM_CLIENT_ID);
        
        if(!YFCCommon.isVoid(SIM_SECRET))
        	getClientSecret().setValue(SIM_SECRET);
        
    }
    
    @Override
    public void afterRemoteInvocationStage(CallStageStatistics<URI> remoteInvocationStats)
    {
        String serviceURLPath= "no uri available";
        URI uri=remoteInvocationStats.getCallIdentifier();
        // Statistics are collected only when the call has a URI with a non-void path; a path of
        // /token, for example, is recorded under that path.
        if (uri !=null){
            serviceURLPath =uri.getPath();
            if(!YFCCommon.isVoid(serviceURLPath))
            RESTUtils.collectStats(serviceURLPath, "SIMIntegrationAuthApi", remoteInvocationStats);
        }
    }

    @Override
    public void afterCompletion(CallStageStatistics<Document> completionStats)
    {
     // No-op
    }
}
