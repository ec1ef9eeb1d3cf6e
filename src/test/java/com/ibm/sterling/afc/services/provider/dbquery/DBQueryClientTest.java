/*
 * Inserts two users whose login ids start with dbqc, then pages through them with the
 * DBQueryClient singleton, using 1 as the Query's second constructor argument and pagination on.
 * The Result of one call carries its Query back out, and that same object is passed in again to
 * fetch the next page. The assertions require the first page to show dbqc1 without dbqc2, and the
 * second page to show dbqc2.
 */
package com.ibm.sterling.afc.services.provider.dbquery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.provider.dbquery.struct.Query;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Result;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfs.japi.util.YFSInitializer;

/** The console DB query client's paging on embedded Derby, started as its main starts: each page prints its rows. */
class DBQueryClientTest {

	/**
	 * Captures what Result.print writes by pointing System.out at a buffer. The finally block
	 * restores the old stream even when print throws, so later output is not swallowed. The text
	 * is decoded with the platform default charset.
	 */
	private static String print(Result rt) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			rt.print();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void eachPagePrintsItsRows() throws Exception {
		DerbySchema.ensure();
		YFSInitializer.initialize();
		YCPContext ctx = new YCPContext("DBQueryClient", "DBQueryClient");
		try {
			for (String id : new String[] { "dbqc1", "dbqc2" }) {
				YFS_User u = YFS_User.newInstance(ctx);
				u.setLoginid(id);
				YFS_UserDBHome.getInstance().insert(ctx, u);
			}
			// Commits the inserted users before the query runs against the table.
			ctx.commit();
			Query query = new Query("SELECT LOGINID FROM YFS_USER WHERE LOGINID LIKE 'dbqc%'", 1);
			query.setAction(true);
			query.setPagination(true);
			Result rt = DBQueryClient.getInstance().getResults(ctx, query);
			String first = print(rt);
			// Setting action again on the query object the Result hands back is what makes the
			// next getResults call yield the following page rather than repeat the first.
			rt.getQueryObject().setAction(true);
			String second = print(DBQueryClient.getInstance().getResults(ctx, rt.getQueryObject()));
			assertTrue(first.contains("dbqc1") && !first.contains("dbqc2"), first);
			assertTrue(second.contains("dbqc2"), second);
		} finally {
			ctx.close();
		}
	}
}
