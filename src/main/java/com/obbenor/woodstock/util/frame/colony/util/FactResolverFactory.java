package com.obbenor.woodstock.util.frame.colony.util;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Gives the FactResolver named by the "colony.factresolver" setting (a class with a public no-arg
 * constructor), else the SingleSchemaFactResolver, which adds no facts.
 */
public class FactResolverFactory {

	private static final FactResolverFactory instance = new FactResolverFactory();

	private volatile FactResolver resolver;

	public static FactResolverFactory getInstance() {
		return instance;
	}

	public FactResolver getFactResolver() {
		FactResolver r = resolver;
		if (r == null) {
			String cls = Manager.getDBProperty("colony.factresolver");
			if (cls == null || cls.trim().length() == 0) {
				r = SingleSchemaFactResolver.getInstance();
			} else {
				try {
					r = (FactResolver) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("colony.factresolver " + cls + " cannot be made", e);
				}
			}
			resolver = r;
		}
		return r;
	}
}
