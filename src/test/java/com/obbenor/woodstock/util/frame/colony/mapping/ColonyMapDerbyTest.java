/*
 * Each test opens a YCPContext on embedded Derby and turns on the PLTColonySync singleton.
 * Teardown turns it off again before closing the context, so the flag does not reach other tests.
 * The tests check the error codes of validateColonyId, and mappings written by manageColonyMap
 * that ColonyLookup reads after commit. They also check removal by deleteColonyMap, and that
 * deferred MetaDispatcher refreshes write nothing until commit. At commit the refreshes become one
 * PLT_Dispatch row whose data holds the distinct names, comma-separated.
 */
package com.obbenor.woodstock.util.frame.colony.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.obbenor.woodstock.util.frame.colony.monitor.MetaDispatcher;
import com.pelmevel.shared.dbclasses.PLT_DispatchDBHome;
import com.pelmevel.shared.dbi.PLT_Dispatch;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTColonySync;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/** Colony map rows through PLTColonySync and ColonyLookup, and the dispatch of cache refreshes, on embedded Derby. */
class ColonyMapDerbyTest {

	/**
	 * A new context per test, opened in setUp and closed in tearDown.
	 */
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("colonytest", "ColonyMapDerbyTest");
		PLTColonySync.getInstance().setEnabled(true);
	}

	@AfterEach
	void tearDown() {
		PLTColonySync.getInstance().setEnabled(false);
		ctx.close();
	}

	@Test
	void mappedKeyResolvesToItsColony() throws Exception {
		PLTColonySync sync = PLTColonySync.getInstance();
		// A blank id gets its own code, PLT0502, apart from the PLT0501 of an unknown id.
		assertEquals("PLT0502", assertThrows(YFCException.class, () -> sync.validateColonyId(ctx, " ")).getLastErrorCode());
		YFCException unknown = assertThrows(YFCException.class, () -> sync.validateColonyId(ctx, "NO-SUCH-COLONY"));
		assertEquals("PLT0501", unknown.getLastErrorCode());

		sync.manageColonyMap(ctx, "USER", "maptest-user", "DEFAULT");
		// Commits so the mapping is written before ColonyLookup reads it.
		ctx.commit();
		assertEquals("DEFAULT", ColonyLookup.getInstance().getColonyId(ctx, "USER", "maptest-user"));
		// A key with no mapping gives null rather than an exception.
		assertNull(ColonyLookup.getInstance().getColonyId(ctx, "USER", "maptest-unmapped"));
		// At least the mapping just made refers to DEFAULT, so the count is above zero.
		assertTrue(ColonyLookup.getInstance().countRelatedRecordsByKey(ctx, "DEFAULT") > 0);
	}

	@Test
	void deletedMappingIsNoLongerFound() throws Exception {
		PLTColonySync sync = PLTColonySync.getInstance();
		sync.manageColonyMap(ctx, "USER", "maptest-deleted", "DEFAULT");
		ctx.commit();
		assertEquals("DEFAULT", ColonyLookup.getInstance().getColonyId(ctx, "USER", "maptest-deleted"));
		sync.deleteColonyMap(ctx, "USER", "maptest-deleted");
		ctx.commit();
		assertNull(ColonyLookup.getInstance().getColonyId(ctx, "USER", "maptest-deleted"));
	}

	@Test
	void deferredRefreshesGoOutAsOneDispatchAtCommit() throws Exception {
		// Records the keys already present, since the table can hold refresh rows from earlier
		// runs. Only rows beyond these count as added.
		List<String> before = new ArrayList<String>();
		for (PLT_Dispatch d : dispatches()) {
			before.add(d.getDispatch_Key());
		}
		MetaDispatcher.getInstance().deferredDispatch(ctx, MetaDispatcher.DispatchType.METADATA_REFRESH, "ColonyLookup");
		MetaDispatcher.getInstance().deferredDispatch(ctx, MetaDispatcher.DispatchType.METADATA_REFRESH, "ColonyConfig");
		// The repeat of ColonyLookup must be merged at commit.
		MetaDispatcher.getInstance().deferredDispatch(ctx, MetaDispatcher.DispatchType.METADATA_REFRESH, "ColonyLookup");
		// Nothing is written while the dispatches are only deferred.
		assertEquals(before.size(), dispatches().size());
		ctx.commit();
		List<PLT_Dispatch> added = new ArrayList<PLT_Dispatch>();
		for (PLT_Dispatch d : dispatches()) {
			if (!before.contains(d.getDispatch_Key())) {
				added.add(d);
			}
		}
		assertEquals(1, added.size());
		PLT_Dispatch d = added.get(0);
		assertEquals("METADATA_REFRESH", d.getDispatch_Type());
		List<String> names = new ArrayList<String>(Arrays.asList(d.getDispatch_Data().split(",")));
		// Three calls give two names, because the duplicate ColonyLookup was dropped.
		assertEquals(2, names.size());
		assertTrue(names.contains("ColonyLookup") && names.contains("ColonyConfig"));
	}

	/**
	 * Lists every METADATA_REFRESH row. Integer.MAX_VALUE as the row limit keeps any row from
	 * being cut off.
	 */
	private List<PLT_Dispatch> dispatches() {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DISPATCH_TYPE", "=", "METADATA_REFRESH");
		return PLT_DispatchDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE);
	}
}
