package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localization utility. All application code should preferably use this class to
 * do internationalization of messages and numbers.
 * 
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class YFCI18NUtils extends YFCObject {

	private static boolean _initialized = false;

	/**
	 * Method to convert a long (i.e. number) into a formatted string using the
	 * locale and number format information provided by the YFCLocale object, so
	 * as to be use in the desired locale
	 * 
	 * @param aLocale
	 *            The YFCLocale object containing locale information
	 * @param aIntVal
	 *            The long to be formatted
	 *            
	 */
	public static String getFormattedLong(YFCLocale aLocale, long aIntVal)
			throws YFCException {
		// if no locale passed, return as-is
		if (aLocale == null) {
			return String.valueOf(aIntVal);
		}
		// always use the default locale to work from
		NumberFormat inf = NumberFormat.getInstance();
		// for output use the desired locale
		Locale outputLocale = aLocale.getLocale();
		NumberFormat onf = NumberFormat.getInstance(outputLocale);
		try {
			// convert to Number, and then use outputlocale to display as string
			// i.e. return string
			Number num = inf.parse(String.valueOf(aIntVal));
			return onf.format(num);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

	}

	/**
	 * Convert the formatted string into a long using the locale of aYFCLocale
	 * specified.
	 * 
	 * @param aYFCLocale
	 *            The YFCLocale object. The locale of this object only will be
	 *            used to parse and de-format the string.
	 * @param sIntVal
	 *            A string containing the long number
	 * @return A long deformatted from the string, according to the locale
	 *         specified.
	 */
	public static long getDeFormattedLong(YFCLocale aYFCLocale, String sIntVal)
			throws YFCException {

		long deformattedLong = 0;
		// De-Format using the local Object specified
		if (isVoid(sIntVal)) {
			return 0;
		}

		sIntVal = sIntVal.trim().replace(" ", "");

		if (aYFCLocale == null) {
			try {
				deformattedLong = Long.parseLong(sIntVal);
			} catch (java.lang.NumberFormatException e) {
				YFCException ex = new YFCException("PLT0001");
				throw ex; // PLT0001 message is for "Invalid number"
			}
			return Long.parseLong(sIntVal);
		}

		Locale jLocale = aYFCLocale.getLocale();
		NumberFormat inf = NumberFormat.getInstance(jLocale);

		ParsePosition pp = new ParsePosition(0);
		Number num = inf.parse(sIntVal, pp);
		// Adding a check to raise error "PLT0001" if part of the input string
		// was not parsed
		if (pp.getIndex() < sIntVal.length()) {
			YFCException ex = new YFCException("PLT0001");
			throw ex; // PLT0001 message is for "Invalid number"
		}
		return num.longValue();
	}

	/**
	 * Method to convert a formatted string into an int
	 * 
	 * @param aLocale
	 *            The YFCLocale object containing locale information
	 * @param sIntValue
	 *            The string representation to be deformatted into an int
	 * @return An int, deformatted from the string in accordance to the locale
	 *         specified.
	 */
	public static int getDeFormattedInt(YFCLocale aLocale, String sIntValue)
			throws YFCException {
		long deformattedLong = getDeFormattedLong(aLocale, sIntValue);
		if (deformattedLong < Integer.MIN_VALUE
				|| deformattedLong > Integer.MAX_VALUE) {
			YFCException ex = new YFCException("PLT0001");
			throw ex; // PLT0001 message is for "Invalid number"
		}
		return (int) deformattedLong;
	}

	/**
	 * Method to convert a int into a formatted string, in accordance to the
	 * locale specified.
	 * 
	 * @param aLocale
	 *            the YFCLocale object containing information about the locale
	 * @param val
	 *            the int to be formatted
	 * @return a formatted representation of the int for the locale specified.
	 */
	public static String getFormattedInt(YFCLocale aLocale, int val)
			throws YFCException {

		return getFormattedLong(aLocale, val);
	}

	/**
	 * Method to convert a double into a formatatted string, in accordance to
	 * the locale specified
	 * 
	 * @param aLocale
	 *            the YFCLocale object containing information about the locale
	 * @param aDblVal
	 *            the double to be formatted
	 * @return a formatted representation of the double for the locale specified.
	 */
	public static String getFormattedDouble(YFCLocale aLocale, double aDblVal)
			throws YFCException {
		if (aLocale == null) {
			return new Double(aDblVal).toString();
		}
		Locale outputLocale = aLocale.getLocale();
		NumberFormat onf = NumberFormat.getInstance(outputLocale);
		onf.setMinimumFractionDigits(2);
		onf.setMaximumFractionDigits(10);
		try {
			return onf.format(aDblVal);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

	}

	/**
	 * Method to convert a Double-representation into a formatted string
	 * 
	 * @param aLocale
	 *            The YFCLocale object containing information about the locale
	 * @param aDblStr
	 *            the string representation of the double as in "1234.567"
	 * @return a formatted representation of the double for the locale specified.
	 */
	public static String getFormattedDouble(YFCLocale aLocale, String aDblStr)
			throws YFCException {
		Double aDbl = new Double(aDblStr);
		return getFormattedDouble(aLocale, aDbl.doubleValue());
	}

	/**
	 * Utility method to convert a formatted string-representation of a double
	 * into a double. If no locale is given, the string is parsed as a plain
	 * double, falling back to the default locale's number format.
	 * 
	 * 
	 * @param aYFCLocale
	 *            The locale of the string representation
	 * @param sDouble
	 *            The formatted string representation of the double
	 * @exception YFCException
	 *                if the string cannot be fully parsed
	 *                        
	 * @return The deformatted internal value of the double.
	 */
	public static double getDeFormattedDouble(YFCLocale aYFCLocale,
			String sDouble) throws YFCException {

		double deformattedDouble = 0.0;
		if (isVoid(sDouble)) {
			return 0.0;
		}

		sDouble = sDouble.trim().replace(" ", "");

		if (aYFCLocale == null) {
			try {
				deformattedDouble = Double.parseDouble(sDouble);
			} catch (java.lang.NumberFormatException e) {
				NumberFormat inf = NumberFormat.getInstance(Locale.getDefault());
				inf.setMinimumFractionDigits(2);
				inf.setMaximumFractionDigits(10);
				ParsePosition pp = new ParsePosition(0);
				Number num = inf.parse(sDouble, pp);
				// Adding a check to raise error "YFS10322" if part of the input
				// string
				// was not parsed
				if (pp.getIndex() < sDouble.length()) {
					YFCException ex = new YFCException("YFS10322");
					throw ex; // YFS10322 message is for "Invalid number(double)"
				}

				return num.doubleValue();
			}
			return deformattedDouble;
		}

		Locale jLocale = aYFCLocale.getLocale();
		NumberFormat inf = NumberFormat.getInstance(jLocale);
		inf.setMinimumFractionDigits(2);
		inf.setMaximumFractionDigits(10);
		ParsePosition pp = new ParsePosition(0);
		Number num = inf.parse(sDouble, pp);
		// Adding a check to raise error "YFS10322" if part of the input string
		// was not parsed
		if (pp.getIndex() < sDouble.length()) {
			YFCException ex = new YFCException("YFS10322");
			throw ex; // YFS10322 message is for "Invalid number(double)"
		}
		return num.doubleValue();
	}

	private static List bundleNames = new ArrayList();
	private static Map bundles = Collections.synchronizedMap(new HashMap());
	private static String MSG = "Bundle key not found";
	private static Map i18nResolvedMessageMap = Collections.synchronizedMap(new HashMap());
	private static boolean sLoadMultipleBundles = true;

	public static void initBundles(boolean bLoadBundles) {
		_initialized = true;
		// bLoadBundles flag determines whether we should load multiple locale
		// bundles or not
		// true = load multiple bundles, false = dont load as per locale code
		ResourceBundle rs;

		List localeList = YFCLocale.getAvailableLocaleCode();
		if (localeList != null) {
			Iterator it = localeList.iterator();
			while (it.hasNext()) {
				String localecode = (String) it.next();
				YFCLocale oLocale = YFCLocale.getYFCLocale(localecode);

				String localeStr = oLocale.getLocale().toString();
				List l = loadBundle(oLocale);
				boolean bBundlePropertyExists = true;
				if (!bLoadBundles) {
					sLoadMultipleBundles = false;
					bBundlePropertyExists = bundlePropertyExistsForLocale(oLocale);
				}

				if (bBundlePropertyExists) {
					Iterator i = l.iterator();
					while (i.hasNext()) {
						rs = (ResourceBundle) i.next();
						loadResourceBundle(rs, localeStr);
					}
				}
			}
		}

	}

	public static void initBundles() {
		_initialized = true;
		ResourceBundle rs;

		List localeList = YFCLocale.getAvailableLocaleCode();
		if (localeList != null) {
			Iterator it = localeList.iterator();
			while (it.hasNext()) {
				String localecode = (String) it.next();
				YFCLocale oLocale = YFCLocale.getYFCLocale(localecode);
				String localeStr = oLocale.getLocale().toString();
				List l = loadBundle(oLocale);

				Iterator i = l.iterator();
				while (i.hasNext()) {
					rs = (ResourceBundle) i.next();
					loadResourceBundle(rs, localeStr);
				}
			}
		}

	}

	private static void loadResourceBundle(ResourceBundle rs, String locale) {
		String message;
		Enumeration e = rs.getKeys();
		while (e.hasMoreElements()) {
			message = (String) e.nextElement();
			i18nResolvedMessageMap.put((message + locale),
					rs.getObject(message));
		}
	}

	public static String getString(String message, String sModuleCode,
			YFCLocale locale, boolean nullIfNotFound) {
		Object retVal = null;
		if (locale != null) {

			retVal = getObjectFromI18NMap(sModuleCode, message, locale);

			if (retVal == null) {
				List l = (List) bundles.get(locale.getLocaleCode());

				if (l == null) {
					l = YFCI18NUtils.loadBundle(locale);
					bundles.put(locale.getLocaleCode(), l);
				}
				ResourceBundle rs;
				Iterator i = l.iterator();
				while (i.hasNext()) {
					rs = (ResourceBundle) i.next();
					try {
						retVal = getObjectFromResourceBundle(rs, sModuleCode,
								message, locale);
						if (null != retVal) {
							break;
						}
					} catch (MissingResourceException ex) {
						// No need of any code in the exception block
						YFCCommon.noop();
					}
				}
			}
		}
		return (retVal == null) ? (nullIfNotFound) ? null : message
				: (String) retVal;
	}

	private static Object getObjectFromI18NMap(String sModuleCode,
			String message, YFCLocale locale) {
		Object retVal = null;
		String moduleMessage = getModuleMessage(sModuleCode, message);
		String localeStr = locale.getLocale().toString();
		if (!YFCCommon.isVoid(moduleMessage)) {
			retVal = i18nResolvedMessageMap.get((moduleMessage + localeStr));
		}
		if (YFCCommon.isVoid(retVal)) {
			retVal = i18nResolvedMessageMap.get((message + localeStr));
		}

		// When multiple bundles are not loaded, fall back to the base
		// locale's text
		if (YFCCommon.isVoid(retVal) && !sLoadMultipleBundles) {
			retVal = i18nResolvedMessageMap.get((message + "en_US"));
		}
		return retVal;
	}

	private static boolean bundlePropertyExistsForLocale(YFCLocale locale) {
		for (int i = 0; i < bundleNames.size(); i++) {
			if (bundlePropertyExistsForLocale((String) bundleNames.get(i),
					locale)) {
				return true;
			}
		}
		return false;
	}

	private static boolean bundlePropertyExistsForLocale(String bundleName,
			YFCLocale locale) {
		if (YFCI18NUtils.class.getResource("/" + bundleName + "_"
				+ locale.getLanguage() + "_" + locale.getCountry()
				+ ".properties") != null) {
			return true;
		}
		if (YFCI18NUtils.class.getResource("/" + bundleName + "_"
				+ locale.getLanguage() + ".properties") != null) {
			return true;
		}
		return false;
	}

	private static Object getObjectFromResourceBundle(ResourceBundle rs,
			String sModuleCode, String message, YFCLocale locale) {
		Object retVal = null;
		String moduleMessage = getModuleMessage(sModuleCode, message);
		String localeStr = locale.getLocale().toString();
		if (!YFCCommon.isVoid(moduleMessage)) {
			try {
				retVal = rs.getObject(moduleMessage);
				i18nResolvedMessageMap.put((moduleMessage + localeStr), retVal);
			} catch (MissingResourceException ex) {
				// fall back to the plain message key below
				YFCCommon.noop();
			}
		}
		if (YFCCommon.isVoid(retVal)) {
			retVal = rs.getObject(message);
			i18nResolvedMessageMap.put((message + localeStr), retVal);
		}

		return retVal;
	}

	private static String getModuleMessage(String sModuleCode, String message) {
		String moduleMessage = null;
		if (null != sModuleCode) {
			moduleMessage = sModuleCode + "_" + message;
		}
		return moduleMessage;
	}

	/**
	 * Convert all user display strings to the desired Locale. The Locale
	 * information is extracted from YFCLocale. If YFCLocale is null, or if the
	 * string cannot be found in the loaded resource bundles, the original
	 * string is returned.
	 * 
	 * @param message
	 *            the string, for e.g. "AbnormalLGS_001"
	 * @param locale
	 *            a YFCLocale object, containg the desired Locale-info (NOT the
	 *            source locale info)
	 * @param nullIfNotFound -
	 *            if true will not return the message if not found, it will
	 *            return a null
	 * @return the same string, resolved in the desired language. If locale is
	 *         null or invalid or can't be found, then the string returned is the
	 *         original string sent in.
	 */
	public static String getString(String message, YFCLocale locale,
			boolean nullIfNotFound) {
		return getString(message, null, locale, nullIfNotFound);
	}

	/**
	 * Convert all user display strings to the desired Locale. The Locale
	 * information is extracted from YFCLocale. If YFCLocale is null, or if the
	 * string cannot be found in the loaded resource bundles, the original
	 * string is returned.
	 * 
	 * @param message
	 *            the string, for e.g. "AbnormalLGS_001"
	 * @param locale
	 *            a YFCLocale object, containg the desired Locale-info (NOT the
	 *            source locale info)
	 * @return the same string, resolved in the desired language. If locale is
	 *         null or invalid or can't be found, then the string returned is the
	 *         original string sent in.
	 */
	public static String getString(String message, YFCLocale locale) {
		return getString(message, locale, false);
	}

	public static void addResourceBundle(String bundle) {
		addResourceBundle(bundle, false);
	}

	public static void addResourceBundle(String bundle, boolean doLoad) {
		bundleNames.add(bundle);
		if (doLoad && _initialized) {
			List localeList = YFCLocale.getAvailableLocaleCode();
			if (localeList != null) {
				Iterator it = localeList.iterator();
				while (it.hasNext()) {
					String localecode = (String) it.next();
					YFCLocale oLocale = YFCLocale.getYFCLocale(localecode);
					boolean bBundlePropertyExists = true;

					if (!sLoadMultipleBundles) {
						bBundlePropertyExists = bundlePropertyExistsForLocale(
								bundle, oLocale);
					}
					ResourceBundle rs = null;
					try {
						rs = ResourceBundle.getBundle(bundle, oLocale
								.getLocale(), Thread.currentThread()
								.getContextClassLoader());
					} catch (MissingResourceException ex) {
						ex.printStackTrace();
						continue;
					}
					if (bBundlePropertyExists) {
						String localeStr = oLocale.getLocale().toString();
						loadResourceBundle(rs, localeStr);
					}
				}
			}
		}
	}

	private static List loadBundle(YFCLocale locale) {
		List l = new ArrayList();

		ResourceBundle rs;
		Iterator i = bundleNames.iterator();

		while (i.hasNext()) {
			try {
				rs = ResourceBundle.getBundle((String) i.next(), locale
						.getLocale(), Thread.currentThread()
						.getContextClassLoader());

				l.add(rs);
			} catch (MissingResourceException ex) {
				// a missing bundle is skipped; the remaining bundles are still loaded
				ex.printStackTrace();
			}
		}
		return l;
	}
}
