/*
 * Wraps a pooled object with timing data so a pool can decide when to retire it. The constructor
 * stamps the creation time and the last-use time. isExpired compares the object's age against its
 * lifespan, and isIdle compares the time since the last itemUsed call against the idle timeout.
 * When the item is a JDBC Connection, the constructor also asks the database for the session id
 * and stores it as the process id. It leaves that id at zero if the lookup fails or the product is
 * not recognized.
 */
package com.obbenor.woodstock.util.frame.pool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PoolItemMetaData
{
        
	
    //  default values
    private Object        _item =     null;
    private long          _lifespan =     0;      // 0 = no expiration 
    /**
     * isIdle turns idle checks off for zero or any negative value, not only -1.
     */
    private long          _idleTimeout = 86400000;  // 1 day.  (-1 = no idle connection timeout)
    private long          _createdTime =   0;      
    private long          _lastUsed    =   0;      
    private int           _processId   =   0;

    
    
    /*********************************************************************
     * Constructor
     **********************************************************************/
    public PoolItemMetaData(
                               Object item   ,
                               long   lifespan    ,
                               long   idleTimeout
                          )
    {
        _item        = item;
        _lifespan    = lifespan;
        _idleTimeout = idleTimeout;
        _createdTime = System.currentTimeMillis();
        // Starting last use at creation means an item that is never used still counts as idle from
        // the moment it was wrapped.
        _lastUsed    = _createdTime;

        // this is a best effort, should not fail this call.
        if (item instanceof Connection)
            loadProcessId();
    }




    /*********************************************************************
     * public boolean isExpired()
     * 
     **********************************************************************/
    public boolean isExpired() 
    {
        boolean expired = false;
        
        if ( _lifespan > 0 )
        {
            // Example: an item created at 1000 with a lifespan of 500 is expired from time 1500
            // on, inclusive.
            expired = System.currentTimeMillis() >= _createdTime + _lifespan;
        }

        return expired;
    }


    /*********************************************************************
     * public boolean isIdle()
     * 
     **********************************************************************/
    public boolean isIdle() 
    {
        boolean idle = false;

        if ( _idleTimeout > 0 )
        {
            // Measured from the last itemUsed call, or from creation if none; with the default, an
            // item becomes idle after 86400000 ms without use.
            idle = System.currentTimeMillis() >= _lastUsed + _idleTimeout;
        }

        return idle;
    }


    /*********************************************************************
     * public void itemUsed()
     * 
     **********************************************************************/
    public void itemUsed() 
    {
        _lastUsed = System.currentTimeMillis();
    }



    
    // -- Getter and Setter Methods -----------

    public Object getItem()  
    {
        return _item;
    }

    public void setItem(Object o)
    {
        _item = o;
    }   

    public int getProcessId()  
    {
        return _processId;
    }

    public void setProcessId(int i)  
    {
        _processId = i;
    }   

    public long getLifespan()  
    {
        return _lifespan;
    }

    public void setLifespan(long l)  
    {
        _lifespan = l;
    }   
 
    public long getIdleTimeout()  
    {
        return _idleTimeout;
    }

    public void setIdleTimeout(long l)  
    {
        _idleTimeout = l;
    }   



    private void loadProcessId() 
    {
        PreparedStatement _stmt = null;
        ResultSet         _rs   = null;
        String            _sql  = null;
        String            type  = null;

        try {
            // Any failure leaves type null, which skips the lookup, so the constructor never
            // throws from here.
            type = ((Connection) _item).getMetaData().getDatabaseProductName();
        }
        catch (Exception j) {
        }

        if ( type != null ) 
        {
             // Only these two product names are matched, ignoring case; any other leaves _sql null
             // and the process id at zero.
             if (type.equalsIgnoreCase("Microsoft SQL Server"))
                 _sql = "select @@SPID";
     
             if (type.equalsIgnoreCase("MySQL"))
                 _sql = "select connection_id()";

             try {
         
                 if ( _sql != null ) 
                 {
                      _stmt = ((Connection) _item).prepareStatement(_sql);
                      _rs   = _stmt.executeQuery();
                      _rs.next();
        
                      // The id is read from the first column of the first row.
                      _processId = _rs.getInt(1);
    
                      _rs.close();
                      _stmt.close();
                 }
             }
             catch (Exception e) 
             {
             }
             finally
             {
                 try {
                     // Closing here releases the statement and result set even when the query
                     // throws, and any close error is ignored.
                     if (_rs   != null) _rs.close();
                     if (_stmt != null) _stmt.close();
                 } catch (Exception s) {}
             }
        }
    }


}
