/*
 * Converts amounts between currencies with rates from YFS_CURRENCY_CONVERSION and inserts or
 * updates those rates. convertCurrency uses the rate stored from the source to the target
 * currency, or else the inverse of the rate stored the other way, and returns a copy of the input
 * with the factor and the result added. updateConversionRates writes each ConversionRate child,
 * inserting a record when none matches the organization and currency pair. Both paths build their
 * query with where, take at most one record with first, and reach the table through getHome.
 */
package com.pelmevel.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Currency conversion by the rates of YFS_CURRENCY_CONVERSION (FromCurrency, ToCurrency,
 * ConversionFactor, per OrganizationCode). A rate stored the other way round is used inverted.
 */
public class YFCCurrencyUtils {

	/** ConvertCurrency FromCurrency, ToCurrency, Amount, OrganizationCode: adds ConvertedAmount and ConversionFactor. */
	public Document convertCurrency(YFSContext ctx, Document inDoc) {
		// Only FromCurrency, ToCurrency and Amount are checked for presence. Amount is parsed only
		// at the end.
		YFCDocument doc = YFCDocument.getDocumentFor(inDoc);
		YFCElement in = doc.getDocumentElement();
		String from = in.getAttribute("FromCurrency"), to = in.getAttribute("ToCurrency");
		if (YFCCommon.isVoid(from) || YFCCommon.isVoid(to) || YFCCommon.isVoid(in.getAttribute("Amount")))
			throw new YFCException("YFS10198");
		double factor;
		// Identical codes need no table lookup and get factor 1.
		if (from.equals(to)) {
			factor = 1;
		} else {
			String org = in.getAttribute("OrganizationCode");
			YFCElement rate = findRate(ctx, org, from, to);
			if (rate != null) {
				factor = rate.getDoubleAttribute("ConversionFactor");
			} else {
				// The reverse lookup swaps the currencies. For example, a stored USD to EUR rate
				// of 0.8, asked for EUR to USD, gives 1 / 0.8 = 1.25, and Amount 100 gives
				// ConvertedAmount 125.0.
				rate = findRate(ctx, org, to, from);
				// A missing reverse rate and a reverse rate of 0 both end in the same error, so
				// the division below never divides by zero.
				if (rate == null || rate.getDoubleAttribute("ConversionFactor") == 0) {
					YFCException ex = new YFCException("YFS10470");
					ex.setAttribute("FromCurrency", from);
					ex.setAttribute("ToCurrency", to);
					throw ex;
				}
				factor = 1 / rate.getDoubleAttribute("ConversionFactor");
			}
		}
		YFCDocument outDoc = YFCDocument.createDocument(in.getTagName());
		// Every input attribute is copied, so callers get their own fields back alongside the two
		// results.
		outDoc.getDocumentElement().setAttributes(in.getAttributes());
		outDoc.getDocumentElement().setAttribute("ConversionFactor", String.valueOf(factor));
		outDoc.getDocumentElement().setAttribute("ConvertedAmount", String.valueOf(in.getDoubleAttribute("Amount") * factor));
		return outDoc.getDocument();
	}

	/** ConversionRates OrganizationCode with ConversionRate FromCurrency, ToCurrency, ConversionFactor: stores each rate. */
	public void updateConversionRates(YFSContext ctx, Document inDoc) {
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		YFCEntityDBHome home = getHome();
		for (Iterator i = in.getChildren("ConversionRate").iterator(); i.hasNext();) {
			YFCElement r = (YFCElement) i.next();
			// A child without OrganizationCode takes the root's OrganizationCode. That value is
			// written back onto the child so the stored record carries it.
			String org = YFCCommon.isVoid(r.getAttribute("OrganizationCode")) ? in.getAttribute("OrganizationCode") : r.getAttribute("OrganizationCode");
			r.setAttribute("OrganizationCode", org);
			YFCEntity rec = first(ctx, home, where(org, r.getAttribute("FromCurrency"), r.getAttribute("ToCurrency")));
			if (rec == null) {
				rec = home.newEntityInstance(ctx);
				// All attributes of the child are copied onto the entity, including FromCurrency,
				// ToCurrency and ConversionFactor.
				rec.setAttributes(r);
				home.insert(ctx, rec);
			} else {
				rec.setAttributes(r);
				home.update(ctx, rec);
			}
		}
	}

	private YFCElement findRate(YFSContext ctx, String org, String from, String to) {
		YFCEntity rec = first(ctx, getHome(), where(org, from, to));
		// The record's XML is used only to read ConversionFactor.
		return rec == null ? null : rec.getXML(YFCDocument.createDocument("CurrencyConversion"), null);
	}

	private YFCEntity first(YFSContext ctx, YFCEntityDBHome home, PLTQueryBuilder qb) {
		// The limit of 1 fetches at most one record. When several records match, the first one
		// returned is used.
		java.util.List l = home.listWithWhere(ctx, qb, 1);
		return l.isEmpty() ? null : (YFCEntity) l.get(0);
	}

	private PLTQueryBuilder where(String org, String from, String to) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("FROM_CURRENCY", "=", from);
		qb.appendAND().appendString("TO_CURRENCY", "=", to);
		// A void organization is queried as a single space, so a call without OrganizationCode
		// matches records stored with that value.
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", YFCCommon.isVoid(org) ? " " : org);
		return qb;
	}

	private YFCEntityDBHome getHome() {
		YFCEntityDBHome home = YFCEntityDBHome.lookupDBHome("YFS_CURRENCY_CONVERSION");
		if (home == null) {
			try {
				// When the home is not registered, its DB home class is loaded by name and the
				// lookup is tried again. The second result is returned as it is.
				Class.forName("com.pelmevel.shared.dbclasses.YFS_Currency_ConversionDBHome");
			} catch (ClassNotFoundException e) {
				throw new YFCException(e);
			}
			home = YFCEntityDBHome.lookupDBHome("YFS_CURRENCY_CONVERSION");
		}
		return home;
	}
}
