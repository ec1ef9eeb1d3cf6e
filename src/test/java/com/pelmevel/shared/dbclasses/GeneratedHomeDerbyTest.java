/*
 * Exercises generated database homes against embedded Derby through a YCPContext opened before and
 * closed after each test. Each test writes through a home, commits, and reads back through the
 * home, through a view home or with plain SQL. The cases are a plain home's lock-id checks on
 * update and delete, a cache home's cache and its clearing, a view's reading of its table, and
 * read-only permission across permission rows.
 */
package com.pelmevel.shared.dbclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.shared.dbi.YFSImportView;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

/** Generated homes on embedded Derby: the plain home of YFS_User and the cache home of YFS_Uom. */
public class GeneratedHomeDerbyTest {

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("hometest", "GeneratedHomeDerbyTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	@Test
	void userThroughGeneratedHome() throws Exception {
		YFS_UserDBHome home = YFS_UserDBHome.getInstance();
		YFS_User u = YFS_User.newInstance(ctx);
		u.setLoginid("hometest");
		u.setUsername("Before");
		home.insert(ctx, u);
		ctx.commit();
		String key = u.getUser_Key();
		// The home fills the key on insert. It is checked after trimming, so a key of only spaces
		// would count as empty.
		assertFalse(key.trim().isEmpty());

		YFS_User read = home.selectWithPK(ctx, key);
		assertEquals("Before", read.getUsername());
		assertEquals(key, home.selectWithLoginID(ctx, "hometest").getUser_Key());
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("LOGINID", "=", "hometest");
		// listWithWhere takes the query builder and a row limit of 10.
		assertEquals(1, home.listWithWhere(ctx, qb, 10).size());

		read.setUsername("After");
		home.update(ctx, read);
		ctx.commit();
		assertEquals(read.getLockid(), home.selectWithPK(ctx, key).getLockid());
		// After one update, both the object passed in and the stored row hold lock id 1.
		assertEquals(1, read.getLockid());
		// u still carries its lock id from the insert, so the update is rejected as stale with
		// YFC0009 and the delete with YFC0010. Each rollback ends the failed transaction before
		// the next step.
		u.setUsername("Stale");
		YFCException stale = assertThrows(YFCException.class, () -> home.update(ctx, u));
		assertEquals("YFC0009", stale.getLastErrorCode());
		ctx.rollback();
		assertEquals("After", home.selectWithPK(ctx, key).getUsername());
		YFCException staleDelete = assertThrows(YFCException.class, () -> home.delete(ctx, u));
		assertEquals("YFC0010", staleDelete.getLastErrorCode());
		ctx.rollback();

		// A freshly read row carries the current lock id, so this delete succeeds and the select
		// then returns null.
		home.delete(ctx, home.selectWithPK(ctx, key));
		ctx.commit();
		assertNull(home.selectWithPK(ctx, key));
	}

	@Test
	void uomThroughGeneratedCacheHome() throws Exception {
		// YCPCacheSetup loads the cache homes that resources/dbclassCache.properties names; a cache
		// home takes over its table's home once its class is initialized.
		Class.forName(YFS_UomDBCacheHome.class.getName());
		// The cast holds only after the class initialisation above has run.
		YFS_UomDBCacheHome home = (YFS_UomDBCacheHome) YFS_UomDBHome.getInstance();
		YFS_Uom m = YFS_Uom.newInstance(ctx);
		m.setOrganization_Code("HOMETEST");
		m.setUom("EACH");
		m.setUom_Type("QTY");
		home.insert(ctx, m);
		ctx.commit();
		ctx.close();
		// A new context is used, so the list is not read within the context that inserted.
		ctx = new YCPContext("hometest", "GeneratedHomeDerbyTest");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", "HOMETEST");
		assertEquals(1, home.listWithWhere(ctx, qb, 10).size());

		// A row written past the home is not seen while the cached list stands...
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO YFS_UOM VALUES ('HOMETEST-RAW','HOMETEST','BOX','QTY',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)")) {
			ps.executeUpdate();
		}
		ctx.commit();
		assertEquals(1, home.listWithWhere(ctx, qb, 10).size());
		// A lookup by key through the cache home still finds the first row.
		assertEquals("EACH", home.selectWithPK(ctx, m.getUom_Key()).getUom());

		// ...and a write through the home clears the cache.
		YFS_Uom second = YFS_Uom.newInstance(ctx);
		second.setOrganization_Code("HOMETEST");
		second.setUom("CASE");
		second.setUom_Type("QTY");
		home.insert(ctx, second);
		ctx.commit();
		ctx.close();
		ctx = new YCPContext("hometest", "GeneratedHomeDerbyTest");
		// Three rows, EACH, the raw BOX and CASE, show that the list was read from the table
		// again.
		assertEquals(3, home.listWithWhere(ctx, qb, 10).size());
	}

	@Test
	void viewEntityReadsTheRowsOfItsTable() throws Exception {
		YFSImport imp = YFSImport.newInstance(ctx);
		imp.setFlowName("VIEWTEST");
		imp.setStatus("00");
		imp.setMessage("<Order/>");
		YFSImportDBHome.getInstance().insert(ctx, imp);
		ctx.commit();
		// This listWithWhere takes a raw WHERE clause instead of a query builder, and get(0) needs
		// at least one match.
		YFSImportView row = (YFSImportView) YFSImportViewDBHome.getInstance()
				.listWithWhere(ctx, "WHERE FLOW_NAME = 'VIEWTEST' AND STATUS = '00'", 10).get(0);
		assertEquals(imp.getImportKey(), row.getImportKey());
		assertEquals("<Order/>", row.getMessage());
	}

	@Test
	void groupHoldsAResourceReadOnlyOnlyThroughReadOnlyRows() throws Exception {
		YFS_User_Group group = YFS_User_Group.newInstance(ctx);
		group.setUsergroup_Id("ROGROUP");
		YFS_User_GroupDBHome.getInstance().insert(ctx, group);
		YFS_Resource res = YFS_Resource.newInstance(ctx);
		res.setResource_Id("ROTEST");
		YFS_ResourceDBHome.getInstance().insert(ctx, res);
		YFS_Resource_Permission perm = YFS_Resource_Permission.newInstance(ctx);
		perm.setResource_Key(res.getResource_Key());
		perm.setUsergroup_Key(group.getUsergroup_Key());
		perm.setRead_Only("Y");
		YFS_Resource_PermissionDBHome.getInstance().insert(ctx, perm);
		ctx.commit();
		// With only a read-only row, the group holds the resource read-only.
		assertTrue(group.hasReadOnlyPermission(res));

		YFS_Resource_Permission full = YFS_Resource_Permission.newInstance(ctx);
		full.setResource_Key(res.getResource_Key());
		full.setUsergroup_Key(group.getUsergroup_Key());
		full.setRead_Only("N");
		YFS_Resource_PermissionDBHome.getInstance().insert(ctx, full);
		ctx.commit();
		// A second row with Read_Only N for the same pair turns the answer false, so read-only
		// holds only while every row is read-only.
		assertFalse(group.hasReadOnlyPermission(res));
	}
}
