/*
 * Persists a callout class-loader record that must point at an existing callout, and can advance
 * its refresh counter while reading XML. Calling refresh(true) before readXML makes the read
 * advance Refresh_Loader_Count. The flag stays set for every later read until refresh(false) is
 * called.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.PLT_CallOutDBHome;
import com.pelmevel.shared.dbi.PLT_CallOut;
import com.pelmevel.shared.dbi.PLT_CallOut_Class_Loader;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_CallOut_Class_LoaderImpl extends PLT_CallOut_Class_Loader {

    private boolean resetCounter = false;

    private static YFCLogCategory cat = YFCLogCategory.instance(PLT_CallOut_Class_LoaderImpl.class);

    public void refresh(boolean reset) {

        this.resetCounter = reset;
    }

    @Override
    public void update() {
        // Without a callout id the update is skipped entirely: there is no validation and no
        // write.
        if (this.getCallOut_Id() != null) {
            validateCallOut();
            super.update();
        }
    }

    @Override
    public void insert() {

        // Unlike updates, inserts are validated even when the callout id is missing.
        validateCallOut();
        super.insert();

    }

    public void validateCallOut() {
        PLTQueryBuilder callOutQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        callOutQryBuilder.appendString("CALLOUT_ID", "=", this.getCallOut_Id());
        PLT_CallOutDBHome callOutDBHome = PLT_CallOutDBHome.getInstance();
        PLT_CallOut callOutObj = callOutDBHome.selectWithWhere(getDBContext(), callOutQryBuilder);
        // If no callout has this id, PLT0532 is raised with the id.
        if (YFCCommon.isVoid(callOutObj)) {
            YFCException ex = new YFCException("PLT0532");
            ex.setAttribute("CallOutId", this.getCallOut_Id());
            throw ex;
        }
    }

    @Override
    public PLT_CallOut_Class_Loader readXML(YFCElement element) {
        PLT_CallOut_Class_Loader loader = super.readXML(element);
        if (resetCounter) {
            // The count is read after super.readXML, so it advances whatever value the XML left in
            // place; for example, 41 becomes 42.
            long currentCount = this.getRefresh_Loader_Count();
            // the counter wraps back to zero after 99999
            if (currentCount >= 99999L)
                currentCount = 0;
            else
                currentCount = currentCount + 1;

            this.setRefresh_Loader_Count(currentCount);
        }
        return loader;
    }
}
