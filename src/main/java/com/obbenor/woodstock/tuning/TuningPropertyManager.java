/*
 * Gives one shared access point to tuning properties for each node name, forwarding every call to
 * an ITuningProperty implementation that is loaded by reflection when the single instance is
 * built. If loading fails, the implementation stays null and each method does nothing, and the two
 * getters return null. The getters also print and absorb exceptions from the implementation, while
 * the backup, restore and save calls let them propagate.
 */
package com.obbenor.woodstock.tuning;

import com.obbenor.woodstock.tuning.interfaces.ITuningProperty;

import java.util.Properties;

/**
 * Singleton that loads the ITuningProperty implementation and delegates to it.
 */
public class TuningPropertyManager {
	private static TuningPropertyManager customPropertyManager = new TuningPropertyManager();
	private ITuningProperty tuningPropertyImpl;
	
	private TuningPropertyManager() {
		try{
			// Needs the class on the classpath with an accessible no-argument constructor; any
			// failure is caught and leaves tuningPropertyImpl null.
			tuningPropertyImpl = (ITuningProperty) Class.forName( "com.obbenor.woodstock.tuning.impl.TuningPropertyImpl" ).newInstance();
		}catch(Exception e) {
			// implementation not available; the methods then do nothing
		}
	}
	/**
	 * 
	 * @return the shared TuningPropertyManager instance
	 */
	public static TuningPropertyManager getInstance(){
        return customPropertyManager;
    }

	
	public Properties getTuningProperties( String nodeName ) {
		
	try{
			if( tuningPropertyImpl != null ){		
				return tuningPropertyImpl.getTuningProperties( nodeName ) ;
			}
		}catch(Exception e)	{
			e.printStackTrace();
			
		}		
		return null;					
	}
	
	
	
	public void createBackup( String nodeName ) {
		if( tuningPropertyImpl != null ){		
			tuningPropertyImpl.createBackup( nodeName ) ;
		}					
	}

	public void restorePreviousVersionOfProperties( String nodeName ) {
		if( tuningPropertyImpl != null ){		
			tuningPropertyImpl.restorePreviousVersionOfProperties( nodeName ) ;
		}					
	}
	
	public void saveTuningProperties( Properties properties, String nodeName ) {
		if( tuningPropertyImpl != null ){		
			tuningPropertyImpl.saveTuningProperties(  properties, nodeName ) ;
		}					
	}

	public Properties getPreviousTuningProperties(String nodeName) {		
		try{
			if( tuningPropertyImpl != null ){		
				return tuningPropertyImpl.getPreviousTuningProperties( nodeName ) ;
			}
		}catch(Exception e)	{
			e.printStackTrace();
			
		}		
		return null;	
	}

}
