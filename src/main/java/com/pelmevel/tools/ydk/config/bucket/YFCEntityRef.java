/*
 * Handle to one entity that keeps reading apart from writing: callers load the entity, change it
 * and hand it back through save, while attributes and a header travel with the reference.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.synch.EntityHeader;
import com.pelmevel.yfc.dblayer.YFCEntity;

public interface YFCEntityRef {
	YFCEntity loadEntityForRead();
	
	YFCEntity loadEntityForWrite();
	
	void setAttribute(String key, String value);
	
	String getPrimaryKey();
	
	String getAttribute(String key);
	
	void save(YFCEntity ent);
	
	void setEntityHeader(EntityHeader header);
	EntityHeader getEntityHeader();
}
