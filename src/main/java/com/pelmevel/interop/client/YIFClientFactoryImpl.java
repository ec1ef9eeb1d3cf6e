package com.pelmevel.interop.client;

import com.obbenor.woodstock.util.frame.BaseDataRetriever;
import com.obbenor.woodstock.util.frame.DataRetrievalException;
import com.obbenor.woodstock.util.frame.DataSetter;
import com.obbenor.woodstock.util.frame.DataSetterException;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.httpclient.HttpsParameters;
import com.pelmevel.ycp.core.YCPCacheSetup;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>YIFClientFactoryImpl</code> implements YIFClientFactory
 *
 */
public class YIFClientFactoryImpl extends YIFClientFactory {

	public static final String EJB3 = "EJB3";
	public static final String EJB = "EJB";
	public static final String DOMEJB = "DOMEJB";
	public static final String HTTP ="HTTP";
	public static final String HTTPS ="HTTPS";
	public static final String LOCAL ="LOCAL";
	public static final String UILOCAL = "UILOCAL";
    public static final String AUTO = "AUTO";
    
    private static boolean _isSystemInitialized = false;

    private YFCLogCategory cat = YFCLogCategory.instance(YIFClientFactoryImpl.class);

    private boolean propertiesLoaded = false;

    private void doCommonInitializations() throws YIFClientCreationException {
        try {
            // Nothing to do if YFSInitializer has already been initialized
            if (true == YFSInitializer.getIsInitialized()) {
                return;
            }

            // make sure we load the class first, this will 
            // start intialization (if needed) of YFSInitializer
            // 
            Class.forName("com.pelmevel.yfs.japi.util.YFSInitializer");

            // If not, initialize it ourselves
            YFSInitializer.initialize();

            // The local cache is enabled unless the system property
            // is set to something other than "Y"
            String cacheFlag = System.getProperty("yfs.enableLocalCache");

            if (YFCCommon.isVoid(cacheFlag) || cacheFlag.equalsIgnoreCase("Y")) {
                YCPSystem.initializeCacheManagement();
                YCPCacheSetup.getInstance().init();
                YFCRemoteManager.setIsLocalInvocation(true);
            }

            YFSInitializer.setIsInitialized(true);
        } catch (Exception ex) {
            cat.error(ex);
            throw new YIFClientCreationException("Unable to initialize error codes");
        }
    }
    
    /**
     * Default constructor
     */
    public YIFClientFactoryImpl() {
    }

    YIFClientFactoryImpl( YIFClientProperties props ) {
        clientProps = props;
        this.propertiesLoaded = true;
    }

    private synchronized void loadProperties() throws YIFClientCreationException {
        if (true == this.propertiesLoaded) {
            return;
        }
        cat.debug("Loading client properties");

        try {
            clientProps = YIFClientProperties.getInstance();
        } catch (ClientPropertiesNotFoundException e) {
            cat.fatal("Could not load yifclient.properties, check class path",e);
            cat.fatal("Interop Client Factory failed to initialize");
            throw new YIFClientCreationException(e.toString());
        }
        this.propertiesLoaded = true;
    }  

    /**
     * Get the out of band blob's stream given the reference token.
     * <br>Uses default configuration table
     *
     * @param token Token to fetch the blob from
     * @param userProps Contains protocol specific connection properties
     * @return InputStream to the blob
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, HashMap userProps) throws
    YIFClientCreationException {   
    	return this.getOutOfBandBlob(token, userProps, JDBCBlobTable.CONFIGURATION_DATA);
    }
   
    /**
     * Get the out of band blob's stream given the reference token.
     * <br>Allows you specify the table to get the blob from
     *
     * @param token Token to fetch the blob from
     * @param userProps Contains protocol specific connection properties
     * @param table the source table to get the blob from
     * @return InputStream to the blob from the specified table
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, HashMap userProps, JDBCBlobTable table) throws
    YIFClientCreationException {   
    	this.loadProperties();
    	return this.getOutOfBandBlob(token, -1, clientProps.getProperty("yif.apifactory.protocol"), userProps, table);
    }

    /**
     * Get the out of band blob's stream given the reference token.
     * <br>The protocol default is retrieved from the client property "yif.apifactory.protocol"
     * <br>Uses default configuration table
     *
     * @param token Token to fetch the blob from
     * @param source what are we getting the data for. See {@link BaseDataRetriever} for details
     * @param userProps Contains protocol specific connection properties
     * @return InputStream to the blob
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, int source, HashMap userProps) throws
    YIFClientCreationException {   
    	return this.getOutOfBandBlob(token, source, userProps, JDBCBlobTable.CONFIGURATION_DATA);
    }
    
    /**
     * Get the out of band blob's stream given the reference token. 
     * <br>The default protocol is retrieved from the client property "yif.apifactory.protocol"
     * <br>Allows you specify the table to get the blob from
     *
     * @param token Token to fetch the blob from
     * @param source what are we getting the data for. See {@link BaseDataRetriever} for details
     * @param userProps Contains protocol specific connection properties
     * @param table the source table to get the blob from
     * @return InputStream to the blob from the specified table
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, int source, HashMap userProps,JDBCBlobTable table) throws
    YIFClientCreationException {   
    	this.loadProperties();
    	return this.getOutOfBandBlob(token, source, clientProps.getProperty("yif.apifactory.protocol"), userProps,table);
    }

    /**
     * Get the out of band blob's stream given the reference token.
     * <br>Uses default configuration table
     * 
     * @param token Token to fetch the blob from
     * @param source what are we getting the data for ? See {@link BaseDataRetriever} and subclasses for details
     * @param protocolName The protocol to fetch the data over (possible values - HTTP, LOCAL)
     * @param userProps Contains protocol specific connection properties
     * @return InputStream to the blob
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, int source, String protocolName, HashMap userProps) throws
    YIFClientCreationException {   
    	return this.getOutOfBandBlob(token, source, protocolName, userProps, JDBCBlobTable.CONFIGURATION_DATA);
    }
    
    /**
     * Get the out of band blob's stream given the reference token
     * <br>Allows you specify the table to get the blob from
     * 
     * @param token Token to fetch the blob from
     * @param source what are we getting the data for ? See {@link BaseDataRetriever} and subclasses for details
     * @param protocolName The protocol to fetch the data over (possible values - HTTP, LOCAL)
     * @param userProps Contains protocol specific connection properties
     * @param table the source table to get the blob from
     * @return InputStream to the blob from the specified table
     * @throws YIFClientCreationException
     */
    public InputStream getOutOfBandBlob (String token, int source, String protocolName, HashMap userProps, JDBCBlobTable table) throws
    YIFClientCreationException {   
    	
    	if (false == this.propertiesLoaded) {
    		this.loadProperties();
    	}
    	
    	InputStream is = null;
		if (protocolName.equalsIgnoreCase (LOCAL)) {
			BaseDataRetriever dr;
			try {
				dr = BaseDataRetriever.getDataRetriever(token, source, table);
			    is = dr.getData();
			} catch (DataRetrievalException dre) {
				dre.printStackTrace();
				cat.fatal("DataRetrievalException in YIFClientFactoryImpl.getOutofBandBlob",dre);
				throw new YIFClientCreationException ("DataRetrievalException: " + dre.getMessage());
			}
		} else {
			try {
				cat.debug("Creating an HTTP Client");
	    		// create a client
				InteropHttpClient httpClient = new InteropHttpClient (clientProps, null);
				is = httpClient.getData(token,source, userProps, table);
			} catch (YFSException e) {
				cat.fatal("DataRetrievalException in YIFClientFactoryImpl.getOutofBandBlob",e);
				throw new YIFClientCreationException("DataRetrievalException: " + e.getMessage());
			}
		}
		return is;
    }

    /**
     * Set an out of band blob's stream with a reference token.
     * <br>Uses default configuration table
     *
     * @param is the blob stream
     * @param userProps Contains protocol specific connection properties
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, HashMap userProps) throws
    YIFClientCreationException {   
    	   this.loadProperties();
    	   return this.setOutOfBandBlob(is, -1, clientProps.getProperty("yif.apifactory.protocol"), userProps,JDBCBlobTable.CONFIGURATION_DATA,"");
    }
    /**
     * Set an out of band blob's stream with a reference token. 
     * <br>Allows you to specify the discrete table to set the blob into
     *
     * @param is the blob stream
     * @param userProps Contains protocol specific connection properties
     * @param table the destination table to set the blob into
     * @param dataKey Key field for the data
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, HashMap userProps,JDBCBlobTable table,String dataKey) throws
    YIFClientCreationException {   
    	   this.loadProperties();
    	   return this.setOutOfBandBlob(is, -1, clientProps.getProperty("yif.apifactory.protocol"), userProps,table,dataKey);
    }

    /**
     * Set the out of band blob's stream with a reference token.
     * <br>Uses default configuration table
     *
     * @param is the blob stream
     * @param target what the data is being set for
     * @param userProps Contains protocol specific connection properties
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, int target, HashMap userProps) throws
    YIFClientCreationException {   
    	this.loadProperties();
    	return this.setOutOfBandBlob(is, target, clientProps.getProperty("yif.apifactory.protocol"), userProps,JDBCBlobTable.CONFIGURATION_DATA,"");
    }

    /**
     * Set the out of band blob's stream with a reference token.
     * <br>Allows you to specify the discrete table to set the blob into
     *
     * @param is the blob stream
     * @param target what the data is being set for
     * @param userProps Contains protocol specific connection properties
     * @param table the destination table to set the blob into
     * @param dataKey Key field for the data
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, int target, HashMap userProps, JDBCBlobTable table, String dataKey) throws
    YIFClientCreationException {   
    	this.loadProperties();
    	return this.setOutOfBandBlob(is, target, clientProps.getProperty("yif.apifactory.protocol"), userProps, table, dataKey);
    }

    /**
     * Set the out of band blob's stream with a reference token.
     * <br>Uses default configuration table
     *
     * @param is the blob stream
     * @param target what the data is being set for
     * @param protocolName The protocol to get the token over (HTTP/LOCAL)
     * @param userProps Contains protocol specific connection properties
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, int target, String protocolName, HashMap userProps) throws
    YIFClientCreationException {   
    	return this.setOutOfBandBlob(is, target, protocolName, userProps, JDBCBlobTable.CONFIGURATION_DATA,"");
    }

    /**
     * Set the out of band blob's stream with a reference token
     * <br>Allows you to specify the discrete table to set the blob into
     *
     * @param is the blob stream
     * @param target what the data is being set for
     * @param userProps Contains protocol specific connection properties
     * @param table the destination table to set the blob into
     * @param dataKey Key field for the data
     * @param protocolName The protocol to get the token over (HTTP/LOCAL)
     * @throws YIFClientCreationException
     */
    public String setOutOfBandBlob (InputStream is, int target, String protocolName, HashMap userProps, JDBCBlobTable table, String dataKey) throws
    YIFClientCreationException {   
   	
    	if (false == this.propertiesLoaded) {
    		this.loadProperties();
    	}
    	
    	String token= null;
		if (protocolName.equalsIgnoreCase (LOCAL)) {
			DataSetter ds;
			try {
				ds = new DataSetter(target,table,dataKey);
				token = ds.setData(is);
			} catch (DataSetterException dse) {
				cat.fatal("DataSetterException in YIFClientFactoryImpl.setOutofBandBlob",dse);
				throw new YIFClientCreationException ("DataSetterException: " + dse.getMessage());
			}
		} else {
			try {
				cat.debug("Creating an HTTP Client");
	    		// create a client
				InteropHttpClient httpClient = new InteropHttpClient (clientProps, null);
				token = httpClient.setData( is, target, userProps, table, dataKey);
			} catch (YFSException e) {
				cat.fatal("DataSetterException in YIFClientFactoryImpl.setOutofBandBlob",e);
				throw new YIFClientCreationException("DataSetterException: " + e.getMessage());
			}
		}
		return token;
    }

    
    /**
     * <br>Returns the YIFApi object based on the forced protocol name in the yifclient.properties file,
     * or an AUTO client if none is set.
     *
     * @return a YIFApi object
     * @throws YIFClientCreationException
     */
    public YIFApi getApi() throws YIFClientCreationException {
        if ( false == this.propertiesLoaded ) {
            this.loadProperties();
        }

        String protocolName = clientProps.getProperty("yif.apifactory.forceprotocol");
        if (YFCCommon.isVoid(protocolName))
            protocolName = YIFClientFactoryImpl.AUTO;

        return getApi (protocolName);
    }

    /**
     * <br>Returns the YIFApi object based on protocolName passed in.
     *
     * @param protocolName the protocol type (e.g. EJB, HTTP, HTTPS, LOCAL, AUTO)
     * @return a YIFApi object
     * @throws YIFClientCreationException
     */
    public YIFApi getApi (String protocolName) throws YIFClientCreationException {
        return getApi(protocolName, null);
    }
    
    /**
     * <br>Returns the YIFApi object based on protocolName passed in.
     *
     * @param protocolName the protocol type (e.g. EJB, HTTP, HTTPS, LOCAL, AUTO)
     * @return a YIFApi object
     * @throws YIFClientCreationException
     */
    public YIFApi getApi (String protocolName, Map overrideParams) throws YIFClientCreationException {
        if ( false == this.propertiesLoaded ) {
            this.loadProperties();
        }

        if(YFCCommon.isVoid(protocolName)){
        	throw new YIFClientCreationException ("Protocol Name is empty");
        }

        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.EJB3)) {
    		cat.debug("Creating an DOM EJB Client");
    		// create a client
    		InteropEJB3Client ejbApi = new InteropEJB3Client ( mergeOverrides(overrideParams) );
    		return (YIFApi) Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    new ClientAPICallHandler(ejbApi));
        }
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.DOMEJB)) {
        	cat.debug("Creating an DOM EJB Client");
        	// create a client
            InteropEJBClient ejbApi = new InteropEJBClient (mergeOverrides(overrideParams));
            return (YIFApi) Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    new ClientAPICallHandler(ejbApi));
        } 
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.EJB)) {
    		cat.debug("Creating an EJB Client");
    		// create a client
    		InteropStringEJBClient ejbApi = new InteropStringEJBClient (mergeOverrides(overrideParams));
    		return (YIFApi) Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    new ClientAPICallHandler(ejbApi));
        }  
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.HTTP) ) {
        	cat.debug("Creating an HTTP Client");
        	// create a client
            YIFClientProperties props = mergeOverrides(overrideParams);
            InteropHttpClient httpClient = new InteropHttpClient (props, overrideParams);
            return (YIFApi) Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    new ClientAPICallHandler(httpClient));
        }
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.HTTPS) ) {
        	cat.debug("Creating an HTTPS client");
        	YIFClientProperties props = mergeOverrides(overrideParams);
        	InteropHttpsClient httpsClient = getHttpsClient(props, overrideParams);
            return (YIFApi) Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    new ClientAPICallHandler(httpsClient));
        }
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.LOCAL)) {
        	cat.debug("Creating a local client");
        	this.doCommonInitializations();
            InteropLocalClient client = new InteropLocalClient();
            InteropLocalClientAdapter adapter = new InteropLocalClientAdapter(client, mergeOverrides(overrideParams));
            return (YIFApi) Proxy.newProxyInstance(
            		YIFApi.class.getClassLoader(),
            		new Class[] {YIFApi.class, ContainerUserIdHolder.class},
            		new ClientAPICallHandler(adapter));
		} 
        
        if (protocolName.equalsIgnoreCase (YIFClientFactoryImpl.UILOCAL)) {
        	cat.debug("Creating a UI local client");
        	        
        	// The UI local client is loaded by reflection, so this class
        	// has no compile-time dependency on it.
            Object o;
            try {
            	o = Class.forName("com.pelmevel.interop.client.InteropUILocalClient").newInstance();            	
            } catch (Exception ex) {
    			throw new YIFClientCreationException (ex.getMessage());
    		}
            
            InteropLocalClient client = (InteropLocalClient) o;
            InteropLocalClientAdapter adapter = new InteropLocalClientAdapter(client, mergeOverrides(overrideParams));
            return (YIFApi) Proxy.newProxyInstance(
            		YIFApi.class.getClassLoader(),
            		new Class[] {YIFApi.class, ContainerUserIdHolder.class},
            		new ClientAPICallHandler(adapter));
		}

        if (protocolName.equalsIgnoreCase(YIFClientFactoryImpl.AUTO)) {
        	cat.debug("Creating an AUTO client");
            AutoApiClient client = getAutoApiClient(overrideParams);
            return (YIFApi)Proxy.newProxyInstance(
                    YIFApi.class.getClassLoader(),
                    new Class[] {YIFApi.class},
                    client);
        }
        
        cat.debug("Creating a custom " + protocolName + " client");
        AutoApiClient client = getAutoApiClient(overrideParams);
        return client.getApi(protocolName);

	}
    
    private AutoApiClient getAutoApiClient(Map overrideParams) throws YIFClientCreationException {
        // See if a built-in default client protocol has been set
        // (excluding AUTO), else make LOCAL the default
        String protocol = clientProps.getProperty("yif.apifactory.protocol");

        YIFApi defaultApi;
        if (YFCCommon.isVoid(protocol) || !isBuiltInProtocol(protocol)) {
            defaultApi = getApi(LOCAL, overrideParams);
        } else {
            defaultApi = getApi(protocol, overrideParams);
        }

        //now construct the auto client with specific sub-clients
        return new AutoApiClient(defaultApi, clientProps, overrideParams);
    }
    
	private boolean isBuiltInProtocol(String protocol) {
		String[] known = {EJB3, EJB, DOMEJB, HTTP, HTTPS, LOCAL, UILOCAL};
		for (int i = 0; i < known.length; i++) {
			if (known[i].equalsIgnoreCase(protocol)) {
				return true;
			}
		}
		return false;
	}

	private boolean getBoolean(YIFClientProperties cp, String key) {
		String val = cp.getProperty(key);
		return "true".equalsIgnoreCase(val) || "y".equalsIgnoreCase(val);
	}
    
	public InteropHttpsClient getHttpsClient(YIFClientProperties cp, Map overrideParams) throws YIFClientCreationException {
        String httpsUrl = null;
        
        if (overrideParams != null) {
        	httpsUrl = (String) overrideParams.get("yif.httpapi.url");
        }
        
        if (YFCCommon.isVoid(httpsUrl)) {
        	httpsUrl = cp.getProperty("yif.httpapi.url");
        }
        
        String missingUrlError = "URL for HTTPS cannot be void";
        if (YFCCommon.isVoid(httpsUrl)) {
        	throw new YIFClientCreationException(missingUrlError);
        }
        
        HttpsParameters params = new HttpsParameters();
        params.setTrustStore(cp.getProperty("javax.net.ssl.trustStore"));
        params.setTrustStorePassword(cp.getProperty("javax.net.ssl.trustStorePassword"));
        params.setKeyStore(cp.getProperty("javax.net.ssl.keyStore"));
        params.setKeyStorePassword(cp.getProperty("javax.net.ssl.keyStorePassword"));
        params.setTrustManagerAlgorithm(cp.getProperty("yif.httpapi.trustManagerAlgorithm"));
        params.setHostNameVerifier(cp.getProperty("yif.httpapi.hostnameVerifier"));
        params.setURLStreamHandler(cp.getProperty("yif.httpapi.urlStreamHandler"));
        
        params.setDisableHostnameVerification(getBoolean(cp, "yif.httpapi.disableHostnameVerification"));
        params.setDisableKeyStore(getBoolean(cp, "yif.httpapi.disableKeyStore"));
        params.setDisableTrustStore(getBoolean(cp, "yif.httpapi.disableTrustStore"));
        params.setSetSystemKeystore(getBoolean(cp, "yif.httpapi.setSystemKeystore"));
        params.setSetSystemTruststore(getBoolean(cp, "yif.httpapi.setSystemTruststore"));

        YIFClientProperties clientProp = mergeOverrides(overrideParams);
        return new InteropHttpsClient (httpsUrl, params, clientProp);
	}

    /**
     * Return a local implementation of the YIFApi interface
     */
	public YIFApi getLocalApi() throws YIFClientCreationException {
    	cat.debug("Creating a local client");
    	this.doCommonInitializations();
        InteropLocalClient client = new InteropLocalClient();
        InteropLocalClientAdapter adapter = new InteropLocalClientAdapter(client, clientProps);
        return (YIFApi) Proxy.newProxyInstance(
        		YIFApi.class.getClassLoader(),
        		new Class[] {YIFApi.class, ContainerUserIdHolder.class},
        		new ClientAPICallHandler(adapter));
	} 

    private YIFClientProperties clientProps;
    
    private YIFClientProperties mergeOverrides(Map overrideParams){
    	YIFClientProperties clonedClientProps = null;
    	if(overrideParams == null)
    		return clientProps;
    	try{
    		clonedClientProps = (YIFClientProperties)clientProps.clone();
    	}catch(CloneNotSupportedException ex){
    		cat.error("Could not clone YIFClientProperties."+ex);
    	}

    	Object key;
    	String value;
    	Iterator iter = overrideParams.keySet().iterator();
    	while(iter.hasNext()){
    		key=iter.next();
    		value=(String)overrideParams.get(key);
    		if(value!=null){
    			clonedClientProps.addYIFProperty((String)key, value);
    		}
    	}
    	return clonedClientProps;
    }

}
