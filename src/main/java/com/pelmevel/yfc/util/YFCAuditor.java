/*
 * Collects property changes for each source object. Registered as a PropertyChangeListener, it
 * keeps one AuditRecord per event source, and inside it one PropertyRecord per property name. For
 * each property the first old value seen is kept, while the new value is overwritten by every
 * later event, so a record shows the net change since auditing began. Records can be read as a
 * read-only snapshot, copied out with cutAudits, and put back with pasteAudits, which replaces any
 * record for the same source.
 */
package com.pelmevel.yfc.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFCAuditor implements PropertyChangeListener {

    public static class PropertyRecord {
        Object oldValue;
        Object newValue;
    }

    public static class AuditRecord {
        private Object source;
        private Map propertyMap = new HashMap();

        public AuditRecord(Object source) {
            setSource(source);
        }

        public Iterator getChangedPropertyNames() {
            return propertyMap.keySet().iterator();
        }

        public Object getOldValue(String propertyName) {
            PropertyRecord  pr = (PropertyRecord)propertyMap.get(propertyName);
            if (pr != null) {
                return pr.oldValue;
            }
            return null;
        }

        public Object getNewValue(String propertyName) {
            PropertyRecord  pr = (PropertyRecord)propertyMap.get(propertyName);
            if (pr != null) {
                return pr.newValue;
            }
            return null;
        }

        /**
         * Overwrites the new value on every call, so only the latest one survives.
         */
        void setNewValue(String propertyName, Object newValue) {
            PropertyRecord  pr = (PropertyRecord)propertyMap.get(propertyName);
            if (pr != null) {
                pr.newValue = newValue;
            } else {
                pr = new PropertyRecord();
                pr.newValue = newValue;
                propertyMap.put(propertyName, pr);
            }
        }

        void setOldValue(String propertyName, Object oldValue) {
            PropertyRecord  pr = (PropertyRecord)propertyMap.get(propertyName);
            // Stores only the first old value; later calls leave it as it is.
            if (pr == null) {
                pr = new PropertyRecord();
                pr.oldValue = oldValue;
                propertyMap.put(propertyName, pr);
            }
        }

        /**
         * True once any event for the property has arrived, even if the final new value equals the
         * old one.
         */
        public boolean hasChanged(String propertyName) {
            return propertyMap.get(propertyName) != null;
        }

        public Object getSource() {
            return source;
        }

        void setSource(Object source) {
            this.source = source;
        }
    }

    /**
     * Keyed by event source, so sources that are equal by equals and hashCode share one record.
     */
    HashMap auditRecords = new HashMap();

    /**
     * For a source seen for the first time, the record is created before the values are set.
     * Worked case: events A to B, then B to C, on one property give old value A and new value C.
     */
    public void propertyChange(PropertyChangeEvent ev){
        AuditRecord ar = (AuditRecord)auditRecords.get(ev.getSource());
        if (ar == null) {
            ar = new AuditRecord(ev.getSource());
            ar.setOldValue(ev.getPropertyName(), ev.getOldValue());
            auditRecords.put(ev.getSource(), ar);
        }
        ar.setOldValue(ev.getPropertyName(), ev.getOldValue());
        ar.setNewValue(ev.getPropertyName(), ev.getNewValue());
    }
    /**
     * The list is a copy, so sources added later do not appear in it; the records inside are
     * shared, though, and keep changing.
     */
    public Collection getAudits() {
        List retVal = new ArrayList();
        retVal.addAll(auditRecords.values());
        return  Collections.unmodifiableList(retVal);
    }

    /**
     * Returns a modifiable copy of the records while leaving them in this auditor.
     */
    public Collection cutAudits() {
        List retVal = new ArrayList();
        retVal.addAll(auditRecords.values());
        return  retVal;
    }

    /**
     * Each record is stored under its own source, replacing any record already held for that
     * source; every element must be an AuditRecord.
     */
    public void pasteAudits(Collection audits){
        Iterator i = audits.iterator();
        while (i.hasNext()) {
            AuditRecord ar = (AuditRecord)i.next();
            auditRecords.put(ar.getSource(), ar);
        }
    }

    /**
     * Holds a single event's source, property name and values; the exception field captures the
     * stack trace at the moment of construction.
     */
    public static class AuditRecordOLD{
	    public AuditRecordOLD(PropertyChangeEvent ev){
	        setSource(ev.getSource());
	        setNewValue(ev.getNewValue());
	        setOldValue(ev.getOldValue());
	        setPropertyName(ev.getPropertyName());
	    }
        public AuditRecordOLD(){}
        public Exception exception = new Exception();
		private Object source;
		private Object oldValue;
		private Object newValue;
		private String propertyName;
		public Object getSource() {
			return source;
		}
		public void setSource(Object source) {
			this.source = source;
		}
		public Object getOldValue() {
			return oldValue;
		}
		public void setOldValue(Object oldValue) {
			this.oldValue = oldValue;
		}
		public Object getNewValue() {
			return newValue;
		}
		public void setNewValue(Object newValue) {
			this.newValue = newValue;
		}
		public String getPropertyName() {
			return propertyName;
		}
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
	}
}
