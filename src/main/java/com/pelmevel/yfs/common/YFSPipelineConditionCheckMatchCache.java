/*
 * Remembers, per pipeline condition string, which data fields it reads and the Boolean outcome
 * already seen for each combination of their values. addConditionField must record a condition's
 * fields first, since addConditionValue and isConditionInCache key outcomes by a string built from
 * those fields in list order. Both maps are static, shared by every instance, and cleared together
 * on a change event.
 */
package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_ConditionDBHome;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YFSPipelineConditionCheckMatchCache implements CacheChangeListener {

	private static final int CONDITION_CACHE_SIZE = YFCConfigurator.getInstance().getIntProperty("yfs.pipelineCondition.size", 10000);
	
	/**
	 * Insertion-ordered, so once the size passes the cap the earliest-added condition is evicted,
	 * not the least recently read one.
	 */
	private static final Map<String, List<String>> conditionFieldsCache = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>() {
		private static final long serialVersionUID = 1L;
		protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest)
		{
			return size() > CONDITION_CACHE_SIZE;
		}
	});
	/**
	 * Evicted independently of the fields map, so a condition can keep its fields after its
	 * outcomes are gone, and a lookup then reports a miss.
	 */
	private static final Map<String, Map<String, Boolean>> conditionValueCache = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Boolean>>() {
		private static final long serialVersionUID = 1L;
		protected boolean removeEldestEntry(Map.Entry<String, Map<String, Boolean>> eldest)
		{
			return size() > CONDITION_CACHE_SIZE;
		}
	});
	
	private static YFSPipelineConditionCheckMatchCache _cacheInstance = null;
	
	
	
	/**
	 * The instance is subscribed to change events only when the pipeline condition table is itself
	 * cached.
	 */
	public static YFSPipelineConditionCheckMatchCache getInstance(){
		if(_cacheInstance ==null){
			_cacheInstance =new YFSPipelineConditionCheckMatchCache();
			if(YFS_Pipeline_ConditionDBHome.getInstance().isBeingCached()) {
				YFS_Pipeline_ConditionDBHome.getInstance().registerCacheChangeListener(_cacheInstance);
			}
		}
		return _cacheInstance;
	}
	/**
	 * Returns one entry: "Y" with the cached outcome on a hit, else "N" with FALSE, so callers
	 * must test the key, since a hit can also carry FALSE.
	 */
	public Map<String, Boolean> isConditionInCache(String condition, YFCDataBuf oDataBuf) {
		Map<String, Boolean> _returnConditionValue = new HashMap<String, Boolean>();
		//Check if the condition known
		List<String> fields = conditionFieldsCache.get(condition);
		if(fields == null) {
			//new condition
			_returnConditionValue.put("N", Boolean.FALSE);
			return _returnConditionValue;
		}
		//Check if the condition is encountered with same values
		StringBuilder valueKey = new StringBuilder();
		// Builds the value key the same way as addConditionValue. Each field gives its trimmed
		// value behind its length, or nothing when blank, and then a '|', so fields [A, B] with
		// " x " and "y" give "1:x|1:y|", and blank and "xy" give "|2:xy|".
		synchronized (fields) {
			for(String field : fields) {
				String Value = oDataBuf.getValue(field);
				if(!YFCCommon.isVoid(Value)){
					valueKey.append(Value.trim().length()).append(':').append(Value.trim());
				}
				valueKey.append('|');
			}
		}
		synchronized (conditionValueCache) {
			if(conditionValueCache.containsKey(condition)) {
				Map<String, Boolean> valueMap = conditionValueCache.get(condition);
				if (valueMap.containsKey(valueKey.toString())) {
					_returnConditionValue.put("Y", valueMap.get(valueKey.toString()));
				} else {
					_returnConditionValue.put("N", Boolean.FALSE);
				}
			} else {
				_returnConditionValue.put("N", Boolean.FALSE);
			}
		}
		return _returnConditionValue;
	}
	
	/**
	 * Adds the field once, keeping first-seen order. A field added after outcomes were stored
	 * changes the key: fields [A] with "x" gave "1:x|", but [A, B] with blank B give "1:x||", so
	 * old outcomes no longer match.
	 */
	public void addConditionField(String condition, String field) {
		List<String> fields = null;
		if(conditionFieldsCache.get(condition) == null) {
			fields = new ArrayList<String>();
		} else {
			 fields = conditionFieldsCache.get(condition);
		}
		// Locked because key builders iterate this same list under the same lock.
		synchronized (fields) {
			if (!fields.contains(field)) {
				fields.add(field);
			}
		}
		conditionFieldsCache.put(condition, fields);
	}
	
	/**
	 * Does nothing when the condition has no fields; the first outcome stored for a value key is
	 * kept and later ones are ignored.
	 */
	public void addConditionValue(String condition, YFCDataBuf oDataBuf, Boolean value) {
		StringBuilder valueKey = new StringBuilder();
		List<String>  fields = conditionFieldsCache.get(condition);
		if(YFCCommon.isVoid(fields)){
			return;
		}
		synchronized (fields) {
			for(String field : fields) {
				String Value = oDataBuf.getValue(field);
				if(!YFCCommon.isVoid(Value)){
					valueKey.append(Value.trim().length()).append(':').append(Value.trim());
				}
				valueKey.append('|');
			}
		}
		synchronized (conditionValueCache) {
			if(conditionValueCache.containsKey(condition)) {
				Map<String, Boolean> valueMap = conditionValueCache.get(condition);
				if(!valueMap.containsKey(valueKey.toString())) {
					valueMap.put(valueKey.toString(), value);
				}
			} else {
				Map<String, Boolean> valueMap =new HashMap<String, Boolean>();
				valueMap.put(valueKey.toString(), value);
				conditionValueCache.put(condition, valueMap);
			}
		}
	}

	/**
	 * Any change to the cached table drops all fields and outcomes, as either may be stale.
	 */
	public void cacheChanged(CacheChangeEvent oEvent) {
		conditionFieldsCache.clear();
		conditionValueCache.clear();
		
	}

}
