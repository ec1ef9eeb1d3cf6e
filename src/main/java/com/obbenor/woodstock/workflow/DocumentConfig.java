package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Document storage settings of the DB properties: large_documents_allowed (when off, a document
 * stream takes the workflow id of the current thread instead of its document's) and
 * fs_storage_allowed (when off, documents of no workflow may not be written to the file system).
 * Both default to true.
 */
public class DocumentConfig {

	private static final DocumentConfig instance = new DocumentConfig();
	private static final ThreadLocal<Long> threadWFId = new ThreadLocal<Long>();

	public static DocumentConfig getInstance() {
		return instance;
	}

	public boolean isLargeDocumentsAllowed() {
		return Manager.getDBBooleanProperty("large_documents_allowed", true);
	}

	public boolean isFSAllowed() {
		return Manager.getDBBooleanProperty("fs_storage_allowed", true);
	}

	/** The workflow id the current thread runs, 0 when none was set. */
	public long getWFIdFromThread() {
		Long id = threadWFId.get();
		return id == null ? 0 : id.longValue();
	}

	public void setWFIdForThread(long wfId) {
		threadWFId.set(Long.valueOf(wfId));
	}
}
