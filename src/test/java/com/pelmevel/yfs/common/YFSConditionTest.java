/*
 * Checks conditions against key=value data buffers, each through a new YFSCondition. All three
 * buffers join their A and B values into xy ("x"+"y", "xy"+"", ""+"xy"). Only the first matches A
 * = 'x' AND B = 'y', so a result cache that did not keep the values apart would answer true for
 * all three.
 */
package com.pelmevel.yfs.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.util.YFCDataBuf;

/** Pipeline conditions checked against data buffers, through the result cache. */
public class YFSConditionTest {

	private static boolean check(String cond, String data) {
		return new YFSCondition().doCheck(null, new YFCDataBuf(data), 0, "", cond);
	}

	@Test
	void aCachedResultIsNotReturnedForOtherValues() {
		String cond = "A = 'x' AND B = 'y'";
		assertTrue(check(cond, "A=x&B=y"));
		assertFalse(check(cond, "A=xy&B="));
		assertFalse(check(cond, "A=&B=xy"));
	}
}
