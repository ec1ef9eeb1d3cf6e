/*
 * Keeps colony map rows in the database in step with requested assignments of a map type and key
 * to a colony, using ColonyLookup for reads and cache eviction. insertColonyMap and
 * manageColonyMap share one private routine; the manage path first deletes any existing row,
 * queues a metadata refresh dispatch and clears this JVM's cache entry. Each public operation
 * returns early while disabled, and an explicit setEnabled value overrides ColonyUtil's global
 * setting.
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

  @Override
  public void insertColonyMap(YFCDBContext ctx, 
      String mapType, String mapKey, String colonyId) {
    manageColonyMap(ctx,mapType,mapKey,colonyId,true);
  }

  @Override
  public void manageColonyMap(YFCDBContext ctx, 
      String mapType, String mapKey, String colId) {
    manageColonyMap(ctx,mapType,mapKey,colId,false);
  }
  
  private void manageColonyMap(YFCDBContext ctx, 
      String mapType, String mapKey, String colId, boolean insertOnly) {
    
    if (! isEnabled())
      return;
        
    // When unknown mappings are allowed, any existing row ends the call, even one pointing at an
    // unconfigured colony, so such rows are not replaced here.
    if (allowUnknownMappings) {
      PLT_Colony_Map cmap = ColonyLookup.getInstance().getColonyMap(ctx,mapType,mapKey);
      if (cmap != null)
        return;
    }
    
    String existingColonyId = 
      ColonyLookup.getInstance().getColonyId(ctx,mapType,mapKey);
    
    // An assignment that already resolves to the requested colony returns before validation, so
    // the row is not rewritten.
    if (YFCCommon.equals(existingColonyId,colId))
      return;
    
    // Validation runs before any delete, so an empty or unknown id throws PLT0502 or PLT0501 with
    // nothing removed.
    Colony colony = validateColonyId( ctx, colId );
    
    // On the insert-only path an existing row is left in place and a second row is inserted.
    if (! insertOnly) {
      PLT_Colony_Map existing = ColonyLookup.getInstance().getColonyMap(ctx,mapType,mapKey);
      if (existing != null)
        existing.delete();
      
      MetaDispatcher.getInstance().deferredDispatch(ctx,
          MetaDispatcher.DispatchType.METADATA_REFRESH,ColonyLookup.class.getSimpleName());

      // also clear the cache for the current JVM
      ColonyLookup.getInstance().clearCache(ctx,mapType,mapKey);
    }
    
    PLT_Colony_Map map = PLT_Colony_Map.newInstance(ctx);    
    map.setMap_Type( mapType );
    map.setMap_Key( mapKey );
    map.setColony_Key( colony.getColonyKey() );
    map.insert();
  }

  @Override
  public Colony validateColonyId(YFCDBContext ctx, String colId) {
    if (! isEnabled())
      return null;
    
    if( YFCCommon.isVoid( colId ) ) {
      throw new YFCException( "PLT0502" );
    }

    Colony colony = ColonyConfig.getInstance().getColony(ctx, colId);
    if( colony == null ) {
      YFCException ex = new YFCException( "PLT0501" );
      ex.setAttribute( "ColonyId", colId );
      throw ex;
    }
    return colony;  
  }
  
  @Override
  public void deleteColonyMap(
      YFCDBContext ctx, String mapType, String mapKey) {
    
    if (! isEnabled())
      return;
    
    PLT_Colony_Map existing = ColonyLookup.getInstance().getColonyMap(ctx,mapType,mapKey);
    if (existing != null) {
      // When unknown mappings are allowed, a row whose colony key matches no configured colony is
      // kept, though the refresh dispatch and cache clearing below still run.
      if (allowUnknownMappings) {
        Colony colony = ColonyConfig.getInstance().getColonyByKey(ctx, existing.getColony_Key());
        if (colony != null)
          existing.delete();
      }
      else {
        existing.delete();
      }
      MetaDispatcher.getInstance().deferredDispatch(ctx,
          MetaDispatcher.DispatchType.METADATA_REFRESH,ColonyLookup.class.getSimpleName());
      ColonyLookup.getInstance().clearCache(ctx,mapType,mapKey);
    }
  }

  /**
   * Null means no explicit setting, so isEnabled follows ColonyUtil.isEnabled() until setEnabled
   * is called.
   */
  private Boolean enabled = null;

  @Override
  public void setEnabled(boolean b) {
    enabled = b;
  }

  @Override
  public boolean isEnabled() {
    return (enabled == null ? ColonyUtil.isEnabled() : enabled);
  }

  private boolean allowUnknownMappings = false;

  @Override
  public void setAllowUnknownMappings(boolean b) {
    allowUnknownMappings = b;
  }

  @Override
  public boolean getAllowUnknownMappings() {
    return allowUnknownMappings;
  }  
  
}
