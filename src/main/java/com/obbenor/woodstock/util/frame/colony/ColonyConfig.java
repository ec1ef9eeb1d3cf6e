package com.obbenor.woodstock.util.frame.colony;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colonies and their pools, read from the jdbcService settings. There is one colony, the
 * default one ("colony.default.id", "colony.default.key", "colony.default.pkprefix"), with a pool
 * for each table type in "colony.tabletypes"; "colony.pool.<TableType>" names the pool of a type,
 * the "dbPool" setting is the pool of any type not named.
 */
public class ColonyConfig {

	private static final ColonyConfig instance = new ColonyConfig();

	private volatile ColonyImpl defaultColony;

	private ColonyConfig() {
	}

	public static ColonyConfig getInstance() {
		return instance;
	}

	private static String setting(String key, String defaultValue) {
		String value = Manager.getDBProperty(key);
		return (value == null || value.trim().length() == 0) ? defaultValue : value.trim();
	}

	private ColonyImpl defaultColony() {
		ColonyImpl colony = defaultColony;
		if (colony == null) {
			colony = new ColonyImpl(setting("colony.default.key", "DEFAULT"), setting("colony.default.id", "DEFAULT"),
					setting("colony.default.pkprefix", "20"), "ACTIVE");
			for (String tableType : setting("colony.tabletypes", "CONFIGURATION,MASTER,METADATA,STATISTICS,TRANSACTION").split(",")) {
				tableType = tableType.trim();
				colony.addColonyPool(new ColonyPoolImpl(tableType, setting("colony.pool." + tableType, Manager.getProperty("dbPool"))));
			}
			defaultColony = colony;
		}
		return colony;
	}

	/**
	 * The settings are read again on next use.
	 */
	public void refresh() {
		defaultColony = null;
	}

	public Colony getDefaultColony(YFCDBContext ctx) {
		return defaultColony();
	}

	public List<Colony> getColonyList(YFCDBContext ctx) {
		List<Colony> list = new ArrayList<Colony>();
		list.add(defaultColony());
		return list;
	}

	/**
	 * Null for an unknown id.
	 */
	public Colony getColony(YFCDBContext ctx, String colonyId) {
		Colony colony = defaultColony();
		return colony.getColonyId().equals(colonyId) ? colony : null;
	}

	public Colony getColonyByKey(YFCDBContext ctx, String colonyKey) {
		Colony colony = defaultColony();
		return colony.getColonyKey().equals(colonyKey) ? colony : null;
	}

	public boolean isDefaultColonyKey(YFCDBContext ctx, String colonyKey) {
		return defaultColony().getColonyKey().equals(colonyKey);
	}

	/**
	 * The colony a key of the map type is mapped to; with multischema off, the default colony.
	 * The mapping.ColonyLookup is reached by name: it reads the generated PLT_Colony_Map layer, which the
	 * entity generators build on these classes, so this class must compile before it.
	 */
	public String getColonyIdMapping(YFCDBContext ctx, String mapType, String mapKey) {
		if (!ColonyUtil.isEnabled()) {
			return defaultColony().getColonyId();
		}
		try {
			Object lookup = Class.forName("com.obbenor.woodstock.util.frame.colony.mapping.ColonyLookup").getMethod("getInstance").invoke(null);
			return (String) lookup.getClass().getMethod("getColonyId", YFCDBContext.class, String.class, String.class).invoke(lookup, ctx, mapType, mapKey);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("colony mapping lookup failed for " + mapType + " " + mapKey, e);
		}
	}

	/**
	 * "colony.tabletype.<TABLE_NAME>", else "colony.default.tabletype" (TRANSACTION).
	 */
	public String getDefaultTableTypeForTable(String tableName) {
		String def = setting("colony.default.tabletype", "TRANSACTION");
		return tableName == null ? def : setting("colony.tabletype." + tableName.toUpperCase(), def);
	}

	/**
	 * "colony.sequence.tabletype.<SEQUENCE>", else the current table type, else the default one.
	 */
	public String getTableTypeForSequence(String sequenceName, String currentTableType) {
		String current = currentTableType == null ? getDefaultTableTypeForTable(null) : currentTableType;
		return sequenceName == null ? current : setting("colony.sequence.tabletype." + sequenceName.toUpperCase(), current);
	}

	/**
	 * "colony.keyed.tabletypes" (TRANSACTION) lists the table types spread over colonies by key.
	 */
	public boolean isKeyedTableType(String tableType) {
		if (tableType == null) {
			return false;
		}
		for (String t : Arrays.asList(setting("colony.keyed.tabletypes", "TRANSACTION").split(","))) {
			if (t.trim().equalsIgnoreCase(tableType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The pool of the table type in the colony (the default colony when the id is void); the
	 * "dbPool" setting when the colony has no pool of that type.
	 */
	public String getPoolId(String colonyId, String tableType) {
		Colony colony = (colonyId == null || colonyId.length() == 0) ? defaultColony() : getColony(null, colonyId);
		ColonyPool pool = colony == null ? null : colony.getColonyPool(tableType);
		return pool == null ? Manager.getProperty("dbPool") : pool.getPoolId();
	}
}
