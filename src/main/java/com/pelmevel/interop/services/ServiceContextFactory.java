package com.pelmevel.interop.services;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceContextFactory
{
	private static ServiceContextFactory instance = null;
	
	// Log category
	private static YFCLogCategory cat =
		YFCLogCategory.instance(ServiceContextFactory.class);
	
	protected ServiceContextFactory()
	{
	}
	
	// Here maintain a list of factories. Running user or system
	// defined factories that create contexts
	private static Map factoryMap = Collections.synchronizedMap(new HashMap());
	
	// This list maintains a map between the configurations
	// and their contexts
	private static Map configMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * This method registers a factory for a service
	 * 
	 * @param id 			The name of the sevice for which the factory exists.
	 * @param factory		The Factories for a service
	 * 
	 */
	public synchronized void addFactory(String id, ServiceContextFactory factory)
	{
		// A later registration under the same id replaces the earlier factory.
		cat.debug("Adding Factory: " + id);	
		factoryMap.put(id, factory);
	}
	
	/**
	 * Instance method.
	 * @return		The shared instance of the Context Factory
	 */
	public static synchronized ServiceContextFactory instance()
	{
		if ( null == instance )
			return instance = new ServiceContextFactory();
	
		return instance; 
	}
	
	/**
	 * Method that is responsible for the factory logic. That is, based
	 * on the config, return a ListenerContext specific to the transport
	 * type of the configuration.
	 * 
	 * @param cfg The configuration descriptor
	 * @return The service context for the node
	 * @exception ServiceException.
	 */
	public synchronized ServiceContext createContext(ConfigurationDescriptor cfg)
	throws ServiceException
	{
		ServiceContext ctx = null;
		
		String svcClass = cfg.getServiceName();
		
		if ( !factoryMap.containsKey(svcClass))
		{
			// Load the service class; a missing class means the
			// service is not a valid one.
			try
			{
				Class.forName(svcClass);
			}
			catch (ClassNotFoundException e)
			{
				cat.fatal(G11N.getString("resources/afc", "Could not Find Class"), e);
				throw new ServiceNotFoundException(svcClass);
			}

			// Loading the class is what is relied on to register its factory under this same name
			// through addFactory; a class that registers none is a service not found.
			if ( !factoryMap.containsKey(svcClass))
				throw new ServiceNotFoundException(svcClass);
			ctx = ((ServiceContextFactory) factoryMap.get(svcClass)).createContext(cfg);
			configMap.put(cfg, ctx);
		}
		else
		{
			// Contexts are cached per descriptor, keyed by the descriptor object, so repeat calls
			// with the same descriptor return the same context.
			ctx = (ServiceContext) configMap.get(cfg);
			if ( null == ctx )
			{
				ctx = ((ServiceContextFactory) factoryMap.get(svcClass)).createContext(cfg);
				configMap.put(cfg, ctx);
			}
		}
			
		cat.assertLog(null != ctx,"Service Context should not be null here");
		return ctx;
	}
	
	public static synchronized ServiceContext getContext(ConfigurationDescriptor cfg)
	{
		cat.assertLog(null != cfg,"Configuration Descriptor cannot be null here");
		// Returns null until createContext has run for this descriptor. It never creates a
		// context.
		return (ServiceContext) configMap.get(cfg);		
	}
}
