/*
 * Deletes a process type together with the records that hang off it, one kind at a time, before
 * removing the entity through the superclass. Each child loop copies this object's
 * cascade-validation flag onto the child and calls its recursive delete. It swallows only a
 * YFCException whose last error code is YFC0010, so that child is passed over and the loop moves
 * on. Any other error ends the whole method at once. XML reading is passed straight to the
 * superclass.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Monitor_Consolidation;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Pipeline_Condition;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_Status_Modification_Type;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

public class YFS_Process_TypeImpl extends YFS_Process_Type{
	
	/**
	 * Overrides readXML without changing it: the element goes to the superclass as is and its
	 * result is returned.
	 */
	public YFS_Process_Type readXML(YFCElement element) {

		return super.readXML(element);
	}
	
	/*
	 * Deletes the pipeline conditions, status modification types, monitor
	 * consolidations, pipelines, transactions and statuses before the entity itself.
	 */	
	public void deleteRecursive() {
		// Runs before any child is touched, so if it throws, this method has deleted nothing.
		this.validateDelete();
		
		for (Iterator i = this.getPipeline_ConditionList().iterator(); i.hasNext(); ) {
            YFS_Pipeline_Condition cobj = (YFS_Pipeline_Condition) i.next();
            // Copying the flag keeps the caller's cascade-validation choice the same at every
            // level of the recursive delete.
            cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());

            try {
            	cobj.deleteRecursive();
            } catch (YFCException ex) {
                // Error YFC0010 is tolerated; any other error is rethrown
                if (!"YFC0010".equals(ex.getLastErrorCode())) {
                    // Rethrowing here leaves every child deleted earlier in this method deleted;
                    // nothing in this method undoes them.
                    throw ex;
                }
            }
        }
		
        // Each list is fetched once as its loop starts; an empty list simply skips to the next
        // kind of child.
        for (Iterator i = this.getStatusModificationTypeList().iterator(); i.hasNext(); ) {
            YFS_Status_Modification_Type cobj = (YFS_Status_Modification_Type) i.next();
            cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());

            try {
                cobj.deleteRecursive();
            } catch (YFCException ex) {
                // Error YFC0010 is tolerated; any other error is rethrown
                if (!"YFC0010".equals(ex.getLastErrorCode())){
                    throw ex;
                }
            }
        }
        
        for (Iterator i = this.getMonitor_ConsolidationList().iterator(); i.hasNext(); ) {
            YFS_Monitor_Consolidation cobj = (YFS_Monitor_Consolidation) i.next();
            cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());

            try {
                cobj.deleteRecursive();
            } catch (YFCException ex) {
                // Error YFC0010 is tolerated; any other error is rethrown
                if (!"YFC0010".equals(ex.getLastErrorCode())) {
                    throw ex;
                }
            }
        }
		
		for (Iterator i = this.getPipelineList().iterator(); i.hasNext(); ) {
            YFS_Pipeline cobj = (YFS_Pipeline) i.next();
            	cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());
				try {
					cobj.deleteRecursive();
                } catch (YFCException ex) {
                		// Error YFC0010 is tolerated; any other error is rethrown
					if (!"YFC0010".equals(ex.getLastErrorCode())) {
						throw ex;
					}
				}
	    }

		for (Iterator i = this.getTransactionList().iterator(); i.hasNext(); ) {
				YFS_Transaction cobj = (YFS_Transaction) i.next();
				cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());
				try {
					cobj.deleteRecursive();
	            } catch (YFCException ex) {
	        		// Error YFC0010 is tolerated; any other error is rethrown
	                if (!"YFC0010".equals(ex.getLastErrorCode())) {
	                    throw ex;
	                }
	            }
        }

		for (Iterator i = this.getStatusList().iterator(); i.hasNext(); ) {
			YFS_Status cobj = (YFS_Status) i.next();
			cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());
			try {
				cobj.deleteRecursive();
	        } catch (YFCException ex) {
	    		// Error YFC0010 is tolerated; any other error is rethrown
	            if (!"YFC0010".equals(ex.getLastErrorCode())) {
	                throw ex;
	            }
	        }
		}
	
		// Reached only when every child loop finished without an error other than YFC0010; the
		// entity itself is deleted last.
		super.deleteRecursive();
	}
}
