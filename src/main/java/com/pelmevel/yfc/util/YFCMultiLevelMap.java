package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Very Simple Multi Level Map Implementation.
 */
public class YFCMultiLevelMap {

	/**
	 * Represents the first level map.
	 */
	Map base = new HashMap();

	/**
	 * Levels of the target map. This parameter is checked for all the method's
	 * arguments. anything else other than 2 -5 levels is not supported.
	 */
	int iLevels = 0;

	/**
	 * Construct with number of levels.
	 * 
	 * @param levels
	 *            number of levels in the target map. this is used for
	 *            validation. base Map will be used as the first level map.
	 */
	public YFCMultiLevelMap(int levels) {
		// The level count is fixed here and every get and put checks it. A map built with 3 levels
		// accepts only the three-key get and four-argument put. Values outside 2 to 5 are accepted
		// but then no method passes the check.
		this.iLevels = levels;
	}

	/**
	 * Validate the number of levels stated respect to actual number of levels
	 * the map has.
	 * 
	 * @param levels
	 *            number of levels as called by the methods.
	 */
	private void validateLevels(int levels) {
		// For example, a map built with 4 levels that is called with get(a, b) throws YCP75_00015
		// with Instantiated=4 and Called=2.
		if (levels != iLevels) {
			YFCException ex = new YFCException("YCP75_00015");
			ex.setAttribute("Instantiated", Integer.toString(this.iLevels));
			ex.setAttribute("Called", Integer.toString(levels));
			throw ex;
		}
	}

	/**
	 * Gets the value stored for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @return the value, or null if none
	 */
	public Object get(Object key1, Object key2) {
		this.validateLevels(2);
		// Reads never create inner maps, so a get on absent keys leaves the structure unchanged. A
		// missing level and a stored null both return null.
		Map x = (Map) this.base.get(key1);
		if (x != null) {
			return x.get(key2);
		}
		return null;
	}

	/**
	 * Stores the value for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param value
	 *            value associated to the key
	 */
	public void put(Object key1, Object key2, Object value) {
		this.validateLevels(2);
		// Inner maps are created only when absent. Existing ones are reused, so other keys under
		// the same key1 are kept.
		Map x = (Map) this.base.get(key1);
		if (x == null) {
			x = new HashMap();
			base.put(key1, x);
		}
		x.put(key2, value);
	}

	/**
	 * Gets the value stored for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @return the value, or null if none
	 */
	public Object get(Object key1, Object key2, Object key3) {
		this.validateLevels(3);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);
		if (x == null) {
			return null;
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);
		if (y == null) {
			return null;
		}

		/* Return value */
		return y.get(key3);
	}

	/**
	 * Stores the value for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @param value
	 *            value associated to the key
	 */
	public void put(Object key1, Object key2, Object key3, Object value) {
		// Builds any missing intermediate maps top-down before storing the value, so later gets
		// with the same keys find every level.
		this.validateLevels(3);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);

		/* If doesn't exist, create */
		if (x == null) {
			x = new HashMap();
			this.base.put(key1, x);
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);

		/* If doesn't exist, create */
		if (y == null) {
			y = new HashMap();
			x.put(key2, y);
		}

		/* Store value */
		y.put(key3, value);
	}

	/**
	 * gets the specified element
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @param key4
	 *            fourth level key
	 * @return the value, or null if none
	 */
	public Object get(Object key1, Object key2, Object key3, Object key4) {
		this.validateLevels(4);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);
		if (x == null) {
			return null;
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);
		if (y == null) {
			return null;
		}

		/* Get 3rd level Map */
		Map z = (Map) y.get(key3);
		if (z == null) {
			return null;
		}

		/* Return value */
		return z.get(key4);
	}

	/**
	 * Stores the value for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @param key4
	 *            fourth level key
	 * @param value
	 *            value associated to the key
	 */
	public void put(Object key1, Object key2, Object key3, Object key4, Object value) {
		// Same rule as the three-level put, with one more intermediate map.
		this.validateLevels(4);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);

		/* If doesn't exist, create */
		if (x == null) {
			x = new HashMap();
			this.base.put(key1, x);
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);

		/* If doesn't exist, create */
		if (y == null) {
			y = new HashMap();
			x.put(key2, y);
		}

		/* Get 3rd level Map */
		Map z = (Map) y.get(key3);

		/* If doesn't exist, create */
		if (z == null) {
			z = new HashMap();
			y.put(key3, z);
		}

		/* Store value */
		z.put(key4, value);
	}

	/**
	 * gets the specified element
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @param key4
	 *            fourth level key
	 * @param key5
	 *            fifth level key
	 * @return the value, or null if none
	 */
	public Object get(Object key1, Object key2, Object key3, Object key4, Object key5) {
		this.validateLevels(5);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);
		if (x == null) {
			return null;
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);
		if (y == null) {
			return null;
		}

		/* Get 3rd level Map */
		Map z = (Map) y.get(key3);
		if (z == null) {
			return null;
		}

		/* Get 4th level Map */
		Map w = (Map) z.get(key4);
		if (w == null) {
			return null;
		}

		/* Return value */
		return w.get(key5);
	}

	/**
	 * Stores the value for the keys.
	 * 
	 * @param key1
	 *            first level key
	 * @param key2
	 *            second level key
	 * @param key3
	 *            third level key
	 * @param key4
	 *            fourth level key
	 * @param key5
	 *            fifth level key
	 * @param value
	 *            value associated to the key
	 */
	public void put(Object key1, Object key2, Object key3, Object key4, Object key5, Object value) {
		// Same rule as the three-level put, with two more intermediate maps.
		this.validateLevels(5);
		/* Get 1st level map */
		Map x = (Map) this.base.get(key1);

		/* If doesn't exist, create */
		if (x == null) {
			x = new HashMap();
			this.base.put(key1, x);
		}

		/* Get 2nd level Map */
		Map y = (Map) x.get(key2);

		/* If doesn't exist, create */
		if (y == null) {
			y = new HashMap();
			x.put(key2, y);
		}

		/* Get 3rd level Map */
		Map z = (Map) y.get(key3);

		/* If doesn't exist, create */
		if (z == null) {
			z = new HashMap();
			y.put(key3, z);
		}

		/* Get 4th level Map */
		Map w = (Map) z.get(key4);

		/* If doesn't exist, create */
		if (w == null) {
			w = new HashMap();
			z.put(key4, w);
		}

		/* Store value */
		w.put(key5, value);
	}

}
