package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * A document of a workflow. Its content is the body held in memory, or stored data named in the
 * storage info: "filename" for a file (storage types 1 and 2; 2 while no file exists yet), or
 * "token_id" for a blob of DATA_TABLE (any other storage type). A DocumentOutputStream writes it.
 */
public class BaseDocument implements Serializable {

	public int storageType = 0;
	public transient DocumentOutputStream outputStream = null;
	public String outputStreamToken = null;

	private long workflowId = 0;
	private long size = 0;
	private final HashMap<String, Object> storageInfo = new HashMap<String, Object>();
	private byte[] body = null;
	private byte[] encryptedBody = null;
	private boolean encrypted = false;
	private boolean enableBlobTracking = false;
	private boolean persistDone = false;
	private boolean blobTrackInserted = false;
	private boolean streamToDb = false;
	private boolean streamInMemoryOnly = false;

	public BaseDocument(long workflowId, int storageType) {
		this.workflowId = workflowId;
		this.storageType = storageType;
	}

	public long getWorkflowId() {
		return workflowId;
	}

	/** A workflow id of 0 or less belongs to no workflow. */
	public boolean hasValidWFId() {
		return workflowId > 0;
	}

	public int getStorageType() {
		return storageType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public HashMap getStorageInfo() {
		return storageInfo;
	}

	public void putStorageInfo(String name, Object value) {
		storageInfo.put(name, value);
	}

	/**
	 * A new empty file in the directory of the document_dir property (the temp directory when it
	 * is not set), recorded as the document's "filename".
	 */
	public File getNewOutputFile() throws IOException {
		String dir = Manager.getProperty("document_dir");
		File f = File.createTempFile("doc", ".dat", dir == null ? null : new File(dir));
		putStorageInfo("filename", f.getPath());
		return f;
	}

	/** The content now lives in the file: the body in memory is dropped. */
	public void updateBodyAfterFSAppend() {
		body = null;
	}

	/**
	 * The content now lives in the blob of the token. The connection is the one that wrote the
	 * blob, for a document kept in a table.
	 */
	public void updateDocAfterBlobInsert(Connection conn, String token) throws SQLException {
		putStorageInfo("token_id", token);
		body = null;
	}

	/** After an append the stored data is the content: a body in memory is dropped. */
	public void updateAfterAppend(Connection conn) throws SQLException {
		if (storageInfo.get("token_id") != null || storageInfo.get("filename") != null) {
			body = null;
		}
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public byte[] getEncryptedBody() {
		return encryptedBody;
	}

	public void setEncryptedBody(byte[] encryptedBody) {
		this.encryptedBody = encryptedBody;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEnableBlobTracking() {
		return enableBlobTracking;
	}

	public void setEnableBlobTracking(boolean enableBlobTracking) {
		this.enableBlobTracking = enableBlobTracking;
	}

	public boolean isPersistDone() {
		return persistDone;
	}

	public void setPersistDone(boolean persistDone) {
		this.persistDone = persistDone;
	}

	public boolean isBlobTrackInserted() {
		return blobTrackInserted;
	}

	public void setBlobTrackInserted(boolean blobTrackInserted) {
		this.blobTrackInserted = blobTrackInserted;
	}

	public boolean isStreamToDb() {
		return streamToDb;
	}

	public void setStreamToDb(boolean streamToDb) {
		this.streamToDb = streamToDb;
	}

	/** A document kept only in memory refuses streams past max_stream_chunk_size_bytes. */
	public boolean getStreamInMemoryOnly() {
		return streamInMemoryOnly;
	}

	public void setStreamInMemoryOnly(boolean streamInMemoryOnly) {
		this.streamInMemoryOnly = streamInMemoryOnly;
	}
}
