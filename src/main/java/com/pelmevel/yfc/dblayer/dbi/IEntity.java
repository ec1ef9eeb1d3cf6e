package com.pelmevel.yfc.dblayer.dbi;

/** The metadata of one entity, as its record classes see it. */
public interface IEntity {
	String getTableName();
}
