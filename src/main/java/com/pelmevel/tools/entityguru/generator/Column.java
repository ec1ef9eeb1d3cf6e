package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dblayer.SCIndexedEntityList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One database column of an entity as the generated DB homes read it: setValue copies the value at
 * a result set position into the entity's field, addToList indexes the entity under that value.
 */
public abstract class Column<T> {

	public abstract void setValue(ResultSet rs, T obj, int i) throws SQLException;

	public abstract void addToList(T obj, SCIndexedEntityList oList) throws SQLException;
}
