package com.pelmevel.shared.dbclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.dbi.YFS_User;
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
		assertFalse(key.trim().isEmpty());

		YFS_User read = home.selectWithPK(ctx, key);
		assertEquals("Before", read.getUsername());
		assertEquals(key, home.selectWithLoginID(ctx, "hometest").getUser_Key());
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("LOGINID", "=", "hometest");
		assertEquals(1, home.listWithWhere(ctx, qb, 10).size());

		read.setUsername("After");
		home.update(ctx, read);
		ctx.commit();
		assertEquals(read.getLockid(), home.selectWithPK(ctx, key).getLockid());
		assertEquals(1, read.getLockid());
		u.setUsername("Stale");
		YFCException stale = assertThrows(YFCException.class, () -> home.update(ctx, u));
		assertEquals("YFC0009", stale.getLastErrorCode());
		ctx.rollback();
		assertEquals("After", home.selectWithPK(ctx, key).getUsername());

		home.delete(ctx, home.selectWithPK(ctx, key));
		ctx.commit();
		assertNull(home.selectWithPK(ctx, key));
	}

	@Test
	void uomThroughGeneratedCacheHome() throws Exception {
		// Nothing in the tree loads the cache homes by name yet; a cache home takes over its
		// table's home once its class is initialized.
		Class.forName(YFS_UomDBCacheHome.class.getName());
		YFS_UomDBCacheHome home = (YFS_UomDBCacheHome) YFS_UomDBHome.getInstance();
		YFS_Uom m = YFS_Uom.newInstance(ctx);
		m.setOrganization_Code("HOMETEST");
		m.setUom("EACH");
		m.setUom_Type("QTY");
		home.insert(ctx, m);
		ctx.commit();
		ctx.close();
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
		assertEquals(3, home.listWithWhere(ctx, qb, 10).size());
	}
}
