package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCLocale;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Converts values of a data type between the text a user sees in a locale, the locale-neutral XML
 * text and the Java value. Numeric types give Long (no decimal digits) or Double; other types are
 * passed through as text. A null locale means the JVM default locale.
 */
public class YFCDataTypeConvertor {

	private static final YFCDataTypeConvertor instance = new YFCDataTypeConvertor();

	public static YFCDataTypeConvertor getInstance() {
		return instance;
	}

	public Convertor getConvertor(YFCDataTypeRepository.DataType dataType) {
		return new Convertor(dataType);
	}

	public static class Convertor {

		private final YFCDataTypeRepository.DataType dataType;

		Convertor(YFCDataTypeRepository.DataType dataType) {
			this.dataType = dataType;
		}

		private boolean isNumeric() {
			return dataType != null && dataType.isNumeric();
		}

		private NumberFormat getFormat(YFCLocale locale) {
			NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale.getLocale());
			nf.setMaximumFractionDigits(dataType.getDecimalDigits());
			return nf;
		}

		/** The XML text of a localized entry, or null when it is no number as a whole. */
		public String convertToXML(String localized, YFCLocale locale) {
			if (!isNumeric() || YFCCommon.isVoid(localized)) {
				return localized;
			}
			String s = localized.trim();
			ParsePosition pos = new ParsePosition(0);
			NumberFormat nf = getFormat(locale);
			nf.setMaximumFractionDigits(Integer.MAX_VALUE);
			Number n = nf.parse(s, pos);
			if (n == null || pos.getIndex() != s.length()) {
				return null;
			}
			return new BigDecimal(n.toString()).toPlainString();
		}

		public Object getNativeFromXML(String xml, YFCLocale locale) {
			if (!isNumeric()) {
				return xml;
			}
			if (YFCCommon.isVoid(xml)) {
				return null;
			}
			try {
				BigDecimal d = new BigDecimal(xml.trim());
				return dataType.getDecimalDigits() == 0 ? (Object) Long.valueOf(d.longValue()) : (Object) Double.valueOf(d.doubleValue());
			} catch (NumberFormatException ex) {
				return null;
			}
		}

		public String getLocalizedFromNative(Object value, YFCLocale locale) {
			if (value == null) {
				return null;
			}
			if (!isNumeric() || !(value instanceof Number)) {
				return value.toString();
			}
			return getFormat(locale).format(value);
		}
	}
}
