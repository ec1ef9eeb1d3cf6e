/*
 * LocalizedXMLPeon is an XMLPeon that converts values between the locale's display format and the
 * form written to the XML, choosing the conversion from the HTML data type UIDTypeUtil reports for
 * the binding. setValue converts locale input before writing; getValue formats the stored value
 * for the locale after reading. DynamicXML uses the locale-aware setValue for values taken from
 * request parameters.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

public class LocalizedXMLPeon extends XMLPeon {
  public LocalizedXMLPeon(String bindingText) {
    this(new XMLBinding(bindingText));
  }

  public LocalizedXMLPeon(XMLBinding aBinding) {
    super(aBinding);
  }

  public void setValue(YFCElement root, String value, YFCLocale locale) {
    verboseDebug("setValue called with " + value + " and locale is [" + locale + "]");

    // 1. Get the UIDType for this binding value
    // 2. If it is a double, long, date,datetime,time depending on this information convert
    // the value to de-localized.
    // 3. Call setValue with this binding

    String sel = getBinding().toString();
    UIDTypeUtil dtype = UIDTypeUtil.getDType(sel, locale);
    // Empty or null values skip conversion and are passed to the base setValue unchanged.
    if (!YFCCommon.isVoid(value)) {
      if ("NUMBER".equals(dtype.getHtmlDataType())) {
        // Numbers with no decimal digits go through the long path, except QUANTITY fields when
        // YFCDocument.isDoubleQuantity is on; both paths reformat with a null locale.
        if (dtype.getDecimalDigits() <= 0
            && !("QUANTITY".equals(dtype.getXmlDataType()) && YFCDocument.isDoubleQuantity())) {
          long lValue = YFCI18NUtils.getDeFormattedLong(locale, value);
          value = YFCI18NUtils.getFormattedLong(null, lValue);
        } else {
          double dValue = YFCI18NUtils.getDeFormattedDouble(locale, value);
          value = YFCI18NUtils.getFormattedDouble(null, dValue);
        }
      } else if ("DATE".equals(dtype.getHtmlDataType())) {
        YFCDate oDate = new YFCDate(value, locale, true); 
        value = oDate.getString();
      } else if ("DATETIME".equals(dtype.getHtmlDataType())) {
        YFCDate oDate = new YFCDate(value, locale, false); 
        value = oDate.getString();
      } else if ("TIME".equals(dtype.getHtmlDataType())) {
        YTime timeObj = YTime.getYTime(value, locale);
        value = timeObj.getString();// This will return in delocalized format
      }
    }
    verboseDebug("super.setValue with " + value);
    super.setValue(root, value);
  }

  public String getValue(YFCElement root, YFCLocale locale) {
    String sel = getBinding().toString();
    String ret = super.getValue(root);
    UIDTypeUtil dtype = UIDTypeUtil.getDType(sel, locale);
    if (!YFCCommon.isVoid(ret)) {
      if ("NUMBER".equals(dtype.getHtmlDataType())) {
        // && binds tighter than ||, so this reads as decimal non-quantity fields, or quantity
        // fields when double quantities are on; a quantity field with double quantities off takes
        // the long path even if it has decimal digits.
        if (dtype.getDecimalDigits() > 0 && !"QUANTITY".equals(dtype.getXmlDataType())
            || ("QUANTITY".equals(dtype.getXmlDataType()) && YFCDocument.isDoubleQuantity())) {
          double dValue = YFCI18NUtils.getDeFormattedDouble(null, ret);
          ret = YFCI18NUtils.getFormattedDouble(locale, dValue);
        } else {
          // The long path parses as a double and truncates with longValue, so a stored "12.7" is
          // formatted as 12.
          double dValue = YFCI18NUtils.getDeFormattedDouble(null, ret);
          ret = YFCI18NUtils.getFormattedLong(locale, new Double(dValue).longValue() );
        }
      } else if ("DATE".equals(dtype.getHtmlDataType())) {
        YFCDate oDate = YFCDate.getYFCDate(ret);
        ret = oDate.getString(locale, false);
      } else if ("DATETIME".equals(dtype.getHtmlDataType())) {
        YFCDate oDate = YFCDate.getYFCDate(ret);
        // Seconds are shown only when the repository data type asks for them; otherwise the
        // locale's hour-minute format is used, as for TIME below.
        if (dtype.getRepositoryDataType().isDisplaySeconds()) {
          ret = oDate.getString(locale, true);
        } else {
          ret = oDate.getString(locale.getDateHourMinuteFormat(), locale);
        }
      } else if ("TIME".equals(dtype.getHtmlDataType())) {
        YTime oTime = YTime.getYTime(ret);
        if (dtype.getRepositoryDataType().isDisplaySeconds()) {
          ret = oTime.getString(locale);
        } else {
          ret = oTime.getString(locale.getHourMinuteTimeFormat());
        }
      }
    }
    return ret;
  }
}
