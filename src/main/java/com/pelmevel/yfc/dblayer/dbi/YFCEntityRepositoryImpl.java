package com.pelmevel.yfc.dblayer.dbi;

/** Holds the entity repository the application loaded at start-up. */
public class YFCEntityRepositoryImpl {
	private static volatile IEntityRepository instance;

	/** Null until the start-up has set the repository. */
	public static IEntityRepository getInstance() {
		return instance;
	}

	public static void setInstance(IEntityRepository repository) {
		instance = repository;
	}
}
