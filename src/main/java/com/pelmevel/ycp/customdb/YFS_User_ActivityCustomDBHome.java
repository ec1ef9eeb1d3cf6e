package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class YFS_User_ActivityCustomDBHome {

    private static YFS_User_ActivityCustomDBHome _instance = null;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static YFS_User_ActivityCustomDBHome getInstance( ) {
        if( _instance==null ) _instance = new YFS_User_ActivityCustomDBHome( );
        return _instance;
    }

    private YFS_User_ActivityCustomDBHome( ) {
    }

    /**
     * Returns true when the user has a row with TASKS_AVAILABLE 'Y' or has no row at all; false
     * only when rows exist and none is 'Y'. The user comes from the UserId attribute of the root
     * element.
     */
    public boolean getTaskAvailability( YFSContext oEnv, YFCDocument inDoc)
    {
        YFCElement eRoot = inDoc.getDocumentElement();
        String userid = eRoot.getAttribute("UserId");

        //Search YFS_User_Activity.User_id = userid THEN true;
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder( );
        pltQryBuilder.appendString("USER_ID", "=", userid);
        pltQryBuilder.appendAND()
                .appendString("TASKS_AVAILABLE", "=", "Y");
        //Find a matching entry, looking only for available
        if(YFS_User_ActivityDBHome.getInstance().countWithWhere(oEnv, pltQryBuilder) > 0)
        {
            return true;
        }
                                  
        //No YFS_User_Activity record for userid at all THEN true;
        PLTQueryBuilder anyRecQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder( );;
        anyRecQryBuilder.appendString("USER_ID", "=", userid);
        // Just check if the record exists
        if(YFS_User_ActivityDBHome.getInstance().countWithWhere(oEnv, anyRecQryBuilder) == 0)
        {
             return true;
        }
        
        //ELSE false;
        return false;
    }
    
    
    /**
     * Targets rows of every user whose LOGINID is in YFS_USER with ORGANIZATION_KEY equal to
     * sOrganizationCode.
     */
    public void setTaskAvailabilityForOrganization(YFSContext oEnv, String sOrganizationCode, boolean available)
    {

        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder( );
        pltQryBuilder.append(" USER_ID IN ( SELECT LOGINID FROM YFS_USER WHERE ");
        pltQryBuilder.appendString("YFS_USER.ORGANIZATION_KEY", "=", sOrganizationCode);
        pltQryBuilder.appendCloseParenthesis();
       
        // When making tasks available, only rows still at 'N' are picked; when clearing, every row
        // of those users is picked.
        if(available)
        {
               pltQryBuilder.appendAND().appendString("TASKS_AVAILABLE", "=", "N");
        }
        setTaskAvailability(oEnv, pltQryBuilder, available);
       
    }

    
    /**
     * Set the task availability for a user
     * @param oEnv
     * @param userId
     * @param available
     */
    public  void setTaskAvailabilityForUser(YFSContext oEnv, String userId, boolean available)
    {
        // forms a where condition that filters the task availability based on the user id.          
          PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
          pltQryBuilder.appendString( "USER_ID" , "=", userId );
          
          // When clearing, no flag filter is added, so all of the user's rows are selected and
          // merged.
          if (available)
          {
                 // Filter where task availability is 'Not Available' (means value is 'N') and has to change it to 'Y'
                 pltQryBuilder.appendAND( ).appendString( "TASKS_AVAILABLE" , "=", "N"); 
          }
        
            setTaskAvailability(oEnv, pltQryBuilder, available);
    }
    
    /**
     * Set the task availability for a entries in the YFS_USER_ACTIVITY table for a condition.
     * @param oEnv
     * @param whereClause
     * @param available
     */
    public void setTaskAvailability(YFSContext oEnv, String whereClause, boolean available)
    {          
        // Integer.MAX_VALUE as the row limit means every matching row is read.
        List colUserActivities = YFS_User_ActivityDBHome.getInstance().listWithWhereUnCommited(oEnv,whereClause, Integer.MAX_VALUE );
        setTaskAvailability(oEnv,colUserActivities, available);
    }
    
    /** 
     * Set the task availability for entries in the  YFS_USER_ACTIVITY table 
     * given a PLTQueryBuilder. 
     * @param oEnv context object
     * @param pltQryBuilder query builder to get the task availability
     * @param available availability of the task list.
     */
    public void setTaskAvailability(YFSContext oEnv, PLTQueryBuilder pltQryBuilder, boolean available)
    {
        List colUserActivities = YFS_User_ActivityDBHome.getInstance().listWithWhereUnCommited(oEnv, pltQryBuilder, Integer.MAX_VALUE);
        setTaskAvailability(oEnv,colUserActivities, available);
    }


    /** 
     * Sets the task availability for the entries in a list.
     * Here the availability of the entries are changed
     * and transact uncommitted to database.
     * @param oEnv
     * @param colUserActivities
     * @param available
     */
    public void setTaskAvailability(YFSContext oEnv, List colUserActivities, boolean available) {
        
        
        /*
         * The list is sorted by user id and activity key so that the records
         * of each user are grouped together. Each record is re-selected for
         * update; records that were deleted or are locked by another thread
         * are skipped. For every user the last record is kept and updated,
         * all earlier records of the same user are deleted.
         */
         
        Collections.sort( colUserActivities, comparator );
          
        // Worked example: sorted rows A/k1, A/k2, B/k3 give deleteList [A/k1] and updateList
        // [A/k2, B/k3]. The sort above reorders the caller's list in place.
        YFS_User_Activity currentActivity; 
        YFS_User_Activity oUserActivity = null;
        
        List deleteList = new ArrayList( );
        List updateList = new ArrayList ();
        for (Iterator i = colUserActivities.iterator( ); i.hasNext( ); ) 
        {
            currentActivity = (YFS_User_Activity) i.next( ); 
            try {
                  // Re-reads the row for update; a YFCDBException is treated like a missing row,
                  // and the row is skipped.
                  currentActivity = YFS_User_ActivityDBHome.getInstance().selectWithPKForUpd(oEnv, currentActivity.getUser_Activity_Key( ));
            } catch( YFCDBException ex ) {
                currentActivity = null; 
            }
            
            if( YFCObject.isVoid( currentActivity )) {
                continue;
            }   
            
            //maintain track of the activity
            if( oUserActivity == null ){
                oUserActivity = currentActivity;
                continue;
            }
            
            // Same user: the held row has the lower key and is deleted. A new user means the held
            // row was its user's last and is kept.
            if( YFCObject.equals( oUserActivity.getUser_Id(), currentActivity.getUser_Id( ) ) ) {
              deleteList.add( oUserActivity );
              oUserActivity = currentActivity;
            } else {
              updateList.add(oUserActivity);
              oUserActivity = currentActivity;
            }
        }
        // The held row is the last user's last row and still needs its update; it is null when the
        // list was empty or every row was skipped.
        if(!updateList.contains(oUserActivity) && oUserActivity != null)
           updateList.add(oUserActivity);
        
        processList( oEnv, updateList, deleteList, available );
                 
    } 

    /**
     * Rows in updateList get the new flag; rows in deleteList are removed whatever the flag value.
     */
    private void processList( YFSContext oEnv, List updateList, List deleteList, boolean available ) {
        
        for(Iterator i = updateList.iterator();i.hasNext();) {
            YFS_User_Activity lockedObject = (YFS_User_Activity)i.next();
            if(!YFCObject.isVoid(lockedObject))
                setTaskAvailability(oEnv,lockedObject, available);
        }
        
        for(Iterator deleteIterator = deleteList.iterator(); deleteIterator.hasNext( );  ) {
            YFS_User_Activity oUserActivity = (YFS_User_Activity) deleteIterator.next( );
            YFS_User_ActivityDBHome.getInstance().delete( oEnv, oUserActivity );
        }
    }
    
    /**
     * Set the task availability of the entry in YFS_USER_ACTIVITY table
     * to given value
     * @param oEnv
     * @param userActivity
     * @param available
     */
    public void setTaskAvailability( YFSContext oEnv , YFS_User_Activity userActivity, boolean available)
    {
          // set the task availability flag. 
          userActivity.setTasks_Available( available ? "Y" : "N" );
          
          // update the entry in YFS_USER_ACTIVITY table.
          userActivity.update( );
    }

    /**
     * Orders by user id, then activity key, so each user's rows sit together and the last of each
     * group has the greatest key. Both ids must be non-null or compareTo throws
     * NullPointerException.
     */
    private static Comparator comparator = new Comparator( ) {
        public int compare( Object o1, Object o2 ) {
            // The casts make this call resolve to the typed overload below rather than back to
            // itself.
            return compare( (YFS_User_Activity) o1, (YFS_User_Activity) o2 );
        }

        public int compare( YFS_User_Activity o1, YFS_User_Activity o2 ) {
            int value = 0;
            
            if(value == 0)
                value = o1.getUser_Id().compareTo(o2.getUser_Id());
            
            if(value == 0)
                value = o1.getUser_Activity_Key().compareTo((o2.getUser_Activity_Key()));
            
            return value;
        }
    };
}
