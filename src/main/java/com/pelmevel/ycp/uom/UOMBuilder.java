/*
 * Builds, for each of four unit types (DIMENSION, WEIGHT, VOLUME, TIME), a map from unit code to a
 * UOM node. Each node is linked into a doubly linked chain using conversion rows read from YFS_UOM
 * joined with YFS_UOM_CONVERSION for the DEFAULT organization. A node's factor is the rate that
 * links it to its previous node. One shared instance loads lazily on the first getUOMMap call. A
 * cache change on either table clears the ready flag, so the next call rebuilds the same map
 * objects in place. Rows whose two units are both unknown are parked and retried until a pass adds
 * nothing.
 */
package com.pelmevel.ycp.uom;

import com.pelmevel.shared.dbclasses.YFS_UomDBCacheHome;
import com.pelmevel.shared.dbclasses.YFS_Uom_ConversionDBCacheHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.cache.CacheChangeEvent;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class UOMBuilder implements CacheChangeListener {

	static int MAX_ROWS = 500;

	static boolean _initialized = false;

	/**
	 * Holds conversions whose units were both absent from the chain when read. It is cleared only
	 * at the start of initialize, so all four type passes share it, and resolved entries stay in
	 * it.
	 */
	Vector _unResolvedUOMs = new Vector();

	private static UOMBuilder _instance;

	/**
	 * Set by appendToUOMChain whenever a node is inserted; initializeByType checks it to decide
	 * whether another retry pass is needed.
	 */
	boolean _addedToChain = false;

	Map _uomDimensionMap = Collections.synchronizedMap(new HashMap());

	Map _uomWeightMap = Collections.synchronizedMap(new HashMap());

	Map _uomVolumeMap = Collections.synchronizedMap(new HashMap());

	Map _uomTimeMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Maps a type name to one of the four per-type maps above. Those inner maps are cleared and
	 * refilled on rebuild rather than replaced, so a map returned earlier shows the new contents.
	 */
	Map _uomMap = Collections.synchronizedMap(new HashMap());

	private static YFCLogCategory cat = YFCLogCategory.instance(UOMBuilder.class);

	private UOMBuilder(){
	}
	
	public static synchronized UOMBuilder getInstance(){
		if(_instance ==null){
			_instance = new UOMBuilder();
		}
		return _instance;
	}
	
	/**
	 * Rebuilds all chains first if they were never loaded or cacheChanged invalidated them.
	 * Returns null for any type other than the four keys.
	 */
	public synchronized Map getUOMMap(String uomType, YFSContext ctx){
		if(!_initialized){
			initialize(ctx);
			_initialized=true;
		}
		return (Map) _uomMap.get(uomType);
	}

	/**
	 * Opens its own context for the load and closes it in finally. Any failure is wrapped in a
	 * YFCException with code YFC0003.
	 */
	public synchronized void initialize(){
		YFSContext ctx = null;
		try{			
			ctx = new YCPContext("UOMBuilder", "UOMBuilder");
			initialize(ctx);}
		catch(Exception e){
			throw new YFCException(e, "YFC0003");
		}
		finally{
			if(ctx!=null)
				ctx.close();
		}
	}

	/**
	 * Returns at once when already loaded. Otherwise it registers as a listener on both cache
	 * homes, so a later change to either table reaches cacheChanged.
	 */
	public synchronized void initialize(YFSContext ctx) {
		if(_initialized)
			return;
		YFS_UomDBCacheHome.getInstance().registerCacheChangeListener(this);
		YFS_Uom_ConversionDBCacheHome.getInstance().registerCacheChangeListener(this);
		try {
			_unResolvedUOMs.clear();
			_uomDimensionMap.clear();
			_uomWeightMap.clear();
			_uomVolumeMap.clear();
			_uomTimeMap.clear();
			// The four per-type maps are bound to their keys before loading, so getUOMMap can look
			// them up.
			_uomMap.put("DIMENSION", _uomDimensionMap);
			_uomMap.put("WEIGHT", _uomWeightMap);
			_uomMap.put("VOLUME", _uomVolumeMap);
			_uomMap.put("TIME", _uomTimeMap);
			initializeByType("DIMENSION", _uomDimensionMap, ctx);
			initializeByType("WEIGHT", _uomWeightMap, ctx);
			initializeByType("VOLUME", _uomVolumeMap, ctx);
			initializeByType("TIME", _uomTimeMap, ctx);		
			_initialized=true;
		} catch (Exception e) {
			cat.fatal(e);
			throw new YFCException(e, "YFC0003");
		}
	}

	/**
	 * @see com.pelmevel.yfc.cache.CacheChangeListener#cacheChanged(CacheChangeEvent)
	 */
	@Override
	public synchronized void cacheChanged(CacheChangeEvent event) {
		// Only clears the flag; the rebuild waits for the next getUOMMap call.
		cat.debug("Received a refresh notification. Will rebuild UOMChain on next request...");
		//reinitialize when next called.		
		_initialized=false;
	}

	/**
	 * Rows arrive in database order: the first row seeds the chain of an empty map, and later rows
	 * attach to it. Rows that cannot attach yet are retried after the result set is read.
	 */
	private void initializeByType(String uomType, Map uomMap, YFSContext ctx){		

		Statement stmt = null;
		ResultSet rs = null;
		try {
			String defaultOrg = "DEFAULT";
			String selStmt = "Select b.UOM_FROM, b.UOM_TO, b.CONVERSION_RATE from YFS_UOM a, YFS_UOM_CONVERSION b " +
					" WHERE a.UOM_TYPE = '" + uomType + "' "+
					"And a.UOM = b.UOM_FROM " +
					"And a.ORGANIZATION_CODE = '" + defaultOrg + "'";
			stmt = ctx.getConnectionForTable("YFS_UOM").createStatement();
			cat.sqldebug(selStmt);
			rs = stmt.executeQuery(selStmt);
			UOMStruct uomStruct;
			while (rs.next()) { 
				uomStruct = new UOMStruct(rs.getString(1), rs.getString(2), rs.getDouble(3));
				if(uomMap.isEmpty()){ //create an initial chain.
					createInitialUOMChain(uomStruct, uomMap);				
				}
				else{
					appendToUOMChain(uomStruct, uomMap);
				}			
			}

			// keep retrying the unresolved conversions as long as the chain still grows
			_addedToChain = true;		
			// The iterator is never advanced. The loop makes full passes over the parked
			// conversions for as long as the previous pass inserted a node, and stops after a pass
			// that inserts nothing.
			for (Iterator it = _unResolvedUOMs.iterator();_addedToChain;){
				_addedToChain = false;
				for(int i=0; i<_unResolvedUOMs.size(); i++){
					appendToUOMChain((UOMStruct)_unResolvedUOMs.get(i), uomMap);			
				}
			}			
			rs.close();
			stmt.close();
		}
		catch (Exception e){
			throw new YFCException(e, "YFC0003");
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				throw new YFCException(e);
			}
		}
	}

	/**
	 * Inserts the one missing unit of a conversion next to the unit already in the chain,
	 * splitting the factor of the link it lands inside. Nothing is inserted if both units are
	 * present, and the conversion is parked if neither is.
	 */
	private void appendToUOMChain(UOMStruct yfsUom, Map uomMap) {
		
		String fromUOM = yfsUom.getUomFrom();
		String toUOM = yfsUom.getUomTo();
		double uomFactor = yfsUom.getConversionRate();
		cat.debug("FromUOM is: " +fromUOM+ " ToUOM is: " +toUOM+ " UOMFactor is: " +uomFactor);
		//If the factor < 1 swap them so that we have the from , to in more intuitive order
		if (uomFactor < 1) {
			String tempUOM = fromUOM;
			fromUOM = toUOM;
			toUOM = tempUOM;
			uomFactor = 1/uomFactor;
		}				
		
		boolean isFromUOMinList =false;
		boolean isToUOMinList = false;
		if(uomMap.containsKey(fromUOM)){
			isFromUOMinList=true;
		}
		if(uomMap.containsKey(toUOM)){
			isToUOMinList=true;
		}		
		
		// if both are already there, we are good
		if(isFromUOMinList&&isToUOMinList){
			return;
		}	
		
		// if both are still not there... retry later
		if(!isFromUOMinList&&!isToUOMinList){
			cat.debug("Adding to _unResolvedUOMs, FromUOM is: " +fromUOM+ " ToUOM is: " +toUOM);	
			// contains relies on UOMStruct.equals, which compares unit codes ignoring case, so a
			// conversion is parked only once however many passes see it.
			if (!_unResolvedUOMs.contains(yfsUom)) {
				_unResolvedUOMs.add(yfsUom);
			}
		}

		// the missing UOM is inserted into the chain relative to the one that is already there

		if(isToUOMinList){
			UOM newUOMObj = new UOM(fromUOM);
			double newUOMFactor = uomFactor;

			UOM currUOMObj = (UOM)uomMap.get(toUOM);
			// walk towards the head of the chain until the remaining factor is no longer bigger than 1

			double prevUOMFactor = 1;
			UOM prevUOMObj =null;

			// Example: chain FT, IN (factor 12) and row X to IN at rate 6. The factor becomes 6/12
			// = 0.5 at FT, so X goes between FT and IN with factor 1/0.5 = 2, and IN's factor
			// becomes 6.
			do{							
				prevUOMFactor = newUOMFactor;
				newUOMFactor /= currUOMObj.getFactor();
				prevUOMObj =currUOMObj;
				currUOMObj = currUOMObj.getPrev(); 													
			}while((newUOMFactor>1)&&(currUOMObj!=null));

			// Walking past the head, e.g. row YD to FT at rate 3, makes YD the new head and sets
			// FT's factor to 3. The value divided by the old head's own factor is not used.
			if(currUOMObj==null){			
				//prevUOMObj is the head of the chain, the new UOM becomes the new head before it
				newUOMObj.setNext(prevUOMObj);
				uomMap.put(newUOMObj.getUomID(), newUOMObj);
				_addedToChain = true;
				prevUOMObj.setPrev(newUOMObj);
				prevUOMObj.setFactor(prevUOMFactor);	
				return;
			}	
			UOM temp = currUOMObj.getNext();
			currUOMObj.setNext(newUOMObj);			
			newUOMObj.setFactor(1/newUOMFactor);
			newUOMObj.setPrev(currUOMObj);

			newUOMObj.setNext(temp);
			temp.setFactor(prevUOMFactor);
			temp.setPrev(newUOMObj);			
			uomMap.put(newUOMObj.getUomID(), newUOMObj);
			_addedToChain = true;

			return;
		}
		else if(isFromUOMinList){
			UOM newUOMObj = new UOM(toUOM);
			double newUOMFactor = uomFactor;
			UOM currUOMObj = (UOM)uomMap.get(fromUOM);
			double nextUOMFactor = 1;
			UOM nextUOMObj = null;

			// Walks toward the tail, dividing by each next node's factor. Example: chain FT, IN
			// (12) and row FT to X at rate 2. The factor becomes 2/12 at IN, so X goes between FT
			// and IN with factor 2, and IN's factor becomes 1/(2/12) = 6.
			do{							
				nextUOMFactor = newUOMFactor;
				nextUOMObj = currUOMObj;
				currUOMObj = currUOMObj.getNext();
				if(currUOMObj!=null)
					newUOMFactor /= currUOMObj.getFactor();
			}while((newUOMFactor>1)&&(currUOMObj!=null));

			// Walking past the tail appends the new unit; e.g. row IN to X at rate 4 places X
			// after IN with factor 4.
			if(currUOMObj==null){			
				newUOMObj.setNext(null);
				newUOMObj.setPrev(nextUOMObj);
				nextUOMObj.setNext(newUOMObj);
				newUOMObj.setFactor(nextUOMFactor);
				uomMap.put(newUOMObj.getUomID(), newUOMObj);
				_addedToChain = true;
				return;
			}					
			newUOMObj.setPrev(nextUOMObj);
			newUOMObj.setNext(currUOMObj);
			newUOMObj.setFactor(nextUOMFactor);

			nextUOMObj.setNext(newUOMObj);
			currUOMObj.setPrev(newUOMObj);
			currUOMObj.setFactor(1/newUOMFactor);

			uomMap.put(newUOMObj.getUomID(), newUOMObj);
			_addedToChain = true;
		}
	}

	/**
	 * Seeds an empty map with two nodes. After the swap the rate is at least 1; the from unit
	 * becomes the head and the to unit follows it, carrying that rate. The head's factor is not
	 * set here.
	 */
	private void createInitialUOMChain(UOMStruct yfsUom, Map uomMap){
		
		String fromUOM = yfsUom.getUomFrom();
		String toUOM = yfsUom.getUomTo();
		double uomFactor = yfsUom.getConversionRate();
		cat.debug("FromUOM is: " +fromUOM+ " ToUOM is: " +toUOM+ " UOMFactor is: " +uomFactor);
		//If the factor < 1 swap them so that we have the from , to in more intuitive order
		if (uomFactor < 1) {
			String tempUOM = fromUOM;
			fromUOM = toUOM;
			toUOM = tempUOM;
			uomFactor = 1/uomFactor;
		}		

		UOM fromUOMObj = new UOM(fromUOM);
		UOM toUOMObj = new UOM(toUOM);

		fromUOMObj.setUomID(fromUOM);
		fromUOMObj.setPrev(null);
		fromUOMObj.setNext(toUOMObj);

		toUOMObj.setUomID(toUOM);
		toUOMObj.setPrev(fromUOMObj);			
		toUOMObj.setNext(null);
		toUOMObj.setFactor(uomFactor);
		uomMap.put(fromUOM, fromUOMObj);
		uomMap.put(toUOM, toUOMObj);	
	}
	
	/**
	 * Holds one row of the conversion query: the two unit codes and the rate, as read from its
	 * three columns.
	 */
	public static class UOMStruct
	{
		String _uomFrom;
		String _uomTo;
		double _conversionRate;
		
		public UOMStruct(){			
		}
		
		public UOMStruct(String from, String to, double rate){
			this._uomFrom = from;
			this._uomTo = to;
			this._conversionRate = rate;			
		}
		
		public String getUomFrom(){
			return _uomFrom;
		}
		
		public String getUomTo(){
			return _uomTo;
		}
		
		public double getConversionRate(){
			return _conversionRate;
		}
		
		/**
		 * Unit codes compare ignoring case. When either of this struct's codes is null, it equals
		 * only a struct whose two codes are both null.
		 */
		@Override
		public boolean equals(Object obj)
		{			
			if (null == obj)
				return false;
			if (!(obj instanceof UOMStruct))
				return false;			
			UOMStruct that = (UOMStruct)obj;
			if(null != this._uomFrom && null != this._uomTo)
			{
				return this._uomFrom.equalsIgnoreCase(that.getUomFrom())&&
				this._uomTo.equalsIgnoreCase(that.getUomTo());
			} 
			else
			{
				return (null == that.getUomFrom() && null == that.getUomTo());
			}
		} 

		@Override
		public int hashCode()
		{ 
			if(_uomFrom!=null&&_uomTo!=null){
				return _uomFrom.hashCode() + _uomTo.hashCode();
			}
			return 0;
		}		
	}

	/**
	 * Loads through initialize() with its own context, so the null context passed to getUOMMap is
	 * never used. Then prints each DIMENSION unit and its factor in map order.
	 */
	public static void main(String [ ] args){
		try{
			getInstance().initialize();
			Map uomMap = getInstance().getUOMMap("DIMENSION",  null);
			UOM uom; 
			for (Iterator it = uomMap.values().iterator();it.hasNext();){
				uom = (UOM)it.next();
				System.out.println("ID is: "  +uom.getUomID()+ " Factor is: "  +uom.getFactor());			
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
