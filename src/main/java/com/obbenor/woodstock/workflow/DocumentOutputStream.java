package com.obbenor.woodstock.workflow;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.DBProps;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Contains methods to write data to the output stream. Based on the storage type
 * for the document, this class will take care of writing data to a file or
 * storing it in the database.
 */
public class DocumentOutputStream extends OutputStream implements Serializable{

	private BaseDocument doc = null;
	/**
	 * Defaults used when the DB properties do not set a value. A non-numeric setting makes
	 * Integer.parseInt throw, and then this class fails to initialize.
	 */
	private static int stream_threshold_bytes = 10000;
	protected static boolean do_not_cache_stream_data = false;
	private static boolean debug_orphans =false;
	/**
	 * Limit on the total bytes one stream writes to an in-memory-only document. Past this limit, a
	 * database-bound document is marked as streamed to the database.
	 */
	private static int max_stream_chunk_size_bytes= 10000;
	private JDBCOutputStreamWrapper jdbc_out = null;
	private OutputStream fs_out = null;

	public JDBCOutputStreamWrapper getJDBCOutputStreamWrapper()
	{
		return jdbc_out;
	}
	private boolean closed = false;
    protected boolean append = false;
    private long wf_id = -1;
    /**
     * Reused by write(int) so that each single byte does not need its own array.
     */
    private byte[] onebyte = new byte[1];
    private boolean streamToDb = false;
    /**
     * Copied from the static flag when the instance is created, so it can be changed on this
     * stream without affecting others.
     */
    protected boolean do_not_cache_stream_data_local =  do_not_cache_stream_data;
    /**
     * Holds the unencrypted bytes for close() to store as the body of an encrypted document. It is
     * transient, so it is null after deserialization, and close() checks for that.
     */
    public transient ByteArrayOutputStream nonEncryptedCache = new ByteArrayOutputStream(); 
    public boolean streamWrittenToDB() {return streamToDb; }
    public long getWFID() {return wf_id;}
    private long bytesWritten = 0;
    
	static {
		DBProps prop = Manager.getDBProperties();
		String size = prop.getProperty("stream_threshold_bytes");
		if (size != null) {
			stream_threshold_bytes = Integer.parseInt(size);
		}
		size = prop.getProperty("max_stream_chunk_size_bytes");
		if (size != null) {
			max_stream_chunk_size_bytes = Integer.parseInt(size);
		}
		if (LogService.out.debug) {
			LogService.logDebug("WORKFLOW", "WORKFLOW", "DEB_DocumentOutputStream",
				new Object[] { "" + stream_threshold_bytes });
		}
		// Only the presence of this property matters; its value is not read, so even "false" turns
		// caching off.
		String noCache = prop.getProperty("do_not_cache_stream_data");
		if(noCache != null)
		 do_not_cache_stream_data = true;
		
		// Unlike the no-cache flag, this one needs a value that Utils.isTrue accepts.
		String debugOrphans = prop.getProperty("debug_orphans");
		if (debugOrphans != null && Utils.isTrue(debugOrphans)) 
			debug_orphans = true;
			
		
		if (LogService.out.debug) {
			LogService.logDebug("WORKFLOW", "WORKFLOW", "DEB_do_not_cache_stream_data",
				new Object[] { "" + do_not_cache_stream_data });
		}		
	}

    public long getBytesWritten() {
		return bytesWritten;
    }

	/**
	 * Creates an output stream to write data to the document.
	 * 
	 * @param doc A document
	 */
	public DocumentOutputStream(BaseDocument doc)
		throws SQLException
	{
		super();
		this.doc = doc;
		wf_id = doc.getWorkflowId();
		// When large documents are not allowed, the workflow id comes from the current thread
		// instead of the document.
		if(!DocumentConfig.getInstance().isLargeDocumentsAllowed())
			wf_id = DocumentConfig.getInstance().getWFIdFromThread();
		
	}

	/**
	 * Creates an output stream to write data to the document. The parameter
	 * <b>append</b> signifies that the data needs to be appended to the document
	 * to avoid overwriting the original content.
	 * 
	 * @param doc A document.
	 * @param append A flag noting that data needs to be appended to the document.
	 */
	public DocumentOutputStream(BaseDocument doc, boolean append)
		throws SQLException
	{
		super();
		this.doc = doc;
		this.append = append;
		wf_id = doc.getWorkflowId();
		if(!DocumentConfig.getInstance().isLargeDocumentsAllowed())
			wf_id = DocumentConfig.getInstance().getWFIdFromThread();
	}

	/**
	 * Writes a single byte to the document.
	 *
	 * @param b The byte value, from 0 to 255.
	 *
	 * @throws IOException
	 */
	public void write(int b)
		throws IOException
	{
		// Without this check the byte cast would silently keep only the low 8 bits, so 256 would
		// be written as 0.
		if((b < 0)||(b > 255))
			throw new IOException(LogService.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentOutputStream_IOException1_str1"));
		onebyte[0] = (byte)b;
		write(onebyte, 0, 1);
	}

	/**
	 * Writes the contents of a byte array to the document.
	 *
	 * @param b Byte array that needs to be written to the document.
	 *
	 * @throws IOException
	 */
	public void write(byte[] b)
		throws IOException
	{
		write(b, 0, b.length);
	}

	/**
	 * Writes data to file system or jdbc based on the storage type for the document.
	 *
	 * @param b Byte array that needs to be written to the document.
	 * @param off Initial position in the data array after which the data writing needs to be started.
	 * @param len Number of byte of data that needs to be written.
	 *
	 * @throws IOException
	 */
	public void write(byte[] b, int off, int len)
		throws IOException
	{
		// Storage types 1 and 2 go to the file system, all others to the database.
		if (doc.storageType == 1
			|| doc.storageType == 2)
		{
			// File system writes are refused for workflow id 0 when file system storage is not
			// allowed.
			if(!DocumentConfig.getInstance().isFSAllowed() && wf_id == 0)
				throw new IOException(LogService.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentOutputStream_IOException2_str2"));
			writeToFS(b, off, len);
		}
		else
		{
			writeToDB(b, off, len);
		}
	}

	/**
	 * Writes contents of a byte array to the file system.
	 *
	 * @param b Byte array that needs to be written to the document.
	 * @param off Initial position in the data array after which the data writing needs to be started.
	 * @param len Number of byte of data that needs to be written.
	 * 
	 * @throws IOException
	 */
	public void writeToFS(byte[] b, int off, int len)
		throws IOException
	{		
		// Read before the write. In append mode each call adds len to the size it finds, so
		// appending 20 then 30 bytes to a 100-byte document gives 120, then 150.
		long init_doc_size = doc.getSize();
		try
		{
			// The file is opened on the first write and kept open until close().
			if (fs_out == null)
			{
				if(append)
				{
					HashMap m = doc.getStorageInfo();
					String filename = (String)m.get("filename");
					// An append with no existing file starts a new file. Otherwise the existing
					// file is opened with append set to true.
					if(filename == null)
					{
						fs_out = new BufferedOutputStream(new FileOutputStream(doc.getNewOutputFile()));
						if(!doc.hasValidWFId())
							doc.updateBodyAfterFSAppend();                        
						// Once a new file exists, storage type 2 becomes 1.
						if(doc.storageType == 2)                        
							doc.storageType = 1;
					}
					else
						fs_out = new BufferedOutputStream(new FileOutputStream(filename, true));
				}
				else
				{
					fs_out = new BufferedOutputStream(new FileOutputStream(doc.getNewOutputFile()));
					if(doc.storageType == 2)                        
						doc.storageType = 1;                            
				}
			}
			if (debug_orphans) {
				System.out.println("DOCUMENT fileName = " + doc.getStorageInfo().get("filename"));
				System.out.println("DOCUMENT wf_id (is applicable) = " + doc.getWorkflowId());	
				Thread.currentThread().dumpStack();
			}
				
			fs_out.write(b, off, len);
			bytesWritten  += len;
			if(append)
				doc.setSize(init_doc_size + len);
			else
				doc.setSize(bytesWritten);
		}
		catch (IOException ioe) {
			LogService.out.logException("WORKFLOW", "WORKFLOW", "ERR_Exception", ioe);
			throw ioe;
		}
	}

	/**
	 * Writes data to the database.
	 *
	 * @param b Byte array that needs to be written to the document.
	 * @param off Initial position in the data array after which the data writing needs to be started.
	 * @param len Number of byte of data that needs to be written.
	 * 
	 * @throws IOException
	 */
	public void writeToDB(byte[] b, int off, int len)
		throws IOException
	{
		long init_doc_size = doc.getSize();
		HashMap m = doc.getStorageInfo();
		String token_id = (String)m.get("token_id");
		try
		{
			// Example with the default limit of 10000: after 9000 bytes, a further 2000 gives
			// 11000 and fails before anything is written.
			if(doc.getStreamInMemoryOnly() && (bytesWritten+len > max_stream_chunk_size_bytes ))
				throw new IOException("output stream size="+(bytesWritten+len) + " >max_stream_chunk_size_bytes:"+max_stream_chunk_size_bytes + " is not supported");
			
			//Streamed to DB
			if(bytesWritten+len > max_stream_chunk_size_bytes  && doc != null){
				doc.setStreamToDb(true);
			}
			
			// The database stream is created on the first write. A stored token_id means the data
			// continues an existing blob.
			if (jdbc_out == null){
				if(append)
				{
					if(token_id == null)
					{
						if(doc.isEnableBlobTracking() && !doc.hasValidWFId())
							jdbc_out = JDBCService.getOutputStream(wf_id, JDBCBlobTable.TRANSACTIONAL_DATA,
								"DOCUMENT", true);
						else
							jdbc_out = JDBCService.getOutputStream(wf_id, JDBCBlobTable.TRANSACTIONAL_DATA,
								"DOCUMENT");
					}
					else
					{
					jdbc_out = JDBCService.getOutputStreamForAppend(token_id,
							wf_id, JDBCBlobTable.TRANSACTIONAL_DATA,
							"DOCUMENT");
					}
					if(!doc.hasValidWFId() && !doc.isEncrypted())
					{
						jdbc_out.setCurrentDocSize(doc.getSize());
						jdbc_out.setStoreSize(true);
					}					
				}
				else
				{
					if(doc.isEnableBlobTracking() && !doc.isPersistDone() && !doc.hasValidWFId())
						jdbc_out = JDBCService.getOutputStream(wf_id, JDBCBlobTable.TRANSACTIONAL_DATA,
							"DOCUMENT", true);
					else
						jdbc_out = JDBCService.getOutputStream(wf_id, JDBCBlobTable.TRANSACTIONAL_DATA,
							"DOCUMENT");
				}
			}
			// Blob tracking stays off for documents that have a valid workflow id.
			if(jdbc_out.getBlobTracking() && doc.hasValidWFId())
				jdbc_out.setBlobTracking(false);
			// Writing to a new blob without a valid workflow id: the blob write and the document
			// update share one transaction on a dedicated connection, and are rolled back together
			// on failure.
			if(append && !doc.hasValidWFId() && token_id == null && !doc.isEncrypted())
			{
				jdbc_out.setBlobTracking(false);
				Connection conn = ColonyUtil.getConnectionForTable("DOCUMENT", null, true);
				boolean autoCommit = false;
				try
				{
					if(conn.getAutoCommit())
	                {
						autoCommit = true;
                        conn.setAutoCommit(false);
					}
					jdbc_out.setConnection(conn);					
					jdbc_out.write(b, off, len);
					if(jdbc_out.isDataWrittne())
						doc.updateDocAfterBlobInsert(conn, jdbc_out.getToken());
                    conn.commit();
				}
				catch (IOException io)
				{
					conn.rollback();
					LogService.out.logException("WORKFLOW", "WORKFLOW", "ERR_Exception4", io);
					throw io;
				}
				catch (SQLException sqlE)
				{
					conn.rollback();
					LogService.out.logException("WORKFLOW", "WORKFLOW", "ERR_Exception4", sqlE);
					throw new IOException(LogService.out.getlogMessage("WORKFLOW", "WORKFLOW", "ERR_DocumentOutputStream_IOException4", new Object[] {"" + sqlE.toString()}));
				}
				finally
				{
					if(autoCommit)
						conn.setAutoCommit(autoCommit);
					// The stream is detached from the connection before the connection is freed,
					// so later writes do not reuse it.
					jdbc_out.setConnection(null);
					JDBCService.freeConnection(conn);
				}
			}
			else
				jdbc_out.write(b, off, len);
			doc.setBlobTrackInserted(jdbc_out.isBlobTrackInserted());
			// The count and size change only after the write succeeds.
			bytesWritten  += len;
			if(append)
				doc.setSize(init_doc_size + len);
			else
				doc.setSize(bytesWritten);
		}
		catch (SQLException sqle)
		{
			LogService.out.logException("WORKFLOW", "WORKFLOW", "ERR_Exception4", sqle);
			throw new IOException(LogService.out.getlogMessage("WORKFLOW", "WORKFLOW", "ERR_DocumentOutputStream_IOException4", new Object[] { "" + sqle.toString() }));
		}
	}


	
	/**
	 * Closes the output stream once data is completely written to it.
	 *
	 * @throws IOException 
	 */
	public void close()
		throws IOException
	{
		// Repeated calls do nothing.
		if(closed)
			return;
		if (jdbc_out != null)
		{
			// Bytes are kept in memory only for storage type 0 with caching on. Otherwise the
			// database stream is simply closed.
			if (do_not_cache_stream_data || do_not_cache_stream_data_local ||
				doc.storageType != 0)
				jdbc_out.close();
			else if(!doc.isEncrypted())
			{
				byte b[] = jdbc_out.getBytes();
				if(b != null)
				{
					if(!append)
					{
					// The document takes the bytes as its body. jdbc_out is set to null, so no
					// token is recorded below.
					doc.setBody(b);
					jdbc_out.freeManagedConnection();
					doc.outputStream = null;
					doc.outputStreamToken = null;
					jdbc_out = null;					
					}
					else
						jdbc_out.close();
				}
				else
				{
					// No cached bytes but a positive size means the data went to the database.
					if(doc.getSize() > 0)
					{
						streamToDb = true;
						if(doc != null)
							doc.setStreamToDb(true);	
					}					
					jdbc_out.close();
				}					
			}
			else
			{
				if(nonEncryptedCache != null)
				{
					// For encrypted documents, the body gets the plaintext from nonEncryptedCache
					// and the encrypted body gets the stream's bytes.
					byte b[] = nonEncryptedCache.toByteArray();
					if(b != null)
					{		
						if(!append)
						{
							byte[] eb = jdbc_out.getBytes();
							if(eb != null)
							{
								doc.setBody(b);
								doc.setEncryptedBody(jdbc_out.getBytes());
								jdbc_out.close();
								
							}
							else
							{
								if(doc.getSize() > 0)
								{
									streamToDb = true;
									if(doc != null)
										doc.setStreamToDb(true);	
								}	
								jdbc_out.close();
							}
						}
						else
						{
							if(doc.getSize() > 0)
							{
								streamToDb = true;
								if(doc != null)
									doc.setStreamToDb(true);	
							}	
							jdbc_out.close();
						}
					}
					else
					{
						if(doc.getSize() > 0)
						{
							streamToDb = true;
							if(doc != null)
								doc.setStreamToDb(true);	
						}	
						jdbc_out.close();
					}
				}
				else
				{
					if(doc.getSize() > 0)
					{
						streamToDb = true;
						if(doc != null)
							doc.setStreamToDb(true);	
					}	
					jdbc_out.close();
				}
			}
			if(jdbc_out != null && jdbc_out.isBlobTrackInserted())
				doc.setBlobTrackInserted(true);
		}
		if (fs_out != null)
		{
			fs_out.close();
			fs_out = null;
		}
		closed = true;
		// Records the token so the stored data can be found later. This is skipped when the body
		// was kept in memory.
		if(jdbc_out != null)
		{			
			doc.outputStreamToken = jdbc_out.getToken();
			doc.putStorageInfo("token_id", jdbc_out.getToken());
		}
		// Appends update the document after the streams are closed. An SQL failure is reported as
		// an IOException.
		if(append && !doc.isEncrypted())
			try
			{
				doc.updateAfterAppend(null);
				
			} catch (SQLException sqle) {
				LogService.out.logException("WORKFLOW", "WORKFLOW", "ERR_Exception5", sqle);
				throw new IOException(LogService.out.getlogMessage("WORKFLOW", "WORKFLOW", "ERR_DocumentOutputStream_IOException5", new Object[] { "" + sqle.toString() }));
			}
	}

	/**
	 * Does nothing; buffered data is written out when the stream is closed.
	 * 
	 * @throws IOException
	 */
	public void flush()
		throws IOException
	{
	}

	/**
	 * Returns the bytes written to the database stream, if the document has
	 * storage type 0.
	 *
	 * @return The written bytes, or null.
	 * @throws IOException
	 */
	public byte[] getBytes() throws IOException
	{
		// Returns null for other storage types, or when nothing has been written to the database.
		byte bytes[] = null;
		if (doc.storageType == 0)
		{
			if (jdbc_out != null) 
				bytes = jdbc_out.getBytes(); 
		}
		return bytes;
	}

	/**
	 * Returns the file storage type.
	 *
	 * @return The file storage type.
	 */
	public int getStorageType()
	{
	
		return doc.getStorageType();
	}
}
