/*
 * Builds one instance when the class loads and fills a fixed set of four API names for which
 * rollback-only is not supported; every name outside that set is reported as supported.
 */
package com.pelmevel.interop.services.api;

import java.util.HashSet;
import java.util.Set;

public class ApiSupport {
	private Set rollbackOnlyNotSupported;
	private static ApiSupport _instance = new ApiSupport();

	private ApiSupport() {
		initRollbackOnlyList();
	}

	private final void initRollbackOnlyList() {
		rollbackOnlyNotSupported = new HashSet();
		rollbackOnlyNotSupported.add("syncLoadedInventory");
		rollbackOnlyNotSupported.add("closeManifest");
		rollbackOnlyNotSupported.add("executeCollection");
		rollbackOnlyNotSupported.add("processOrderPayments");
	}
	public static ApiSupport getInstance() {
		return _instance;
	}
	
	/**
	 * A null name is not in the set, so it returns true.
	 */
	boolean isRollbackOnlySupported(String apiName) {
		 return !rollbackOnlyNotSupported.contains(apiName);
	}
}
