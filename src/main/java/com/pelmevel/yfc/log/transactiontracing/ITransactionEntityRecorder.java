package com.pelmevel.yfc.log.transactiontracing;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

/**
 * Records the entities a traced transaction reads, per thread (see
 * YFCEntityDBHome.registerTransactionEntityRecorder).
 */
public interface ITransactionEntityRecorder {

	public void recordEntityObject(String key, String tableName, YFCEntity entity, boolean foundInCache);

	public void recordEntityList(String key, String tableName, List entities, boolean foundInCache);
}
