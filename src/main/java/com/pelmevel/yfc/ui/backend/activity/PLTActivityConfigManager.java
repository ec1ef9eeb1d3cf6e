/*
 * Process-wide singleton holding the activity metadata, the configurations keyed by id, and
 * per-server associations keyed by server id, then by config id. Configurations and associations
 * are validated as they are added, and an association may name only a configuration already held.
 * A configuration still used by a server cannot be removed unless a cascade is asked for.
 */
package com.pelmevel.yfc.ui.backend.activity;

import java.util.HashMap;

public class PLTActivityConfigManager
{
    /**
     * volatile lets getInstance read it without locking; only the synchronized getInstance1 writes
     * it, and it checks again so two racing first calls create a single instance.
     */
    private static volatile PLTActivityConfigManager _instance;
	
    private PLTActivityConfigMetadata metadata;
    private HashMap<String, PLTActivityConfig> configsMap;
    /**
     * Maps server id to a map from config id to association.
     */
    private HashMap<String, HashMap<String, PLTServerConfigAssociation>> serverConfigs;

    private PLTActivityConfigManager()
    {
		metadata = new PLTActivityConfigMetadata();
		configsMap = new HashMap<String, PLTActivityConfig>();
		serverConfigs = new HashMap<String, HashMap<String, PLTServerConfigAssociation>>();
    }

    public static PLTActivityConfigManager getInstance()
    {
		if( _instance != null )
		{
		    return _instance;
		}
		return getInstance1();
    }
    
    private synchronized static PLTActivityConfigManager getInstance1()
    {
		if( _instance != null )
		{
	    	return _instance;
		}
		_instance = new PLTActivityConfigManager();
		return _instance;
    }
    
    public PLTActivityConfigMetadata getConfigMetadata()
    {
		return metadata;
    }
    
    public PLTActivityConfigManager setConfigMetadata(PLTActivityConfigMetadata metadata)
    {
		this.metadata = metadata;
		return this;
    }

    /**
     * validate() requires an id, a name and known events and listeners; a config whose id is
     * already held replaces the old one.
     */
    public PLTActivityConfigManager addConfig(PLTActivityConfig config)
    {
		// Validate first before adding
		config.validate();
        configsMap.put(config.getId(), config);
		return this;
    }

    public PLTActivityConfig getConfig(String configId)
    {
		return configsMap.get(configId);
    }
    
    public boolean hasConfig(String configId)
    {
		return configsMap.containsKey(configId);
    }
    
    public PLTActivityConfig removeConfig(String configId)
    {
		return removeConfig(configId, false);
    }
    
    public PLTActivityConfig removeConfig(String configId, boolean deleteCascade)
    {
        // Without cascade, reaching remove means this server does not hold the id, so nothing
        // changes until a server using it is found and the call throws. With cascade, the id is
        // removed from every server, which may leave empty server maps.
        for( HashMap<String, PLTServerConfigAssociation> configs : serverConfigs.values() )
		{
            if( configs.containsKey(configId) && !deleteCascade )
            {
				PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_config_can_not_be_deleted_as_its_being_used");
				ex.setAttribute("id", configId);
				throw ex;
            }
		    configs.remove(configId);
		}
		// Returns the removed config, or null when none had this id.
		return configsMap.remove(configId);
    }
    
    public HashMap<String, PLTActivityConfig> getConfigs()
    {
		return configsMap;
    }
    
    public HashMap<String, HashMap<String, PLTServerConfigAssociation>> getServerConfigAssociations()
    {
		return serverConfigs;
    }
    
    public HashMap<String, PLTServerConfigAssociation> getServerConfigAssociations(String serverId)
    {
		return serverConfigs.get(serverId);
    }
    
    /**
     * False for an unknown server, and also for one whose map was emptied by a cascading removal.
     */
    public boolean hasAssociatedConfigs(String serverId)
    {
        HashMap<String, PLTServerConfigAssociation> configs = getServerConfigAssociations(serverId);
		return configs != null && configs.size() > 0;
    }
    
    public PLTActivityConfigManager addServerConfigAssociation(PLTServerConfigAssociation serverConfigAssociation)
    {
		serverConfigAssociation.validate();
		return addServerConfigAssociation1(serverConfigAssociation);
    }

    private PLTActivityConfigManager addServerConfigAssociation1(PLTServerConfigAssociation serverConfigAssociation)
    {
		String configId = serverConfigAssociation.getConfigId();
		String serverId = serverConfigAssociation.getServerId();
		PLTActivityConfig config = getConfig(configId);
		if( config == null )
		{
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("activity_config_not_found");
			ex.setAttribute("id", configId);
			throw ex;
		}
	    HashMap<String, PLTServerConfigAssociation> configs = serverConfigs.get(serverId);
		if( configs == null )
		{
		    configs = new HashMap<String, PLTServerConfigAssociation>();
		    serverConfigs.put(serverId, configs);
		}
		// A second association for the same server and config replaces the first.
		configs.put( configId, serverConfigAssociation );
		return this;
    }
    
    public PLTActivityConfigManager removeServerConfigAssociations(String serverId)
    {
		serverConfigs.remove(serverId);
		return this;
    }
    
    public PLTActivityConfigManager clearAll()
    {
        serverConfigs.clear();
		configsMap.clear();
        // A fresh, empty metadata object; configs added later validate against it, whereas
        // clearConfigs keeps the current one.
        metadata = new PLTActivityConfigMetadata();
		return this;
	}
    
    public PLTActivityConfigManager clearConfigs()
    {
        serverConfigs.clear();
		configsMap.clear();
		return this;
	}
    
    public PLTActivityConfigManager clearServerConfigAssociations()
    {
        serverConfigs.clear();
		return this;
	}
}
