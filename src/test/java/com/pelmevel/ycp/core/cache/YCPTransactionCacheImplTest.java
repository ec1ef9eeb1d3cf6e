/*
 * Compares the cached process-type lookup of YCPFactory with the uncached lookup of
 * YFSWorkFlowManager on a Derby-backed context. It also checks that clearing an entity's
 * where-clause caches follows the links to related caches, even when those links form a cycle.
 * Each test gets a new context, which is closed afterwards.
 */
package com.pelmevel.ycp.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.util.YFCException;

/** The process type of a document type: the cached lookup gives null where the uncached one throws. */
class YCPTransactionCacheImplTest {

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("cachetest", "YCPTransactionCacheImplTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	@Test
	void processTypeLookupCachedGivesNullUncachedThrows() throws Exception {
		// Inserts a process type for document type 0099 with base type CACHEBASE; both lookups
		// must return the key it is given on insert.
		YFS_Process_Type pt = YFS_Process_Type.newInstance(ctx);
		pt.setProcess_Type("CACHETEST");
		pt.setBase_Process_Type("CACHEBASE");
		pt.setDocument_Type("0099");
		YFS_Process_TypeDBHome.getInstance().insert(ctx, pt);

		String key = pt.getProcess_Type_Key();
		assertEquals(key, YCPFactory.getInstance().getProcessTypeForDocumentType(ctx, "0099", "CACHEBASE"));
		assertEquals(key, YFSWorkFlowManager.getProcessTypeForDocumentType(ctx, "0099", "CACHEBASE", false));

		// No row exists for 0098: the cached path answers null, while the uncached one, called
		// with false as last argument, throws YCP0062.
		assertNull(YCPFactory.getInstance().getProcessTypeForDocumentType(ctx, "0098", "CACHEBASE"));
		YFCException ex = assertThrows(YFCException.class,
				() -> YFSWorkFlowManager.getProcessTypeForDocumentType(ctx, "0098", "CACHEBASE", false));
		assertEquals("YCP0062", ex.getLastErrorCode());
		// Discards the inserted process type.
		ctx.rollback();
	}

	@Test
	void clearingCachesThatNameEachOtherClearsEveryRelatedCache() {
		// A count of 3 is cached for C. A names B and C as related caches and B names A back, so
		// the links loop A to B to A.
		EntityTransactionCaches caches = new EntityTransactionCaches();
		caches.addCountToCacheWithWhereClause("C", "STATUS = '1'", 3);
		caches.addRelatedCacheToClear("A", "B");
		caches.addRelatedCacheToClear("A", "C");
		caches.addRelatedCacheToClear("B", "A");

		// Clearing A must reach C through the link and must still end despite the A and B cycle;
		// the count cached for C is then gone.
		caches.clearWhereClauseCaches("A");
		assertNull(caches.getCountFromCacheWithWhereClause("C", "STATUS = '1'"));
	}
}
