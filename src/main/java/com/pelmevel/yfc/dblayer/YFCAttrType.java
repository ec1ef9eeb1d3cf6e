package com.pelmevel.yfc.dblayer;

import java.util.Date;
import java.sql.Timestamp;

/**
 * One bind value of a prepared statement: the column it belongs to, the value and its java type
 * name ("String", "double", "long", "integer", "YTimestamp", "YDate", "YTime", "clob", "blob").
 * Numbers and dates given in another form are turned into the form the binder casts to.
 */
public class YFCAttrType {
	public String name;
	public Object value;
	public String dataType;

	public YFCAttrType(String name, Object value, String dataType) {
		this.name = name;
		this.dataType = dataType;
		this.value = toBindValue(value, dataType);
	}

	static Object toBindValue(Object value, String type) {
		if (value == null || type == null) {
			return value;
		}
		switch (type) {
		case "String":
			return value.toString();
		case "double": case "Double":
			return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
		case "long": case "Long":
			return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
		case "integer":
			return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
		case "YTimestamp": case "YDate":
			return (value instanceof Date && !(value instanceof Timestamp)) ? new Timestamp(((Date) value).getTime()) : value;
		default:
			return value;
		}
	}

	public String toString() {
		return name + ":" + dataType + "=" + value;
	}
}
