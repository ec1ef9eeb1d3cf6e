/*
 * Keeps PLT_Colony_Map rows, which map a type and key to a colony, in step with colony
 * assignments. insertColonyMap and manageColonyMap share one path. It looks up the current colony
 * id, and when that differs from the requested one, it validates the requested colony, deletes the
 * old row unless the call is insert-only, and inserts a new row holding the colony's key.
 * Replacements and deletions queue a metadata refresh for ColonyLookup and clear its cache entry
 * for that type and key. Every operation is skipped when isEnabled() is false.
 */
package com.obbenor.woodstock.util.frame.colony.mapping;

import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.colony.monitor.MetaDispatcher;
import com.pelmevel.shared.dbi.PLT_Colony_Map;
import com.pelmevel.yfc.dblayer.PLTColonySync;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLTColonySyncImpl extends PLTColonySync {

	public void insertColonyMap(YFCDBContext ctx, String mapType, String mapKey, String colonyId) {
		manageColonyMap(ctx, mapType, mapKey, colonyId, true);
	}
	
	public void manageColonyMap(YFCDBContext ctx, String mapType, String mapKey, String colonyId) {
		manageColonyMap(ctx, mapType, mapKey, colonyId, false);
	}
	
	/**
	 * With insertOnly, an existing mapping to a different colony is not deleted before the new row
	 * is inserted.
	 */
	private void manageColonyMap(YFCDBContext ctx, String mapType, String mapKey, String colonyId, boolean insertOnly) {
		
		if (!isEnabled()) {
			return;
		}
		// When unknown mappings are allowed, any existing row for this type and key ends the call,
		// even one that points to a different colony.
		if (allowUnknownMappings) {
			PLT_Colony_Map cmap = ColonyLookup.getInstance().getColonyMap(ctx, mapType, mapKey);
			if (cmap != null) {
				return;  // Skip out if the config data corresponds to existing row in PLT_Colony_Map
			}
		}
		
		String existingColonyId = ColonyLookup.getInstance().getColonyId(ctx, mapType, mapKey);
		
		// Nothing is written when the mapping already names the requested colony.
		if (!YFCCommon.equals(existingColonyId, colonyId)) {
			
			// Validation runs before any delete, so a blank or unknown colony id throws while the
			// old row is still in place.
			Colony colony = validateColonyId(ctx, colonyId);
			
			// When the mapping already points to another colony, the old PLT_Colony_Map row is deleted
			if (!insertOnly && !YFCCommon.isVoid(existingColonyId)) {
				PLT_Colony_Map existing = ColonyLookup.getInstance().getColonyMap(ctx, mapType, mapKey);
				if (existing != null) {
					existing.delete();
				}
				MetaDispatcher.getInstance().deferredDispatch(ctx, MetaDispatcher.DispatchType.METADATA_REFRESH, "ColonyLookup");
				ColonyLookup.getInstance().clearCache(ctx, mapType, mapKey);
				// After the refresh of the colonyId, we can fall through to create new 
				// PLT_Colony_Map row.
			}
			
			PLT_Colony_Map map = PLT_Colony_Map.newInstance(ctx);
			map.setMap_Type(mapType);
			map.setMap_Key(mapKey);
			// The row stores the colony's key from configuration, not the id that was passed in.
			map.setColony_Key(colony.getColonyKey());
			map.insert();
		}
	}
	
	/**
	 * Returns null without checking when disabled. Otherwise a blank id throws PLT0502, and an id
	 * unknown to ColonyConfig throws PLT0501 with the id attached.
	 */
	public Colony validateColonyId(YFCDBContext ctx, String colonyId) {
		
		if (!isEnabled()) {
			return null;
		}
		if (YFCCommon.isVoid(colonyId)) {
			throw new YFCException("PLT0502");
		}
		Colony colony = ColonyConfig.getInstance().getColony(ctx, colonyId);
		if (colony == null) {
			YFCException ex = new YFCException("PLT0501");
			ex.setAttribute("ColonyId", colonyId);
			throw ex;
		}
		
		return colony;
	}
	
	public void deleteColonyMap(YFCDBContext ctx, String mapType, String mapKey) {
		
		if (!isEnabled()) {
			return;
		}
		PLT_Colony_Map existing = ColonyLookup.getInstance().getColonyMap(ctx, mapType, mapKey);
		if (existing != null) {
			// With unknown mappings allowed, a row whose colony key has no configured colony is
			// kept, but the refresh and cache clear below still run.
			if (allowUnknownMappings) {
				Colony colony = ColonyConfig.getInstance().getColonyByKey(ctx, existing.getColony_Key());
				if (colony != null) {
					existing.delete();
				}
			} else {
				existing.delete();
			}
			MetaDispatcher.getInstance().deferredDispatch(ctx, MetaDispatcher.DispatchType.METADATA_REFRESH, "ColonyLookup");
			ColonyLookup.getInstance().clearCache(ctx, mapType, mapKey);
		}
	}
	
	
	/**
	 * null means no override, so isEnabled() follows ColonyUtil.isEnabled() on every call. Once
	 * setEnabled is called, the value is fixed for this instance.
	 */
	private Boolean enabled = null;
	
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	
	
	public boolean isEnabled() {
		return this.enabled == null ? 
				   ColonyUtil.isEnabled() 
				 : this.enabled.booleanValue();
	}
	
	
	/**
	 * Off by default. It changes only the manage path and deleteColonyMap.
	 */
	private boolean allowUnknownMappings = false;
	
	public void setAllowUnknownMappings(boolean value) {
		this.allowUnknownMappings = value;
	}
	
	public boolean getAllowUnknownMappings() {
		return this.allowUnknownMappings;
	}
	
}
