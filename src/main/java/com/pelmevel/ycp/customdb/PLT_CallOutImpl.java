/*
 * Refuses to delete a callout, through either delete or deleteRecursive, while any callout
 * implementation or class-loader record refers to its CALLOUT_ID. Both checks run before the
 * inherited delete, so a refused delete removes nothing.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.PLT_CallOut_Class_LoaderDBHome;
import com.pelmevel.shared.dbclasses.PLT_CallOut_ImplDBHome;
import com.pelmevel.shared.dbi.PLT_CallOut;
import com.pelmevel.shared.dbi.PLT_CallOut_Class_Loader;
import com.pelmevel.shared.dbi.PLT_CallOut_Impl;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_CallOutImpl extends PLT_CallOut {

	@Override
	public void deleteRecursive() {

		// The implementation check runs first, so when both kinds of reference exist the error is
		// PLT0533 rather than PLT0541.
		validateCallOutImpl();
		validateCallOutClassLoader();
		super.deleteRecursive();
	}

	@Override
	public void delete() {

		validateCallOutImpl();
		validateCallOutClassLoader();
		super.delete();
	}

	/**
	 * This method is public, so callers can run the check on its own without deleting. A single
	 * matching row is enough to refuse.
	 */
	public void validateCallOutImpl() {

		PLTQueryBuilder callOutQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		callOutQryBuilder.appendString("CALLOUT_ID", "=", this.getCallOut_Id());
		PLT_CallOut_ImplDBHome callOutImplDBHome = PLT_CallOut_ImplDBHome.getInstance();
		PLT_CallOut_Impl callOutImplObj = callOutImplDBHome.selectWithWhere(getDBContext(), callOutQryBuilder);
		if (!YFCCommon.isVoid(callOutImplObj)) {
			YFCException ex = new YFCException("PLT0533");
			ex.setAttribute("CallOutId", this.getCallOut_Id());
			throw ex;
		}
	}

	public void validateCallOutClassLoader() {

		PLTQueryBuilder callOutQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		callOutQryBuilder.appendString("CALLOUT_ID", "=", this.getCallOut_Id());
		PLT_CallOut_Class_LoaderDBHome callOutLoaderDBHome = PLT_CallOut_Class_LoaderDBHome.getInstance();
		PLT_CallOut_Class_Loader callOutImplObj = callOutLoaderDBHome.selectWithWhere(getDBContext(), callOutQryBuilder);
		if (!YFCCommon.isVoid(callOutImplObj)) {
			YFCException ex = new YFCException("PLT0541");
			ex.setAttribute("CallOutId", this.getCallOut_Id());
			throw ex;
		}
	}

}
