package com.obbenor.woodstock.tuning.impl;

import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.tuning.interfaces.ITuningProperty;
import com.obbenor.woodstock.util.UIDWrapper;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads and writes per-node tuning properties in TUNING_PROPERTIES, with a single-level backup
 * kept in TUNING_PREV_PROPERTIES. Every method takes and frees its own pooled connection, and
 * every method logs failures rather than throwing them.
 */
public class TuningPropertyImpl implements ITuningProperty {

	/**	This method would return the tuning properties stored in the db for the given node.
	 *	@param	nodeName	name of the host
	 *	@return Properties	tuning properties of the node; null values are returned as empty strings.
	 */	
	@Override
	public Properties getTuningProperties(String nodeName) {
			
		Properties prop = new Properties();
		ResultSet 			rs 		= null;
		PreparedStatement 	pstmt 	= null;
		Connection 			conn 	= null;				
		try {
			conn = ConnectionService.getInstance().getConnection();
			String sql = "SELECT * FROM TUNING_PROPERTIES WHERE NODE_NAME = ? ";	
			if(LogService.isDebug()){
				LogService.logDebug("TuningPropertyImpl:getTuningProperties() : query formed is "+sql+" and node_name = "+nodeName);		
			}
			pstmt = conn.prepareStatement(sql);
			// Trimming before binding means " node1 " and "node1" address the same rows. Every
			// method here trims the same way, so reads, writes and deletes line up.
			if(nodeName!=null)
				nodeName = nodeName.trim();
			pstmt.setString(1,nodeName);
			rs = pstmt.executeQuery();
			while(rs.next()){							
				String key = rs.getString("PROPERTY_KEY");
				String value = rs.getString("PROPERTY_VALUE");							
				if(key!=null)
					key = key.trim();
				if(value!=null)
					value = value.trim();
				// Properties is a Hashtable and throws NullPointerException on a null value, so a
				// null column becomes "". When two rows share a key after trimming, the row read
				// later wins.
				if(value==null)
					value = "";				
				prop.put(key,value);				
			}	
			
			if(LogService.isDebug()){
				logPropertiesObject("getTuningProperties()",prop);
			}
		} catch (Exception e) {
			// On failure the caller still gets a non-null Properties, holding whatever rows were
			// read before the error.
			e.printStackTrace();
			LogService.logException("Exception in TuningPropertyImpl : getTuningProperties()",e);
		}finally{			
			// Each close sits in its own try, so one failing close does not stop the rest or keep
			// the connection from returning to the pool. The result set closes before its
			// statement.
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getTuningProperties() : for rs.close()", e);
			}
			try {
				if(pstmt!=null)
					pstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getTuningProperties() : for pstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
        return prop;
	}

	/**	This method would utilise the host information and store the properties information for that host
	 *	taking values from the backed up properties.
	 *  
	 *	@param	nodeName	name of the host.
	 */	
	@Override
	public void restorePreviousVersionOfProperties(String nodeName) {
		PreparedStatement selectPstmt 	= null;
		PreparedStatement insertPstmt 	= null;		
		Connection 		conn 			= null;		
		ResultSet 		rs 				= null;
		try{									
			
			// delete records by the nodename from the table first																	
			
			// create db connection
			conn = ConnectionService.getInstance().getConnection();
			// With auto-commit off, the delete and the whole batch of inserts commit or roll back
			// together, since the delete runs on this same connection.
			conn.setAutoCommit(false);			
			deleteNodeRecords(conn,"TUNING_PROPERTIES",nodeName);
			
			String selectSql = "SELECT * FROM TUNING_PREV_PROPERTIES WHERE NODE_NAME = ? ";
			String insertSql = "INSERT INTO TUNING_PROPERTIES (PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, NODE_NAME,FILE_NAME ) VALUES (?,?,?,?,?) ";
			insertPstmt = conn.prepareStatement(insertSql);
			
			selectPstmt = conn.prepareStatement(selectSql);
			if(nodeName!=null)
				nodeName = nodeName.trim();
			selectPstmt.setString(1,nodeName);									
			rs = selectPstmt.executeQuery();				
			
			while(rs.next()){								
				// A new PROPERTY_ID is drawn for each copied row, so restored rows never reuse the
				// ids held in TUNING_PREV_PROPERTIES. Only key, value and FILE_NAME carry over,
				// and NODE_NAME is the trimmed argument.
				insertPstmt.setString(1,nextPropertyId());
				insertPstmt.setString(2,rs.getString("PROPERTY_KEY"));
				insertPstmt.setString(3,rs.getString("PROPERTY_VALUE"));
				insertPstmt.setString(4,nodeName);
				insertPstmt.setString(5,rs.getString("FILE_NAME"));				
				insertPstmt.addBatch();		
			}			
			// If the backup table holds no rows for the node, the batch is empty and the node ends
			// with no current properties.
			insertPstmt.executeBatch();			
			conn.commit();											
		}
		catch(Exception e){
			// Rollback reaches only the uncommitted inserts made on this connection.
			try{
				if(conn!=null)
					conn.rollback();				
			}
			catch(SQLException sqe){
				System.out.println("\nSqlException while rolling back the changes"+sqe);
			}			
			e.printStackTrace();
			LogService.logException("Exception in TuningPropertyImpl : restorePreviousVersionOfProperties()",e);
		}finally{			
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : restorePreviousVersionOfProperties() : for rs.close()", e);
			}			
			try {
				if(selectPstmt!=null)
					selectPstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : restorePreviousVersionOfProperties() : for selectPstmt.close()", e);
			}			
			try {
				if(insertPstmt!=null)
					insertPstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : restorePreviousVersionOfProperties() : for insertPstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
	}

	/**	This method would create a backup of the existing properties stored in the table for this node.
	 * 
	 *	@param	nodeName	name of the host
	 */
	@Override
	public void createBackup(String nodeName){
		PreparedStatement insertPstmt 	= null;		
		PreparedStatement selectPstmt 	= null;
		ResultSet 		rs 				= null;
		Connection 		conn 			= null;
		try{									
			
			// first delete all the records that have same nodename from 'TUNING_PREV_PROPERTIES' table
			
			conn = ConnectionService.getInstance().getConnection();			
			// As in restore, the delete and the inserts form one transaction on this connection.
			conn.setAutoCommit(false);			
			deleteNodeRecords(conn,"TUNING_PREV_PROPERTIES",nodeName);
			
			// query to get all the properties in 'TUNING_PROPERTIES' for the nodename
			String selectSql = "SELECT * FROM TUNING_PROPERTIES WHERE NODE_NAME = ? ";			
			// query to insert into the properties into 'TUNING_PREV_PROPERTIES'
			String insertSql = "INSERT INTO TUNING_PREV_PROPERTIES (PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, NODE_NAME,FILE_NAME ) VALUES (?,?,?,?,?) ";
			insertPstmt = conn.prepareStatement(insertSql);
			
			selectPstmt = conn.prepareStatement(selectSql);
			if(nodeName!=null)
				nodeName = nodeName.trim();
			selectPstmt.setString(1,nodeName);									
			rs = selectPstmt.executeQuery();				
			
			while(rs.next()){								
				// Backed-up rows also get fresh ids. Only key, value and FILE_NAME are copied from
				// the current table.
				insertPstmt.setString(1,nextPropertyId());
				insertPstmt.setString(2,rs.getString("PROPERTY_KEY"));
				insertPstmt.setString(3,rs.getString("PROPERTY_VALUE"));
				insertPstmt.setString(4,nodeName);
				insertPstmt.setString(5,rs.getString("FILE_NAME"));				
				insertPstmt.addBatch();									
			}			
			insertPstmt.executeBatch();			
			conn.commit();						
			LogService.log("TuningPropertyImpl : createBackup() : completed successfully");			
		}catch(Exception e){		
			try{
				if(conn!=null)
					conn.rollback();				
			}
			catch(SQLException sqe){
				System.out.println("\nSqlException while rolling back the changes"+sqe);
			}			
			e.printStackTrace();
			LogService.logException("Exception in TuningPropertyImpl : createBackup()",e);
		}finally{			
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : createBackup() : for rs.close()", e);
			}			
			try {
				if(selectPstmt!=null)
					selectPstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : createBackup() : for selectPstmt.close()", e);
			}			
			try {
				if(insertPstmt!=null)
					insertPstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : createBackup() : for insertPstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
	}

	/**
	 * This method would return a unique property Id for each property.
	 * It uses the db to create a unique key
	 */
	public Integer getPropertyId() {		
		Connection 	conn 			= null;
		PreparedStatement psmt_insert		= null;
		PreparedStatement psmt_select		= null;
		ResultSet rs					= null;
		String insertquery 				= "INSERT INTO TUNING_PROP_GUID (NEXT_TUN_GUID) VALUES(?)";
		Integer tuningPropertyId 		= null;						
		try{
			// Each id costs one insert and one select. The random UID tags the inserted row, so
			// the select reads back exactly that row's NEXT_TUN_ID even while other callers insert
			// at the same time.
			String propGuid = new UIDWrapper().toString();
			conn = ConnectionService.getInstance().getConnection();							
			psmt_insert = conn.prepareStatement(insertquery);							
			psmt_insert.setString(1,propGuid);							
			psmt_insert.executeUpdate();
								
			psmt_select = conn.prepareStatement("SELECT NEXT_TUN_ID FROM TUNING_PROP_GUID WHERE NEXT_TUN_GUID = ? ");
			psmt_select.setString(1,propGuid);
			rs = psmt_select.executeQuery();							
			// If no row matches, or if any step throws, the method returns null instead of an id.
			if(rs.next()) {								
				tuningPropertyId=rs.getInt(1);								
			}
			LogService.log("TuningPropertyImpl : getPropertyId() : TUNING PROPERTY ID : "+tuningPropertyId);
			
		}catch(Exception exp)
		{
			LogService.logException("Exception in TuningPropertyImpl : getPropertyId()",exp);
			exp.printStackTrace();
		}finally{			
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getPropertyId() : for rs.close()", e);
			}			
			try {
				if(psmt_insert!=null)
					psmt_insert.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getPropertyId() : for psmt_insert.close()", e);
			}
			try {
				if(psmt_select!=null)
					psmt_select.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getPropertyId() : for psmt_select.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}					
		return tuningPropertyId;
	}

	private String nextPropertyId() throws SQLException {
		Integer id = getPropertyId();
		if(id==null)
			throw new SQLException("No tuning property id could be generated");
		return String.valueOf(id);
	}

	private void deleteNodeRecords(Connection conn,String tableName,String nodeName) throws SQLException {
		PreparedStatement delPstmt = conn.prepareStatement("DELETE FROM "+tableName+" WHERE NODE_NAME = ? ");
		try {
			delPstmt.setString(1,nodeName!=null ? nodeName.trim() : null);
			delPstmt.executeUpdate();
		} finally {
			delPstmt.close();
		}
	}

	
	/**	This is a helper method that would delete all the records from the 'tableName' with 'nodeName' as nodename.	 
	 * 
	 *  	@param	tableName	name of the table from where record has to be deleted.
	 *	@param	nodeName	name of the node for which record has to be deleted.
	 */		
	public void deletePrevRecords(String tableName,String nodeName) {
		PreparedStatement delPstmt 	= null;		
		Connection 		conn 		= null;
		try{
			conn = ConnectionService.getInstance().getConnection();
			// Only the node name is bound as a parameter. The table name is spliced into the SQL
			// text, so callers pass one of the fixed table names used in this class.
			StringBuffer delSql = new StringBuffer("DELETE FROM ").append(tableName)
			.append(" WHERE NODE_NAME = ? ");
			
			if(LogService.isDebug()){
				LogService.log("\nTuningPropertyImpl : deletePrevRecords() : query generated "+delSql+" for node name = "+nodeName);				
			}	
			delPstmt = conn.prepareStatement(delSql.toString());
			if(nodeName!=null)
				nodeName = nodeName.trim();
			delPstmt.setString(1,nodeName);								
			int delRows = delPstmt.executeUpdate();						
			LogService.log("\nTuningPropertyImpl : deletePrevRecords() : deleted "+delRows+" records from "+tableName+" for "+nodeName);
		}catch(Exception e){
			LogService.logException("Exception in TuningPropertyImpl : deletePrevRecords()",e);
		}finally{
			try {
				if(delPstmt!=null)
					delPstmt.close();	
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : deletePrevRecords() : for delPstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
	}

	/**	This method would save the tuning properties for a particular node.
	 * 
	 *	@param	tuningProperties	properties object containing tuning properties.
	 *	@param	nodeName		name of the node for which values are to be saved.
	 */	
	@Override
	public void saveTuningProperties(Properties tuningProperties,String nodeName) {
											
		PreparedStatement insertPstmt 	= null;		
		Connection 		conn 			= null;
		try{
			// delete the previous records for this nodename from TUNING_PROPERTIES table												
			conn = ConnectionService.getInstance().getConnection();			
			conn.setAutoCommit(false);							
			deleteNodeRecords(conn,"TUNING_PROPERTIES",nodeName);
			String insertSql = "INSERT INTO TUNING_PROPERTIES (PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, NODE_NAME, FILE_NAME) VALUES (?,?,?,?,?) ";
			insertPstmt = conn.prepareStatement(insertSql);
			if(nodeName!=null)
				nodeName = nodeName.trim();
			
			// An empty Properties gives an empty batch, which leaves the node with no rows after
			// the delete above.
			Enumeration pEnum = tuningProperties.keys();
			
			while(pEnum.hasMoreElements()){
				// Keys must be Strings. A non-String key throws ClassCastException, which lands in
				// the catch and rolls back the batch.
				String key = (String)pEnum.nextElement();
				insertPstmt.setString(1,nextPropertyId());
				insertPstmt.setString(2,key);
				insertPstmt.setString(3,tuningProperties.getProperty(key));
				insertPstmt.setString(4,nodeName);
				// FILE_NAME routes each key. A key beginning with "jdbcService" is stored under
				// "system_overrides", and every other key is stored under "tuning". Backup and
				// restore copy FILE_NAME unchanged, so this split survives a round trip.
				if(key.startsWith("jdbcService")) {
					insertPstmt.setString(5,"system_overrides");					
				}
				else 
				{
					insertPstmt.setString(5,"tuning");					
				}
				insertPstmt.addBatch();
			}
			insertPstmt.executeBatch();			
			conn.commit();
			LogService.log("\nTuningPropertyImpl : saveTuningProperties() : added new records into TUNING_PROPERTIES for "+nodeName);
		}catch(Exception e){												
			try{
				if(conn!=null)
					conn.rollback();				
			}
			catch(SQLException sqe){
				LogService.logException("Exception in TuningPropertyImpl : saveTuningProperties()", sqe);				
				sqe.printStackTrace();
			}
			LogService.logException("Exception in TuningPropertyImpl : saveTuningProperties()",e);
			e.printStackTrace();
		}finally{			
			try {
				if(insertPstmt!=null)
					insertPstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : saveTuningProperties() : for insertPstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
	}

	/** This method would return the tuning properties stored in the previous properties table for the given node.
	 * @param nodeName	name of the host
	 * @return Properties 	backed up tuning properties of the node.
	 */
	@Override
	public Properties getPreviousTuningProperties(String nodeName) {
		
		Properties p = new Properties();
		ResultSet 			rs 		= null;
		PreparedStatement 	pstmt 	= null;
		Connection 			conn 	= null;
		try {
			conn = ConnectionService.getInstance().getConnection();
			String sql = "SELECT * FROM TUNING_PREV_PROPERTIES WHERE NODE_NAME = ? ";				
			pstmt = conn.prepareStatement(sql);
			if(nodeName!=null)
				nodeName = nodeName.trim();
			pstmt.setString(1,nodeName);
			rs = pstmt.executeQuery();
			while(rs.next()){							
				String key = rs.getString("PROPERTY_KEY");
				String value = rs.getString("PROPERTY_VALUE");											
				if(key!=null)
					key = key.trim();
				if(value!=null)
					value = value.trim();								
				if(value==null)
					value = "";
				p.put(key,value);						
			}					
			if(LogService.isDebug()){
				logPropertiesObject("getPreviousTuningProperties()",p);			
			}	
		} catch (Exception e) {
			LogService.logException("Exception in TuningPropertyImpl : getPreviousTuningProperties()",e);
			e.printStackTrace();
		}finally{			
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getPreviousTuningProperties() : for rs.close()", e);
			}
			try {
				if(pstmt!=null)
					pstmt.close();
			} catch (SQLException e) {
				LogService.logException("Exception in TuningPropertyImpl : getPreviousTuningProperties() : for pstmt.close()", e);
			}
			if(conn!=null){
				ConnectionService.getInstance().freeConnection(conn);
				conn = null;
			}
		}
		return p;
	}

	/**	This method would print the properties object for logging purposes
	 * 	@param	functionName	name of the calling function
	 * 	@param	prop			the properties object which is to be logged
	 */
	public void logPropertiesObject(String functionName,Properties prop){
		// Each log call is guarded by isDebug. A null prop logs only the start and end lines.
		if(LogService.isDebug()){
			LogService.logDebug("\nTuningPropertyImpl:logPropertiesObject() : start logging properties object for function "+functionName);
		}
		if(prop !=null)
		{
			Enumeration<?> pEnum = prop.keys();
			while(pEnum.hasMoreElements()){
				String propKey = (String) pEnum.nextElement();
				String propValue = prop.getProperty(propKey);
				if(LogService.isDebug())
					LogService.logDebug("\n KEY = "+propKey+" & VALUE = "+propValue);
			}
		}
		if(LogService.isDebug())
			LogService.logDebug("\nTuningPropertyImpl:logPropertiesObject() : end logging properties object : ");
	}
}
