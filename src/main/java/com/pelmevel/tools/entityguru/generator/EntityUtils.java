package com.pelmevel.tools.entityguru.generator;

/** Helpers of the generators that need an entity and one of its attributes. */
public class EntityUtils {

	/** The Java type an entity class declares for the attribute. */
	public static String getJavaType(Entity entity, Attribute attribute) {
		return attribute.getJavaType();
	}
}
