/*
 * Persists a callout implementation record that must point at an existing callout, and clamps its
 * sequence number and unit timeout into usable ranges.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.PLT_CallOutDBHome;
import com.pelmevel.shared.dbi.PLT_CallOut;
import com.pelmevel.shared.dbi.PLT_CallOut_Impl;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_CallOut_ImplImpl extends PLT_CallOut_Impl {

    @Override
    public void update() {
        // Updates without a callout id are skipped silently, with no validation or write, while
        // inserts always validate.
        if (this.getCallOut_Id() != null) {
            validateCallOut();
            super.update();
        }
    }

    @Override
    public void insert() {

        validateCallOut();
        super.insert();

    }

    public void validateCallOut() {
        PLTQueryBuilder callOutQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        callOutQryBuilder.appendString("CALLOUT_ID", "=", this.getCallOut_Id());
        PLT_CallOutDBHome callOutDBHome = PLT_CallOutDBHome.getInstance();
        PLT_CallOut callOutObj = callOutDBHome.selectWithWhere(getDBContext(), callOutQryBuilder);
        if (YFCCommon.isVoid(callOutObj)) {
            YFCException ex = new YFCException("PLT0532");
            ex.setAttribute("CallOutId", this.getCallOut_Id());
            throw ex;
        }
    }

    @Override
    public void setSequence_No(long aValue) {

        // Negative sequence numbers become 0, while 0 and positive values are kept; for example,
        // -3 stores 0.
        if (aValue < 0) {
            super.setSequence_No(0);
        } else {
            super.setSequence_No(aValue);
        }
    }

    @Override
    public void setUnit_TimeOut(long aValue) {

        // Zero or negative timeouts fall back to 60000, so 0 and -5 both store 60000 while 1 is
        // kept.
        if (aValue <= 0) {
            super.setUnit_TimeOut(60000);
        } else {
            super.setUnit_TimeOut(aValue);
        }
    }

}
