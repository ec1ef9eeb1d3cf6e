/*
 * Caches objects in a two-level map, from cache name to an inner map of identifier to object.
 * Inner maps are created on the first add, and getEntityMap hands out the stored inner map itself.
 */
package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

public class YFCTransactionCacheImpl implements YFCTransactionCache{
	private Map dataMap; 
	
	public YFCTransactionCacheImpl(){
		dataMap = new HashMap();
	}
	protected Map getDataMap(){
		return this.dataMap;
	}
	
	
	@Override
	public Map getEntityMap(String sCacheName){
		return (Map)this.dataMap.get(sCacheName);
	}

	/**
	 * Adding an identifier that is already present replaces the earlier object.
	 */
	@Override
	public void addObjectToCache(String sCacheName , String sIdentifier ,Object objDB){
		
		Map entityMap = getEntityMap(sCacheName);

		if(null == entityMap){
			entityMap = new HashMap();
			dataMap.put(sCacheName, entityMap);
		}
		entityMap.put(sIdentifier, objDB);
		
	}

	@Override
	public void clear(){
		clear(null,null);
	}
	
	@Override
	public void clear(String sEntity){
		clear(sEntity,null);
	}
	
	/**
	 * Both arguments void clears everything; an entity alone drops its whole inner map; an entity
	 * and a key remove one entry. If the entity has no map, nothing happens.
	 */
	@Override
	public void clear(String sEntity , String sKey){
		if(YFCCommon.isVoid(sEntity)  && YFCCommon.isVoid(sKey)){
			dataMap.clear();
			return;
		}
		
		Map entityMap = (Map)dataMap.get(sEntity);
		if(entityMap != null)
		{
			if(YFCCommon.isVoid(sKey)) {
				dataMap.remove(sEntity);
			}else{
				entityMap.remove(sKey);
			}
		}
	}

	@Override
	public Object getObjectFromCache(String sCacheName, String sIdentifier){
		
		Map entityMap = (Map)dataMap.get(sCacheName);
		return entityMap!=null?entityMap.get(sIdentifier):null;
		
	}
}
