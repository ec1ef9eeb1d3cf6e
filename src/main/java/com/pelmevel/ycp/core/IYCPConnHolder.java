/*
 * Declares the operations a holder of database connection state must offer: connection access and
 * closing, commit and rollback, a flag and trace for recorded updates, and isolation-level changes
 * whose state can be saved and restored. It also declares per-key batch insert, delete and update
 * maps with executeBatch and clearBatch, plus per-ColonyPool connection, database-type and
 * node-number lookups.
 */
package com.pelmevel.ycp.core;

import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.BatchHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCDate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

interface IYCPConnHolder {
  int getDBType();
  YTimestamp getDBDate();
  java.util.Date getDBTime() throws SQLException;
  Connection getConnection();
  void setDBTime(YFCDate fromDb);
  Connection getDBConnection();
  void setConnection(Connection connection);
  void setAllowConnectionClose(boolean b);
  void close() throws SQLException;
  boolean isConnectionInitialized();
  void commit() throws SQLException;
  void rollback() throws SQLException;
  void flagDBUpdate();
  boolean getDBUpdateFlag();
  String getDBUpdateTrace();
  PoolNameResolver getResolver();
  void setIsolationLevel(int isolationLevel);
  int getIsolationLevel();
  void setIsolationLevel(int isolationLevel, int... lockWait);
  /**
   * Pairs with resetIsolationLevelState: the returned opaque object is what must be passed back to
   * restore it.
   */
  Object getIsolationLevelState();
  void resetIsolationLevelState(Object st);
  Map<String, BatchHelper> getMapForBatchInsert();
  Map<String, BatchHelper> getMapForBatchDelete();

  /**
   * Update batches are nested by two string keys, unlike the single-level insert and delete maps.
   */
  Map<String, Map<String,BatchHelper>> getMapForBatchUpdate();

  void executeBatch() throws SQLException;
  void clearBatch() throws SQLException;
  int getDBType(ColonyPool pool, YFCEntityDBHome entityDbhome);
  int getDBType(ColonyPool pool, String fqnTablename);
  void registerCurrentColonyPool(ColonyPool pool) throws SQLException;
  ColonyPool getLastColonyPool() throws  SQLException;
  Connection getConnection(ColonyPool pool);
  boolean testConnection() throws SQLException;
  void setNodeNumber(ColonyPool pool, String nodeNumber);
  String getNodeNumber(ColonyPool pool);
}
