package com.pelmevel.ycp.hm.ui.screens.util;

import com.pelmevel.ycp.hm.ui.screens.dao.YHMGraphableData;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ListIterator;
import java.util.Map;

/**
 * The interface 'YCPMonitorable' specifies behavior for objects wishing to implement 
 * monitoring capabilities within a YML Health Monitor.  This entails the ability for 
 * the object to both be of interest to the view and to present useful information.  
 * For example, such an object might display an icon and a percent complete.
 * 
 */
public interface YHMMonitorable {
	
	/**
	 * This method returns the graphable data item of a specified stat.
	 * @param statName The name of the stat whose graphable data is desired.
	 * @return The graphable data for the desired stat
	 */
	YHMGraphableData getGraphableData(String statName);
	/**
	 * This method returns a reference to a Map which maintains a set of graphable data which should make sense for this particular 
	 * YHMMonitorable.  The Map will contain stats and where applicable, their corresponding graphable object.
	 * 
	 * @return Reference to the Map containing a mapping of stat names to graphable data items 
	 */
	Map getAllGraphableData();
	/**
	 * This method will add a specific graphable data to this YHMMonitorable
	 * @param graphable The graphbel data which to add
	 */
	void addGraphableData(YHMGraphableData graphable);
	
	/**
	 * This method will set the name of the icon which is associated with a particular state.
	 * 
	 * @param state The state with which the icon is associated
	 * @param iconName The name of the desired icon
	 */
	void setIconName(String state, String iconName);
	
	/**
	 * This method will set the name of the small icon which is associated with a particular state.
	 * @param state The state with which the icon is associated
	 * @param iconName The name of the desired small icon
	 */
	void setSmallIconName(String state, String iconName);
	
	/**
	 * This method will return the name of the icon which is associated with a particular state.
	 * 
	 * @param state The state whose icon name is desired
	 * @return The name of the icon
	 */
	String getIconName(String state);
	
	/**
	 * This method will return the name of the small icon which is associated with a particular
	 * state.
	 * 
	 * @param state The state whose small icon name is desired.
	 * @return The name of the small icon
	 */
	String getSmallIconName(String state);
	
	/**
	 * This method can be used to determine the state of the monitorable entity.
	 * 
	 * @return The current state of the entity
	 */
	String getState();
	
	/**
	 * This method can be used to set the state of the monitorable entity.
	 * 
	 * @param state The new state
	 */
	void setState(String state);
	
	/**
	 * This method can be used to get the name of the YHMMonitorable.  
	 * This name will be used as a logical group name if hasMonitorableChildren() 
	 * returns true.
	 * 
	 * @return The current name of the YHMMonitorable.
	 */
	String getName();
	
	/**
	 * This method can be used to set the name of the YHMMonitorable.
	 * This name will be used as a logical group name if hasMonitorableChildren() 
	 * returns true.
	 * 
	 * @param name The new name for this YHMMonitorable
	 */
	void setName(String name);
	
	/**
	 * This method can be used to get the id or unique identifier of the YHMMonitorable.
	 * 
	 * @return The current id of this YHMMonitorable
	 */
	String getId();
	
	/**
	 * This method can be used to set the id or unique identifier of the YHMMonitorable.
	 * 
	 * @param id The new ID of this YHMMonitorable
	 */
	void setId(String id);
	
	/**
	 * This method can be used to determine the percentation completion of the 
	 * YHMMonitorable.  This range is valid in the inclusive interval of 0 through 100.
	 * Values outside of this range will be discarded and/or limited to the nearest 
	 * in range result.
	 * 
	 * @return The percent complete of the YHMMonitorable. 
	 */
	int getPercentage();
	
	/**
	 * This method can be used to set the percent complete of the YHMMonitorable.
	 * This range is valid in the inclusive interval of 0 through 100.
	 * Values outside of this range will be discarded and/or limited to the nearest 
	 * in range result.
	 * 
	 * @param pct The percentage completed of the YHMMonitorabe. 
	 */
	void setPercentage(int pct);
	
	/**
	 * This method will return the count of active agents associated with this YHMMonitorable.
	 * 
	 * @return Returns the agentCount.
	 */
	int getActiveCount();
	
	/**
	 * This method will set the count of active agents associated with this YHMMonitorable.
	 * 
	 * @param activeCount The activeCount to set.
	 */
	void setActiveCount(int activeCount);
	
	/**
	 * This method will return the total count of agents associated with this YHMMonitorable.
	 * 
	 * @return Returns the totalCount.
	 */
	int getTotalCount();
	
	/**
	 * This method will set the total count of agents associated with this 
	 * YHMMonitorable.
	 * 
	 * @param totalCount The totalCount to set.
	 */
	void setTotalCount(int totalCount);
	
	/**
	 * This method may be used to add listeners that care about YCPMonitorable events to the YHMMonitorable.
	 * 
	 * @param l The listener object.  It must implement the YCPMonitorableListener interface.
	 */
	void addMonitorableListener(YHMMonitorableListener l);
	
	/**
	 * This method may be used to remove listeners that care about the YCPMonitorable's events.
	 * 
	 * @param l The listener object.  It must implement the YCPMonitorableListener interface.
	 */
	void removeMonitorableListener(YHMMonitorableListener l);
	
	/**
	 * This method may be used to add YHMStateChangeListener objects to the YHMMonitorable 
	 * which will be notified of state changes.
	 * 
	 * @param l The listener.  It must implement the YCPMonitorableStateChangeListener interface.
	 */
	void addStateChangeListener(YHMStateChangeListener l);
	
	/**
	 * This method may be used to remove YHMStateChangeListener objects from the YCPMonitorable.
	 * 
	 * @param l The listener.  It must implement the YCPMonitorableStateChangeListener interface.
	 */
	void removeStateChangeListener(YHMStateChangeListener l);
	
	/**
	 * This method can be used to determine whether or not the YHMMonitorable is 
	 * currently set to be garbage collected.
	 * 
	 *@return flag Flag which states whether this object should be deleted
	 *
	 */
	boolean getFlaggedForDeletion();
	
	/**
	 * This method can be used by an external entity to manually change the 
	 * delete flag.  It is at the caller's own risk.
	 * 
	 * @param flag Flag which defines whether or not this object should be deleted
	 */
	void setFlaggedForDeletion(boolean flag);
	
	/**
	 * This method can be used by a view class to determine if it should 
	 * attempt to collect more child monitorables.  This essentially 
	 * means the YHMMonitorable could be aware of other YHMMonitorable 
	 * which refer to it or which are considered to be within the 
	 * logical 'group'.
	 * 
	 * @return true if the YHMMonitorable has other YHMMonitorables associated 
	 * with it.  False otherwise.
	 */
	boolean hasMonitorableChildren();
	
	/**
	 * This method can be used by view classes to retrieve references to 
	 * YHMMonitorables which are defined within this YHMMonitorable's 
	 * 'group'.  This essentially means the YHMMonitorable could be aware 
	 * of other YHMMonitorables which refe to it or which are considered 
	 * to be within the logical 'group'.  This method must adhere 
	 * specifically to the definition of a 'Map' -- not a 'HashMap'.
	 * 
	 * Each mapping should be of the format:
	 * 	[Child Identifier ->  YCPMonitorable Object]
	 * 
	 * @return Reference to a Map object containing mappings between YHMMonitorable 
	 * names and the YHMMonitorable objects.
	 */
	Map getMonitorableChildren();
	
	/**
	 * This method will return an ordered list of ChildMonitorable objects.  The 
	 * ordering will be alphabetical.  The ordering itself will place any 
	 * entities which do not wish to be displayed in a table at the bottom.
	 * 
	 * @return A sorted list of the monitorable children
	 */
	ListIterator getSortedMonitorableChildrenList();
	
	/**
	 * This method may be used by a view to assign a new child YHMMonitorable to 
	 * the 'group' of 'this' YHMMonitorable.  This essentially means the filling 
	 * YHMMonitorable could be aware of other YHMMonitorables which refer 
	 * to it or which are considered to be within the logical 'group'.
	 * 
	 * @param m The child YHMMonitorable.
	 */
	void addMonitorableChild(YHMMonitorable m);
	
	/**
	 * This method can be used to look up a monitorable child by its name
	 * 
	 * @param monitorableName The name of the monitorable child
	 * @return A reference to the monitorable child
	 */
	YHMMonitorable getMonitorableChild(String monitorableName);
	
	/** 
	 * This method will generate an update to the entity based on primary data provided 
	 * by the user.  Depending on what the implementing class chooses to do, this 
	 * method will generate a StateChangeEvent which will cause a repaint.
	 * 
	 * @param updates A xml document containing the updates that should be applied
	 */
	void updatePrimaryInformation(YFCElement updates);
	
	/** 
	 * This method will generate an update to the entity based on new data 
	 * provided by auxilliary (data providing) services.  
	 * 
	 * @param updates A xml document containing the updates that should be applied
	 */
	void updateMonitorableInformation(YFCElement updates);
	
	/**
	 * This method will return auxilliary information provided by the YHMMonitorable.
	 * 
	 * @return The auxilliary information provided by the YHMMonitorable entity
	 */
	String getAuxilliaryInfo();
	
	/**
	 * This method will set any auxilliary information about the YHMMonitorable which needs to 
	 * be captured.
	 * 
	 * @param auxInfo The auxilliary information that the YHMMonitorable entity should store
	 */
	void setAuxilliaryInfo(String auxInfo);
	
	/**
	 * This method returns the string representation of the YHMMonitorable.  This does not have 
	 * to mirror the name.
	 * 
	 * @return The string valued representation of the YHMMonitorable object
	 */
	public String toString();
	
	/**
	 * This method should be used to set the 'DefaultStatType' of this YHMMonitorable.
	 * Obviously this method will only be fruitful for YCPMonitorables who have a 
	 * list of associated YHMStatGraphables (YHMServerRegions, etc.)
	 * 
	 * @param defStatType The default stat type
	 */
	public void setDefaultStatType(String defStatType);
	
	
	/**
	 * This method will check for and return the first monitorable stat if there is 
	 * no 'defaultStatType' set via setDefaultStatType(String)
	 * 
	 * @return Either defaultStatType or the first stat of the type, 
	 * otherwise null
	 */
	public String getDefaultStatType();
	
	/**
	 * This method can be used to determine whether graphable stats of a given type exist.
	 * 
	 * @param statType The stat type
	 * @return True if the YHMMonitorable has graphable stats of the given type. False otherwise.
	 */
	public boolean hasGraphableStats(String statType);
}
