/*
 * Supports multi-schema (colony) deployments: when ColonyUtil reports colonies enabled, colony id,
 * version, primary-key prefix and connections come from ColonyConfig and the context's pool
 * resolver, and otherwise each helper returns a fixed default such as "DEFAULT", the "20" prefix
 * or the context's own connection. TableTypeHelper maps an entity or DB home to its default table
 * type through its table name, and ConnectionHelper maps table types to pools and compares pools
 * by their stored JDBC configuration. ConnectionHelper also builds a fresh context through a
 * reflectively found createEnvironment call, copies state from the old context into it and pushes
 * a resolver partition. Callers must pass the pair it returns to removePartitionFromContext to pop
 * that partition.
 */
package com.pelmevel.ycp.util;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.shared.dbclasses.PLT_DbPoolDBHome;
import com.pelmevel.shared.dbi.PLT_DbPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPMultiSchemaHelper {

	/**
	 * Used only by ConnectionHelper for verbose tracing and timers.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPMultiSchemaHelper.class);

	/**
	 * The context is ignored, so the answer depends only on the global colony flag.
	 */
	public static boolean isMultiSchemaEnabled(YFSContext ctx) {
		return ColonyUtil.isEnabled();
	}

	/**
	 * Stays "DEFAULT" when colonies are off or the resolver's colony id is void.
	 */
	public static String getColonyID(YFSContext ctx) {
		String colonyId = "DEFAULT";
		if (ColonyUtil.isEnabled() && !YFCObject.isVoid(ctx.getPoolResolver().getColonyId())) {
			colonyId = ctx.getPoolResolver().getColonyId();
		}
		return colonyId;
	}

	public static String getVersion(YFSContext ctx) {
		if (ColonyUtil.isEnabled()) {
			return ColonyUtil.getVersion();
		} else {
			// With colonies off, the version comes from the "yfs" property set.
			return Manager.getProperty("yfs", "sterling.foundation.version");
		}
	}

	/**
	 * Falls back to "20" when colonies are off, the colony is not configured (null) or its prefix
	 * is void.
	 */
	public static String getPrimaryKeyPrefix(YFSContext ctx) {
		if (ColonyUtil.isEnabled()) {
			Colony oColony = ColonyConfig.getInstance().getColony(ctx, ctx.getPoolResolver().getColonyId());
			if (oColony != null && !YFCObject.isVoid(oColony.getPkPrefix())) {
				return oColony.getPkPrefix();
			}
		}
		return "20"; // Defaulting to the normal keys
	}

	public static List<Colony> getColonyListForVersion(YFSContext ctx) {
		if (ColonyUtil.isEnabled()) {
			return ColonyConfig.getInstance().getColonyList(ctx);
		} else {
			// An empty list rather than null, so callers can iterate without a null check.
			return new ArrayList<Colony>();
		}
	}

	/**
	 * Both typed overloads funnel into one loop, so a single call never mixes entities and DB
	 * homes.
	 */
	public static boolean areEntitiesOnInSameSchema(YFSContext ctx, Entity... entityList) {
		return internal_areEntitiesOnInSameSchema(ctx, entityList);
	}

	public static boolean areEntitiesOnInSameSchema(YFSContext ctx, YFCEntityDBHome... dbHomeList) {
		return internal_areEntitiesOnInSameSchema(ctx, dbHomeList);
	}

	/**
	 * With colonies off, every set counts as one schema, and a single element trivially matches.
	 * An empty array reaches the loop with nothing to compare and also returns true.
	 */
	private static boolean internal_areEntitiesOnInSameSchema(YFSContext ctx, Object[] objList) {
		if (!ColonyUtil.isEnabled()) {
			return true;
		}
		if (objList.length < 0) {
			throw new YFCException("Entities must be passed");
		} else if (objList.length == 1) {
			return true;
		}
		try {
			String sMainPool = null;
			// The first element's pool becomes the reference and each later pool is compared only
			// with it, returning false at the first mismatch. For example, pools P1, P1, P2 pass
			// the second element on equal ids and then compare the stored configs of P1 and P2.
			for (int i = 0; i < objList.length; i++) {
				Object obj = objList[i];
				String sTableType = null;
				if (obj instanceof Entity) {
					Entity oEntity = (Entity) obj;
					sTableType = TableTypeHelper.getDefaultTableType(ctx, oEntity);
				} else if (obj instanceof YFCEntityDBHome) {
					YFCEntityDBHome oEntityDBHome = (YFCEntityDBHome) obj;
					sTableType = TableTypeHelper.getDefaultTableType(ctx, oEntityDBHome);
				} else {
					throw new YFCException("Unsupported Object type");
				}
				String sPoolId = ctx.getPoolResolver().getPoolIdForTableType(sTableType);
				if (i == 0) {
					sMainPool = sPoolId;
				} else {
					if (!ConnectionHelper.arePoolsForSameDatabase(ctx, sMainPool, sPoolId)) {
						return false;
					}
				}
			}
			return true;
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Case-insensitive substring match, so a mixed-case driver class name still matches. Any
	 * driver containing neither string is rejected with a RuntimeException.
	 */
	public static int getDBTypeFromDriver(String sDriver) {
		if (sDriver.toLowerCase().contains("oracle")) {
			return 1;
		} else if (sDriver.toLowerCase().contains("db2")) {
			return 3;
		} else {
			throw new RuntimeException("Unsupported Database Driver");
		}
	}

	/**
	 * Unlike the driver check, the whole vendor string must match, ignoring case, so a vendor with
	 * extra text is rejected.
	 */
	public static int getDBTypeFromVendor(String sVendor) {
		if (sVendor.toUpperCase().equals("ORACLE")) {
			return 1;
		} else if (sVendor.toUpperCase().equals("DB2")) {
			return 3;
		} else {
			throw new RuntimeException("Unsupported Database Vendor");
		}
	}

	public static class TableTypeHelper {
		public static String getDefaultTableType(YFSContext ctx, YFCEntityDBHome entityDBHome) {
			// A null home yields "" without a lookup. The context is unused, and the type depends
			// only on the table name.
			if (entityDBHome == null) {
				return "";
			}
			return ColonyConfig.getInstance().getDefaultTableTypeForTable(entityDBHome.getTableName());
		}

		public static String getDefaultTableType(YFSContext ctx, Entity entity) {
			if (entity == null) {
				return "";
			}
			return ColonyConfig.getInstance().getDefaultTableTypeForTable(entity.getTableName());
		}

		/**
		 * Linear scan of the repository's supported types. A null repository or a null list gives
		 * false.
		 */
		public static boolean isTableTypeValid(YFSContext ctx, String tableType) {
			EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
			if (er != null) {
				List<String> oSupportedTableTypes = er.getAllSupportedTableTypes();
				if (oSupportedTableTypes != null) {
					for (String sTableType : oSupportedTableTypes) {
						if (YFCObject.equals(sTableType, tableType)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	public static class ConnectionHelper {
		/**
		 * Filled once by the static block below. Because YFCException is unchecked, any lookup
		 * failure there escapes the initializer and the class fails to load.
		 */
		private static Method _createEnvironment = null;
		private static Object _api = null;

		static {
			try {
				Object oYIFClientFactory = YIFClientFactory.getInstance();
				Class classYIFClientFactory = YIFClientFactory.getInstance().getClass();
				// getDeclaredMethod finds only methods declared on the factory's runtime class,
				// not inherited ones.
				Method methodGetLocalApi = classYIFClientFactory.getDeclaredMethod("getLocalApi");
				_api = methodGetLocalApi.invoke(oYIFClientFactory);
				Class classYIFApi = Class.forName("com.pelmevel.interop.japi.YIFApi");

				// Looked up on the YIFApi type and later invoked on _api in createNewContext.
				_createEnvironment = classYIFApi.getDeclaredMethod("createEnvironment", Document.class);
			} catch (SecurityException e) {
				throw new YFCException(e);
			} catch (NoSuchMethodException e) {
				throw new YFCException(e);
			} catch (IllegalArgumentException e) {
				throw new YFCException(e);
			} catch (IllegalAccessException e) {
				throw new YFCException(e);
			} catch (InvocationTargetException e) {
				throw new YFCException(e);
			} catch (ClassNotFoundException e) {
				throw new YFCException(e);
			}
		}

		public static boolean arePoolsForSameDatabase(YFSContext ctx, String sPoolId1, String sPoolId2) {
			// Equal ids short-circuit without reading the database.
			if (YFCObject.equals(sPoolId1, sPoolId2)) {
				return true;
			} else {
				try {
					PLTQueryBuilder qry1 = new PLTQueryBuilder();
					qry1.appendString("POOL_ID", "=", sPoolId1);

					PLTQueryBuilder qry2 = new PLTQueryBuilder();
					qry2.appendString("POOL_ID", "=", sPoolId2);

					PLT_DbPool pool1 = PLT_DbPoolDBHome.getInstance().selectWithWhere(ctx, qry1);
					PLT_DbPool pool2 = PLT_DbPoolDBHome.getInstance().selectWithWhere(ctx, qry2);
					// A pool id with no row counts as a different database.
					if (pool1 == null || pool2 == null) {
						// One of the pools does not exist
						return false;
					} else {
						YFCDocument jdbcDoc1 = com.pelmevel.yfc.dom.YFCDocument.parse(pool1.getPool_Config());
						YFCDocument jdbcDoc2 = com.pelmevel.yfc.dom.YFCDocument.parse(pool2.getPool_Config());

						YFCElement jdbcElem1 = jdbcDoc1.getDocumentElement();
						YFCElement jdbcElem2 = jdbcDoc2.getDocumentElement();
						// Every pair of params with the same name (url, user or schema) is
						// compared by value. A name present in only one config is never compared,
						// so it cannot cause false. For example, equal urls but different users
						// return false.
						for (YFCElement param1 : jdbcElem1.getChildren("param")) {
							for (YFCElement param2 : jdbcElem2.getChildren("param")) {
								if ((YFCObject.equals(param1.getAttribute("name"), "url") && YFCObject.equals(param2.getAttribute("name"), "url"))
										|| (YFCObject.equals(param1.getAttribute("name"), "user") && YFCObject.equals(param2.getAttribute("name"), "user"))
										|| (YFCObject.equals(param1.getAttribute("name"), "schema") && YFCObject.equals(param2.getAttribute("name"), "schema"))) {
									if (!YFCObject.equals(param1.getAttribute("value"), param2.getAttribute("value"))) {
										return false;
									}
								}
							}
						}
						return true;
					}
				} catch (Exception e) {
					throw new YFCException(e);
				}
			}
		}

		/**
		 * Entity to default table type to connection. With colonies off, the context's single
		 * connection serves every entity.
		 */
		public static Connection getConnectionForEntity(YFSContext ctx, YFCEntityDBHome entityDBHome) {
			if (!isMultiSchemaEnabled(ctx)) {
				return ctx.getConnection();
			} else {
				String sTableType = TableTypeHelper.getDefaultTableType(ctx, entityDBHome);
				return getConnectionForTableType(ctx, sTableType);
			}
		}

		public static Connection getConnectionForTableType(YFSContext ctx, String sTableType) {
			if (!isMultiSchemaEnabled(ctx)) {
				return ctx.getConnection();
			} else {
				return ctx.getConnectionForTableType(sTableType);
			}
		}

		/**
		 * Returns {newCtx, partitionId}, and partitionId is null when colonies are off. The timer
		 * starts and ends only while verbose logging is enabled.
		 */
		public static Object[] getNewContext(YFSContext oldCtx, String classMethodName) {
			try {
				if (cat.isVerboseEnabled()) {
					cat.beginTimer("ConnectionHelper.getNewContext");
				}
				YFSContext newCtx = null;
				String partitionId = null;
				newCtx = createNewContext(oldCtx);
				if (newCtx == null) {
					throw new YFCException("Connection Could Not Be Established");
				}
				if (cat.isVerboseEnabled()) {
					if (cat.isVerboseEnabled())
						cat.verbose("New Context Requested By: " + classMethodName);
					if (cat.isVerboseEnabled())
						cat.verbose("A new Environment was obtained ? " + (newCtx != oldCtx));
					if (cat.isVerboseEnabled())
						cat.verbose("getDBDate: " + oldCtx.getDBDate());
					if (cat.isVerboseEnabled())
						cat.verbose("isDataSecurityExtensionDisabled: " + oldCtx.isDataSecurityExtensionDisabled());
					if (cat.isVerboseEnabled())
						cat.verbose("isUserTokenIgnored: " + oldCtx.isUserTokenIgnored());
					if (cat.isVerboseEnabled())
						cat.verbose("oldCtx.getTokenID: " + oldCtx.getTokenID());
					if (cat.isVerboseEnabled())
						cat.verbose("isSystemCall: " + oldCtx.isSystemCall());
				}
				// Copies DB time, security flags, token and app context info, then marks the new
				// context as a system call before pushing the partition.
				newCtx.setDBTime(oldCtx.getDBDate());
				newCtx.setDataSecurityExtensionDisabled(oldCtx.isDataSecurityExtensionDisabled());
				newCtx.setUserTokenIgnored(oldCtx.isUserTokenIgnored());
				newCtx.setTokenID(oldCtx.getTokenID());
				newCtx.getAppContextInfoMap().putAll(oldCtx.getAppContextInfoMap());
				newCtx.setSystemCall(true);
				prepareNewContextForDS(newCtx, oldCtx);
				if (ColonyUtil.isEnabled()) {
					// The pushed partition must later be popped through removePartitionFromContext
					// with this same array.
					partitionId = newCtx.getPoolResolver().pushPartition("YSCMultiSchemaHelper.getNewContext");
					copyFactsFromOldCtxToNewCtx(oldCtx, newCtx);
				}
				return new Object[] { newCtx, partitionId };
			} finally {
				if (cat.isVerboseEnabled()) {
					cat.endTimer("ConnectionHelper.getNewContext");
				}
			}
		}

		private static void prepareNewContextForDS(YFSContext newCtx, YFSContext oldCtx) {
			// Hands the old context's AccessPolicyCache transaction object to the new context.
			cat.verbose("Setting AP Cache objects on new context ....");
			newCtx.setTxnObject("AccessPolicyCache", oldCtx.getTxnObject("AccessPolicyCache"));
		}

		private static YFSContext createNewContext(YFSContext ctx) {
			YFSContext newCtx = null;
			// The environment request carries only the old context's user id and program id.
			YFCDocument envDoc = YFCDocument.createDocument("YFSEnvironment");
			envDoc.getDocumentElement().setAttribute("userId", ctx.getUserID());
			envDoc.getDocumentElement().setAttribute("progId", ctx.getProgID());
			try {
				// Reflective call through the handles cached by the static block. The returned
				// environment is mapped to its context by YFSContextManager.
				Object oEnv = _createEnvironment.invoke(_api, envDoc.getDocument());
				YFSEnvironment env = (YFSEnvironment) oEnv;
				newCtx = YFSContextManager.getInstance().getContextFor(env);
				return newCtx;
			} catch (IllegalArgumentException e) {
				throw new YFCException(e);
			} catch (IllegalAccessException e) {
				throw new YFCException(e);
			} catch (InvocationTargetException e) {
				throw new YFCException(e);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}

		private static void copyFactsFromOldCtxToNewCtx(YFSContext oldCtx, YFSContext newCtx) {
			// Skipped when the manager returned the same context, so facts are copied only between
			// distinct resolvers.
			if (ColonyUtil.isEnabled() && (oldCtx != newCtx)) {
				newCtx.getPoolResolver().addAllFacts(oldCtx.getPoolResolver());
			}
		}

		public static void removePartitionFromContext(Object[] pair, String classMethodName) {
			// A null pair or a null partition id (colonies off) makes this a no-op.
			// classMethodName is not used.
			if (pair != null && pair[1] != null) {
				String partitionId = (String) pair[1];
				YFSContext ctx = (YFSContext) pair[0];
				ctx.getPoolResolver().popPartition(partitionId);
			}
		}
	}
}
