/*
 * Writes document bodies through DocumentOutputStream and checks the result by reading DATA_TABLE
 * directly over derbyPool connections. DerbySchema.ensure runs before each test so the table
 * exists. The tests cover a first write and an append under the same blob token, and a short body
 * kept on the document unless local caching is turned off. They also cover an append on a document
 * that already has a size, and the IOExceptions raised for a write after close, an unknown append
 * token, a single-byte write of 256 and an in-memory-only body that is too large.
 */
package com.obbenor.woodstock.workflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.dblayer.DerbySchema;

/** Documents written to DATA_TABLE blobs through DocumentOutputStream on embedded Derby. */
public class DocumentOutputStreamDerbyTest {

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
	}

	/**
	 * Reads a blob back on its own pooled connection and returns null when no row has the token;
	 * the finally returns the connection even when the query throws.
	 */
	private static byte[] blob(String token) throws Exception {
		Connection c = JDBCService.getConnection("derbyPool");
		try (PreparedStatement ps = c.prepareStatement("SELECT DATA_OBJECT FROM DATA_TABLE WHERE DATA_ID = ?")) {
			ps.setString(1, token);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getBytes(1) : null;
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	/**
	 * Deterministic filler: byte i is (i*31 + seed) cut to 8 bits, so with seed 1 the first bytes
	 * are 1, 32, 63, 94; different seeds keep the appended bytes distinguishable from the first
	 * ones.
	 */
	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + seed);
		}
		return b;
	}

	@Test
	void writeThenAppendAndReadBack() throws Exception {
		BaseDocument doc = new BaseDocument(7, 0);
		// Large enough that the body is stored as a blob and a token is recorded, unlike the short
		// body in smallDocumentStaysInMemory.
		byte[] first = bytes(12000, 1);
		DocumentOutputStream out = new DocumentOutputStream(doc);
		out.write(first);
		out.close();
		String token = (String) doc.getStorageInfo().get("token_id");
		assertNotNull(token);
		// The token is held both in the storage info map and in the outputStreamToken field, and
		// the two must agree.
		assertEquals(token, doc.outputStreamToken);
		assertEquals(12000, doc.getSize());
		assertArrayEquals(first, blob(token));

		byte[] more = bytes(300, 2);
		// The true argument opens the stream in append mode on the token already stored on doc, so
		// the assertions below expect the same token and 12000 + 300 = 12300 bytes.
		DocumentOutputStream app = new DocumentOutputStream(doc, true);
		// Written in two slices, 100 bytes and then 200, through the offset/length overload;
		// together they are all 300 bytes of more.
		app.write(more, 0, 100);
		app.write(more, 100, 200);
		app.close();
		assertEquals(12300, doc.getSize());
		// The expected blob is the first 12000 bytes followed by the 300 appended ones.
		byte[] all = Arrays.copyOf(first, 12300);
		System.arraycopy(more, 0, all, 12000, 300);
		assertArrayEquals(all, blob(token));
		assertEquals(token, doc.getStorageInfo().get("token_id"));
	}

	@Test
	void smallDocumentStaysInMemory() throws Exception {
		BaseDocument doc = new BaseDocument(7, 0);
		DocumentOutputStream out = new DocumentOutputStream(doc);
		out.write("small body".getBytes("UTF-8"));
		out.close();
		assertArrayEquals("small body".getBytes("UTF-8"), doc.getBody());
		assertNull(doc.getStorageInfo().get("token_id"));

		// without caching the same body goes to a blob
		BaseDocument stored = new BaseDocument(7, 0);
		DocumentOutputStream s = new DocumentOutputStream(stored);
		// With local caching off, even this short body goes to a blob, so a token must exist after
		// close.
		s.do_not_cache_stream_data_local = true;
		s.write("small body".getBytes("UTF-8"));
		s.close();
		assertArrayEquals("small body".getBytes("UTF-8"), blob((String) stored.getStorageInfo().get("token_id")));
	}

	@Test
	void appendWithoutWorkflowSharesTransactionAndTracksSize() throws Exception {
		BaseDocument doc = new BaseDocument(0, 0);
		// Starts from a size of 5, so after 11000 + 10 bytes the document reports 11015, while the
		// blob itself holds only the 11010 bytes written here.
		doc.setSize(5);
		doc.setEnableBlobTracking(true);
		DocumentOutputStream out = new DocumentOutputStream(doc, true);
		out.write(bytes(11000, 3));
		String token = (String) doc.getStorageInfo().get("token_id");
		assertNotNull(token, "the blob insert records the token on the document in the write");
		out.write(bytes(10, 4));
		out.close();
		assertEquals(11015, doc.getSize());
		Connection c = JDBCService.getConnection("derbyPool");
		try (PreparedStatement ps = c.prepareStatement("SELECT DATA_SIZE, BLOB_TRACKED FROM DATA_TABLE WHERE DATA_ID = ?")) {
			ps.setString(1, token);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals(11015, rs.getLong(1));
				// Although blob tracking was enabled on the document, the stored row's
				// BLOB_TRACKED column must read N in this case.
				assertEquals("N", rs.getString(2));
			}
		} finally {
			JDBCService.freeConnection(c);
		}
		assertEquals(11010, blob(token).length);
	}

	@Test
	void trackedBlobAndRefusals() throws Exception {
		// Opened directly with the last argument true; after close isBlobTrackInserted must report
		// true, and any further write must throw.
		JDBCOutputStreamWrapper w = JDBCService.getOutputStream(0, JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT", true);
		w.write(new byte[] { 1, 2, 3 });
		w.close();
		assertTrue(w.isBlobTrackInserted());
		assertArrayEquals(new byte[] { 1, 2, 3 }, blob(w.getToken()));
		assertThrows(IOException.class, () -> w.write(4));

		// Appending to a token that has no row: the write itself is accepted, and the failure only
		// comes at close.
		JDBCOutputStreamWrapper unknown = JDBCService.getOutputStreamForAppend("NO_SUCH_TOKEN", 0,
				JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT");
		unknown.write(new byte[] { 1 });
		assertThrows(IOException.class, unknown::close);

		BaseDocument doc = new BaseDocument(7, 0);
		DocumentOutputStream out = new DocumentOutputStream(doc);
		assertThrows(IOException.class, () -> out.write(256));
		// In-memory-only storage refuses a 10001-byte write instead of moving it to a blob, and
		// neither refused write changes the size from 0.
		doc.setStreamInMemoryOnly(true);
		assertThrows(IOException.class, () -> out.write(new byte[10001]));
		assertEquals(0, doc.getSize());
	}
}
