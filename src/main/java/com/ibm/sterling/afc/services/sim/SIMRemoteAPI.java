/*
 * Configures the shared RemoteAPI base for SIM calls. It names the API SIMApi, supplies a
 * SIMExceptionCreator so failures become SIMRemoteAPIException, and registers itself as the
 * statistics receiver while ignoring both callbacks.
 */
package com.ibm.sterling.afc.services.sim;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.CallStageStatistics;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.remoteadapter.exception.ExceptionCreator;
import com.ibm.sterling.afc.services.utils.RemoteAPI;

import java.net.URI;

import org.w3c.dom.Document;

public class SIMRemoteAPI extends RemoteAPI implements StatisticsReceiver<Document>
{
    /**
     * One creator per API object is enough, since the creator holds no state.
     */
    private final ExceptionCreator<SIMRemoteAPIException> expCreator = new SIMExceptionCreator();

    public SIMRemoteAPI(boolean supressErrorLogging)
    {
        super(false, supressErrorLogging);
    }

    @Override
    protected String getName()
    {
        return "SIMApi";
    }

    @Override
    protected ExceptionCreator<? extends Exception> getExceptionCreator()
    {
        return this.expCreator;
    }

    @Override
    protected StatisticsReceiver<Document> getStatisticsReceiver()
    {
        // Returning this sends each call stage's statistics to the two no-op methods below, where
        // they are discarded.
        return this;
    }

    @Override
    public void afterRemoteInvocationStage(CallStageStatistics<URI> remoteInvocationStats)
    {
        // No-op
    }

    @Override
    public void afterCompletion(CallStageStatistics<Document> completionStats)
    {
        // No-op
    }
}
