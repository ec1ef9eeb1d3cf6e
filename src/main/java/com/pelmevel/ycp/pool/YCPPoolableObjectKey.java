package com.pelmevel.ycp.pool;

import java.util.Objects;

/**
 * Key of a keyed object pool: a key string of the pooled resource (e.g. a sub flow name or
 * protocol|host|port), its type ("JMS", "SMTP"), the transacted and external flags and the config
 * object the pooled objects are made from (a JMS connection, SMTP properties). Two keys are equal
 * when all five are equal.
 */
public class YCPPoolableObjectKey
{
	private String key;
	private String type;
	private boolean isTransacted;
	private boolean isExternal;
	private Object configObj;

	public String getKey() { return key; }
	public void setKey(String k) { key = k; }

	public String getType() { return type; }
	public void setType(String t) { type = t; }

	public boolean getIsTransacted() { return isTransacted; }
	public void setIsTransacted(boolean b) { isTransacted = b; }

	public boolean getIsExternal() { return isExternal; }
	public void setIsExternal(boolean b) { isExternal = b; }

	public Object getConfigObj() { return configObj; }
	public void setConfigObj(Object o) { configObj = o; }

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		YCPPoolableObjectKey k = (YCPPoolableObjectKey) o;
		return isTransacted == k.isTransacted && isExternal == k.isExternal && Objects.equals(key, k.key)
				&& Objects.equals(type, k.type) && Objects.equals(configObj, k.configObj);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(key, type, isTransacted, isExternal, configObj);
	}

	@Override
	public String toString()
	{
		return type + "_" + key + "_" + isTransacted + "_" + isExternal;
	}
}
