/*
 * Describes one conflict found while applying an audit: its type, the key and entity of the record
 * that was found, the audit element, and the operation that was attempted. A reference entity can
 * be set later from within the package. Audits skipped because of the same conflict can be added
 * one at a time and counted.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

public class Conflict {
	/**
	 * Each type carries a readable reason that is shown next to displayed values and written into
	 * conflict results.
	 */
	public enum ConflictType {
		RECORD_ALREADY_EXISTS("Record already exists"), 
		RECORD_CHANGED("Record has been modified"), 
		RECORD_DOES_NOT_EXIST("Record does not exist");
		
		private final String reason;
		
		ConflictType(String reason) {
			this.reason = reason;
		}
		
		public String getReason() {
			return reason;
		}
	}
	
	/**
	 * Each constant's name also serves as its XML tag name.
	 */
	public enum AttemptedOperation {
		RecordConflictUpd, 
		RecordConflictIns, 
		RecordConflictDel;
		
		public String getTagName() {
			return toString();
		}
	}
	
	private final ConflictType type;
	private final String existingPK;
	private final YFCEntity existingEntity;
	private final YFCElement eAudit;
	private final AttemptedOperation op;
	private YFCEntity refEntity = null;
	/**
	 * Created on the first addIgnoredChange, so a conflict with nothing skipped keeps this null
	 * and reports a count of 0.
	 */
	private List<YFCElement> ignoredChanges = null;
	
	public Conflict(ConflictType type, String existingPK, YFCEntity existingEntity, YFCElement eAudit, AttemptedOperation op) {
		this.type = type;
		this.existingPK = existingPK;
		this.existingEntity = existingEntity;
		this.eAudit = eAudit;
		this.op = op;
	}
	
	void setRefEntity(YFCEntity e) {
		refEntity = e;
	}
	
	@Override
	public String toString() {
		// With no existing entity only the type is shown; otherwise the text is the type, the
		// table and the primary key, such as "RECORD_CHANGED: T: K".
		if (existingEntity == null) {
			return "" + type;
		} else {
			return type + ": " + existingEntity.getTableName() + ": "
					+ existingEntity.getPrimaryKey();
		}
	}
	
	public String getPK() {
		return existingPK;
	}

	public YFCElement getAudit() {
		return eAudit;
	}

	public YFCEntity getEntity() {
		return existingEntity;
	}
	
	public ConflictType getType() {
		return type;
	}
	
	public YFCEntity getRefEntity() {
		return refEntity;
	}
	
	public AttemptedOperation getOperation() {
		return op;
	}
	
	public void addIgnoredChange(YFCElement audit) {
		if (ignoredChanges == null) {
			ignoredChanges = new ArrayList<YFCElement>();
		}
		ignoredChanges.add(audit);
	}
	
	public int getIgnoredChangeCount() {
		if (ignoredChanges == null) {
			return 0;
		}
		return ignoredChanges.size();
	}
}
