package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the contexts: keeps the tables a transaction read (for cache refresh after commit) and
 * the audit transaction key shared by all audits of one transaction.
 */
public abstract class YFCContext implements YFCDBContext {
	private final Set<String> dirtyCache = new LinkedHashSet<String>();
	private String auditTranKey;

	public void addTableToAccessedList(String tableCode) {
		if (tableCode != null) {
			dirtyCache.add(tableCode);
		}
	}

	public void markCacheDirty(String cacheName) {
		addTableToAccessedList(cacheName);
	}

	public boolean isCacheObjectDirty(String cacheName) {
		return dirtyCache.contains(cacheName);
	}

	protected Collection<String> getDirtyCache() {
		return dirtyCache;
	}

	protected void clearDirtyCacheSet() {
		dirtyCache.clear();
	}

	/** One key per transaction, made on first use and dropped when the context's caches clear. */
	public String getAuditTranKey(YFCEntityDBHome auditHome) {
		if (auditTranKey == null) {
			auditTranKey = auditHome.getUniqueKey(this);
		}
		return auditTranKey;
	}

	public boolean useGeneratedKeysForSqlServer() {
		return "Y".equalsIgnoreCase(YFCConfigurator.getInstance().getProperty("yfs.sqlserver.usegeneratedkeys", "N"));
	}

	public void clearCache() {
		auditTranKey = null;
	}
}
