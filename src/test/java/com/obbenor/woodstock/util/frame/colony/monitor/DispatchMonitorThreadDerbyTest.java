/*
 * Builds a DispatchMonitorThread through its non-public constructor, starting at the database's
 * current date, and reads PLT_DISPATCH with readNew across commits. A row is committed and read,
 * then a second row is created with a create timestamp one second earlier and committed after that
 * read. The next readNew must return the earlier row once and must not return the row already
 * read.
 */
package com.obbenor.woodstock.util.frame.colony.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.PLT_DispatchDBHome;
import com.pelmevel.shared.dbi.PLT_Dispatch;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.DerbySchema;

/** The dispatches the monitor reads from PLT_DISPATCH, on embedded Derby. */
class DispatchMonitorThreadDerbyTest {

	@Test
	void dispatchCommittedAfterALaterOneWasReadIsStillReadOnce() throws Exception {
		DerbySchema.ensure();
		YCPContext ctx = new YCPContext("monitortest", "DispatchMonitorThreadDerbyTest");
		try {
			// The constructor taking a YTimestamp is reached by reflection, because it cannot be
			// called from here.
			Constructor<DispatchMonitorThread> c = DispatchMonitorThread.class.getDeclaredConstructor(YTimestamp.class);
			c.setAccessible(true);
			DispatchMonitorThread monitor = c.newInstance(ctx.getDBDate());
			String later = insert(ctx, null);
			ctx.commit();
			// The first row, with its default timestamp, is read exactly once.
			assertEquals(1, count(monitor.readNew(ctx), later));
			// inserted a second before the later one, committed after it was read
			String earlier = insert(ctx, YTimestamp.newTimestamp(ctx.getDBDate(), -1L));
			ctx.commit();
			List<PLT_Dispatch> read = monitor.readNew(ctx);
			assertEquals(1, count(read, earlier));
			assertEquals(0, count(read, later));
		} finally {
			ctx.close();
		}
	}

	/**
	 * With a timestamp given, the row gets a key from the PLT_DISPATCH key generator and that
	 * create timestamp. With null, both are left to insert. Either way the row's key is returned
	 * for count.
	 */
	private static String insert(YCPContext ctx, YTimestamp createts) {
		PLT_Dispatch d = PLT_Dispatch.newInstance(ctx);
		if (createts != null) {
			d.setDispatch_Key(PLT_DispatchDBHome.getInstance().getKey(ctx, "PLT_DISPATCH"));
			d.setCreatets(createts);
		}
		d.setDispatch_Type("METADATA_REFRESH");
		d.setDispatch_Data("None");
		d.insert();
		return d.getDispatch_Key();
	}

	/**
	 * Counts the rows in read whose key equals key, so a row returned twice gives 2.
	 */
	private static int count(List<PLT_Dispatch> read, String key) {
		int n = 0;
		for (PLT_Dispatch d : read) {
			if (d.getDispatch_Key().equals(key)) {
				n++;
			}
		}
		return n;
	}
}
