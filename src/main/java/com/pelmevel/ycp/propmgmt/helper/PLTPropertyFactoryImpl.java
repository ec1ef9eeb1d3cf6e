package com.pelmevel.ycp.propmgmt.helper;

/**
 * Hands out the helper that reads database properties. A delegate factory set on the shared
 * instance (as the developer toolkit does) supplies the helper instead.
 */
public class PLTPropertyFactoryImpl {
	private static final PLTPropertyFactoryImpl instance = new PLTPropertyFactoryImpl();

	private volatile PLTPropertyFactoryImpl delegate = null;
	private PLTPropertyHelper helper = null;

	public static PLTPropertyFactoryImpl getImplInstance() {
		return instance;
	}

	public void setDelegate(PLTPropertyFactoryImpl delegate) {
		this.delegate = delegate;
	}

	public PLTPropertyHelper getPropertyImpl() {
		PLTPropertyFactoryImpl d = delegate;
		if (d != null) {
			return d.getPropertyImpl();
		}
		synchronized (this) {
			if (helper == null) {
				helper = new PLTPropertyHelper();
			}
			return helper;
		}
	}
}
