/*
 * Reads the remote adapter's connection pool, timeout and trust settings from YFCConfigurator
 * once, during class initialization, and exposes each through a static getter that returns the
 * cached value. Because the values are static finals, later changes to the configured properties
 * are not seen by this class, and an exception thrown while reading them surfaces as an
 * ExceptionInInitializerError on first use of the class.
 */
package com.ibm.sterling.afc.services.remoteadapter.properties;

import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * Holds the remote adapter properties so that they are read only once, when the class loads.
 */
public class GlobalAdapterProperties
{
    /**
     * Implicit trust is off unless the property is set to true.
     */
    private static final boolean implicitlyTrustConnection = YFCConfigurator.getInstance().getBooleanProperty("yfs.inv.allowImplicitConnectionTrust", false);

    /**
     * When the properties are absent, the defaults allow 200 connections per pool and 20 per
     * route.
     */
    private static final int maxConnectionsPerPool = YFCConfigurator.getInstance().getIntProperty("yfs.inv.maxConnectionPoolSize", 200);

    private static final int maxConnectionsPerRoute = YFCConfigurator.getInstance().getIntProperty("yfs.inv.maxConnectionsPerRoute", 20);

    /**
     * The period and timeout defaults are plain numbers, and no unit is applied here, so callers
     * decide how to interpret them.
     */
    private static final long connectionInvalidationPeriod = YFCConfigurator.getInstance().getLongProperty("yfs.inv.connectionInvalidationPeriod", 5) ;

    private static final long unusedConnectionValidationPeriod = YFCConfigurator.getInstance().getLongProperty("yfs.inv.connectionUnusedValidationPeriod", 5);

    private static final long unusedConnectionPurgePeriod = YFCConfigurator.getInstance().getLongProperty("yfs.inv.connectionUnusedPurgePeriod", 10);

    private static final long unusedConnectionTimeoutPeriod = YFCConfigurator.getInstance().getLongProperty("yfs.inv.connectionUnusedTimeoutPeriod", 30);

    private static final int connectionRetrievalTimeout = YFCConfigurator.getInstance().getIntProperty("yfs.inv.connectionRetrievalTimeout", 60);

    private static final int connectionEstablishmentTimeout= YFCConfigurator.getInstance().getIntProperty("yfs.inv.connectionEstablishTimeout", 60);

    private static final int connectionSocketTimeout = YFCConfigurator.getInstance().getIntProperty("yfs.inv.connectionSocketTimeout", 60);

    public static boolean implicitlyTrustConnection()
    {
        return implicitlyTrustConnection;
    }

    public static int maxConnectionsPerPool()
    {
        return maxConnectionsPerPool;
    }

    public static int maxConnectionsPerRoute()
    {
        return maxConnectionsPerRoute;
    }

    public static long unusedConnectionValidationPeriod()
    {
        return unusedConnectionValidationPeriod;
    }

    public static long unusedConnectionPurgePeriod()
    {
        return unusedConnectionPurgePeriod;
    }

    public static long unusedConnectionTimeoutPeriod()
    {
        return unusedConnectionTimeoutPeriod;
    }

    public static int connectionRetrievalTimeout()
    {
        return connectionRetrievalTimeout;
    }

    public static long connectionInvalidationPeriod()
    {
        return connectionInvalidationPeriod;
    }

    public static int connectionEstablishmentTimeout()
    {
        return connectionEstablishmentTimeout;
    }

    /**
     * Returns the value read from yfs.inv.connectionSocketTimeout, which defaults to 60.
     */
    public static int connectionSocketTimout()
    {
        return connectionSocketTimeout;
    }
}
