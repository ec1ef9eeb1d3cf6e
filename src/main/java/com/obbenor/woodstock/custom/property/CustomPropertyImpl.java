/*
 * Reads custom properties from database tables through connections taken from ConnectionService
 * and handed back with freeConnection. getProperties groups values into one Properties per
 * property file prefix, and a value stored for this node overrides the default.
 * isPropertyFileExistInDB only counts matching files. Both methods absorb failures, so callers get
 * null, a partial map or false instead of an exception.
 */
package com.obbenor.woodstock.custom.property;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.interfaces.ICustomProperty;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.jdbc.JDBCConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CustomPropertyImpl implements ICustomProperty
{	
	/**
	 * Returns null if the dbPool setting is absent or equals "mysqlPool", if no connection is
	 * obtained, or if a failure happens before the map is created. A null categoryName or
	 * propertyKey matches every prefix or key.
	 */
	public Map<String, Properties> getProperties(String categoryName, String propertyKey)
	{
	
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Map<String, Properties> allProprties = null;
		Connection con = null;
		try
		{
			if(Manager.getProperty("dbPool")!=null && !"mysqlPool".equals(Manager.getProperty("dbPool"))){
				
				con = ConnectionService.getInstance().getConnection();
		
				if(con != null)
				{	
					System.out.println("Connected");
					// The left join keeps each property even when it has no node row, and the CASE
					// then falls back to the default value. COALESCE(?, column) turns a null
					// parameter into a match-all condition.
					String sql = "SELECT CPS.PROPERTY_FILE_PREFIX, "
							+ "CP.PROPERTY_KEY PROPERTY_KEY, "
							+ "(CASE WHEN NV.PROPERTY_ID IS NULL THEN CP.PROPERTY_VALUE ELSE NV.PROPERTY_VALUE END) PROPERTY_VALUE "
							+ "FROM CUSTOM_PROPERTY_FILE CPS, "
							+ "(CUSTOM_PROPERTY CP LEFT OUTER JOIN CUSTOM_PROPERTY_NODE_VALUE NV ON CP.PROPERTY_ID=NV.PROPERTY_ID AND NODE_NAME=?) "
							+ "WHERE CPS.PROPERTY_FILE_ID=CP.PROPERTY_FILE_ID "
							+ "AND CPS.PROPERTY_FILE_PREFIX=COALESCE(?,CPS.PROPERTY_FILE_PREFIX) "
							+ "AND CP.PROPERTY_KEY=COALESCE(?,PROPERTY_KEY)";
					
					pstmt = con.prepareStatement( sql );
					// If the node name is null, the join matches no node rows and every value is
					// the default.
					pstmt.setString(1, Manager.getProperty("si_config", "NODE_NAME"));
					pstmt.setString(2, categoryName);
					pstmt.setString(3, propertyKey);
					rs = pstmt.executeQuery();			
					if(rs != null)
					   {
						    allProprties = new HashMap<String, Properties>();
						    
							while(rs.next())
							{	
								if(!allProprties.containsKey(( rs.getString("PROPERTY_FILE_PREFIX") )))
								{
									allProprties.put(rs.getString("PROPERTY_FILE_PREFIX"), new Properties());
								}
							    String propKey = rs.getString("PROPERTY_KEY");
							    String propValue = rs.getString("PROPERTY_VALUE");
							    // A node value of " 45 " is stored as "45", and a null value is
							    // stored as "".
							    if(propValue != null)
							    {
							    	propValue = propValue.trim();
							    }
							    if(propValue == null || propValue.isEmpty())
							    {
							    	propValue="";
							    }						    
							    allProprties.get(rs.getString("PROPERTY_FILE_PREFIX")).put(propKey, propValue);
							}					
					   }				
				}	
			}
		}catch(JDBCConnectionException e){
			// ignored, the properties read so far are returned
		}catch (SQLException e) 
		{	
			// ignored, the properties read so far are returned
		}catch (Exception e) 
		{	
			// ignored, the properties read so far are returned
		}finally {    
            // Cleanup runs only when a connection exists, and if a close throws, freeConnection is
            // skipped.
            if (con != null) {
                try {
					if (pstmt != null) pstmt.close();
					if (rs != null) rs.close();
					ConnectionService.getInstance().freeConnection(con);
				} catch (SQLException ce) {
					ce.printStackTrace();
					System.out.println("Error on close db connection.");
				  }
            	}  
            }
		return allProprties;	
	}
	
	
		/**
		 * Returns true when at least one CUSTOM_PROPERTY_FILE row has exactly this prefix. Unlike
		 * getProperties, it ignores the dbPool setting. Any exception is printed and yields false.
		 */
		public boolean isPropertyFileExistInDB(String categoryName){
			boolean isExistCustomPropInDB = false;
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			Connection con = null;
			try
			{
				con = ConnectionService.getInstance().getConnection();
				if(con != null)
				{		
					String sql = "SELECT COUNT(*) FROM CUSTOM_PROPERTY_FILE where PROPERTY_FILE_PREFIX = ? ";
					pstmt = con.prepareStatement( sql );
					pstmt.setString(1, categoryName);	
					rs = pstmt.executeQuery();			
					while(rs.next())
					{	
					    int countRows = rs.getInt(1);	
					    if( countRows > 0 )	{				    	
					    	isExistCustomPropInDB = true;
					    	break;
					    }
					}
				}	
			}catch (Exception e) 
			{	
				e.printStackTrace();
			}finally {    
	            if (con != null) {
	                try {
						if (pstmt != null) pstmt.close();
						if (rs != null) rs.close();
						ConnectionService.getInstance().freeConnection(con);
					} catch (SQLException ce) {
						ce.printStackTrace();		
						System.out.println("Error in isPropertyFileExistInDB on close db connection.");
					  }	            	
	            	}  
	            }		
			return isExistCustomPropInDB;	
		}
		
		
}
