/*
 * A record tree node that carries one conflict. It adds that conflict to the count inherited from
 * its parent class. It also appends the conflict's reason to values formatted for display, so "A"
 * becomes "A - Record already exists".
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.tools.ydk.config.ConfigRecordNode;
import com.pelmevel.tools.ydk.config.ConfigTreeContainer;

public class ConfigRecordConflictNode extends ConfigRecordNode {
    private final Conflict conflict;
   
    public ConfigRecordConflictNode(ConfigTreeContainer ctr, Conflict c) {
        super(ctr);
        conflict = c;    
    }
    
    public Conflict getConflict() {
        return conflict;
    }
    
    public int getConflictCount() {
        return super.getConflictCount() + 1;
    }
    
    @Override
	protected String formatValueForDisplay(String val) {
		return val + " - " + conflict.getType().getReason();
	}
}
