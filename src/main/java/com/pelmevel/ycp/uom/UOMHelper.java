/*
 * Converts numeric values between units of measure of one type. The XML entry point checks its
 * attributes and calls the environment overload, which reuses or opens a context and calls the
 * context overload that does the work. That overload first looks for a stored rate under
 * organization DEFAULT; failing that, it walks the chain of units UOMBuilder returns for the
 * source unit's type, multiplying forward or dividing backward by each unit's factor.
 */
package com.pelmevel.ycp.uom;

import com.pelmevel.shared.dbclasses.YFS_UomDBHome;
import com.pelmevel.shared.dbclasses.YFS_Uom_ConversionDBHome;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.dbi.YFS_Uom_Conversion;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

/**
 * Class Description : Purpose : UOM conversion functionality.
 */

public class UOMHelper {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(UOMHelper.class);

	public UOMHelper() {
	}

	//Get UOM_Type for a given UOM.
	public String getUOMTypeForUOM(YFSContext oCtx, String sUom) {
		// Looks up the unit row by its UOM column; an unknown unit yields null rather than an
		// error.
		YFS_Uom oUom = null;

		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("UOM", "=", sUom);

		oUom = (YFS_Uom) YFS_UomDBHome.getInstance().selectWithWhere(oCtx,
				pltQueryBuilder);
		if (oUom != null) {
			return oUom.getUom_Type();
		} else {
			return null;
		}
	}

	public YFCDocument convertUOM(YFSEnvironment env, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();

		String fromUOM = root.getAttribute("FromUOM");
		String toUOM = root.getAttribute("ToUOM");
		String inValue = root.getAttribute("InputValue");
		double dValue = YFCUtils.doublefromString(inValue);
		// All three attributes are required; a missing one raises YCP0206 carrying the values that
		// were received.
		if (YFCCommon.isVoid(fromUOM) || YFCCommon.isVoid(toUOM)
				|| YFCCommon.isVoid(inValue)) {
			YFCException ex = new YFCException("YCP0206");
			ex.setAttribute("FromUOM", fromUOM);
			ex.setAttribute("ToUOM", toUOM);
			ex.setAttribute("InputValue", inValue);
			throw ex;

		}

		double outValue = convertUOM(fromUOM, toUOM, dValue, env);

		YFCDocument outDoc = YFCDocument.createDocument("convertedUOM");
		YFCElement outRoot = outDoc.getDocumentElement();

		outRoot.setAttribute("FromUOM", fromUOM);
		outRoot.setAttribute("ToUOM", toUOM);
		outRoot.setAttribute("InputValue", inValue);
		outRoot.setAttribute("OutputValue", outValue);
		return outDoc;
	}

	public double convertUOM(String fromUOM, String toUOM, double fromValue,
			YFSEnvironment env) {
		boolean isLocalCtx = false;
		YFSContext ctx = null;
		try {
			String uomType = "";

			try {
				// A caller's YFSContext is reused; for any other environment a local context is
				// opened and flagged, so the finally block closes only that one.
				if (env instanceof YFSContext)
					ctx = (YFSContext) env;
				else {
					ctx = new YCPContext("UOMHelper", "UOMHelper");
					isLocalCtx = true;
				}
			} catch (Exception e) {
				YFCException ex = new YFCException(e, "YFC0003");
				throw ex;
			}

			// uomType is still empty here, so both of these errors report an empty UomType.
			if (YFCCommon.isVoid(fromUOM)) {

				YFCException ex = new YFCException("YCP0202");
				ex.setAttribute("FromUOM", "");
				ex.setAttribute("UomType", uomType);
				throw ex;
			}

			if (YFCCommon.isVoid(toUOM)) {
				YFCException ex = new YFCException("PLTErrorCodes.YCP_TO_UOM_MANDATORY");
				ex.setAttribute("ToUOM", "");
				ex.setAttribute("UomType", uomType);
				throw ex;

			}

			// ctx is declared as YFSContext, so this resolves to the context overload below rather
			// than calling itself.
			return convertUOM(fromUOM, toUOM, fromValue, ctx);
		} finally {
			if (isLocalCtx) {
				ctx.close();
			}
		}

	}

	//method retreave hashmap from UOMBuilder and perfrom conversion
	public double convertUOM(String fromUOM, String toUOM, double fromValue,
			YFSContext oCtx) {
		double retValue = fromValue;

		// Equal units, or a void unit on either side, return the input unchanged without touching
		// the database.
		if (fromUOM.equals(toUOM) || YFCCommon.isVoid(toUOM)
				|| YFCCommon.isVoid(fromUOM))
			return retValue;

		YFS_Uom oUom = null;

		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("UOM", "=", fromUOM);
		oUom = (YFS_Uom) YFS_UomDBHome.getInstance().selectWithWhere(oCtx,
				pltQueryBuilder);

		String uomType = "";

		if (oUom != null) {
			uomType = oUom.getUom_Type();
		} else {
			// A source unit with no row fails with YCP0204 before any rate lookup.
			YFCException ex = new YFCException("YCP0204");
			ex.setAttribute("FromUOM", fromUOM);
			throw ex;
		}

		String defaultOrg = "DEFAULT";
		YFS_Uom_Conversion uomConversion = null;

		pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();

		// A stored rate is sought only for this exact pair under organization DEFAULT; if one
		// exists the result is the input times that rate and the chain is not used.
		pltQueryBuilder.appendString("UOM_FROM", "=", fromUOM);
		pltQueryBuilder.appendAND();

		pltQueryBuilder.appendString("UOM_TO", "=", toUOM);
		pltQueryBuilder.appendAND();

		pltQueryBuilder.appendString("ORGANIZATION_CODE", "=", defaultOrg);

		uomConversion = (YFS_Uom_Conversion) YFS_Uom_ConversionDBHome
				.getInstance().selectWithWhere(oCtx, pltQueryBuilder);

		if (uomConversion != null)
			return fromValue * uomConversion.getConversion_Rate();

		// The map holds the units of the source unit's type, keyed by unit id and linked through
		// next and prev.
		Map uomMap = UOMBuilder.getInstance().getUOMMap(uomType, oCtx);

		if (!uomMap.containsKey(fromUOM)) {
			YFCException ex = new YFCException("YCP0204");
			ex.setAttribute("FromUOM", fromUOM);
			ex.setAttribute("UomType", uomType);

			throw ex;
		}

		if (!uomMap.containsKey(toUOM)) {

			YFCException ex = new YFCException("YCP0203");
			ex.setAttribute("ToUOM", toUOM);
			ex.setAttribute("UomType", uomType);
			throw ex;

		}

		UOM fromUOMObj = (UOM) uomMap.get(fromUOM);
		UOM uom = fromUOMObj;
		boolean found = false;

		retValue = fromValue;

		// Forward walk: each step multiplies by the factor of the unit it moves onto. With A, then
		// B at factor 12, then C at factor 3, converting 2 A to C gives 2×12×3 = 72.
		for (uom = uom.getNext(); uom != null; uom = uom.getNext()) {

			retValue = retValue * uom.getFactor();

			if (uom.getUomID().equals(toUOM)) {
				found = true;
				break;
			}
		}

		uom = fromUOMObj;

		// Backward walk when the target lies before the source: divide by the current unit's
		// factor, then step back. Converting 72 C to A gives 72/3 = 24 at B, then 24/12 = 2 at A,
		// where it stops.
		if (!found) {
			retValue = fromValue;
			do {

				if (uom == null)
					break;

				retValue = retValue / uom.getFactor();

				uom = uom.getPrev();

				if (uom.getUomID().equals(toUOM))
					break;
			} while (true);
		}
		return retValue;
	}
	
	public static void main(String args[]) {

		try {
			// Expects source unit, target unit and value; any other count prints usage and exits.
			if (args.length != 3) {
				System.out
						.println("Usage: java com.pelmevel.ycm.util.UOMHelper <FromUOM> <ToUOM> <FromValue>");
				System.exit(0);
			}
			YFSContext ctx = new YCPContext("Test", "Test");
			double inValue = Double.parseDouble(args[2]);

			UOMHelper uomHelper = new UOMHelper();

			double outValue = uomHelper.convertUOM(args[0], args[1], inValue,
					ctx);
			outValue = uomHelper.convertUOM(args[0], args[1], inValue, ctx);

			System.out.println(inValue + " " + args[0] + " = " + outValue + " "
					+ args[1]);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
