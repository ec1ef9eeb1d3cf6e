package com.pelmevel.yfc.dblayer.dbi;

/** The entities of the application, by entity name. */
public interface IEntityRepository {
	/** The entity of that name, or null. */
	IEntity getIEntity(String name);
}
