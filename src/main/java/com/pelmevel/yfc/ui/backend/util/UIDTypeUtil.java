package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The data type of the attribute a console binding (e.g. xml:/Order/@OrderDate) points at: the
 * data type map (Attributes/Attribute with Name and DataType) names the data type of the
 * attribute, the data type repository gives its XML type. The HTML type is NUMBER for numeric XML
 * types, DATE, DATETIME or TIME for those, else TEXT.
 */
public class UIDTypeUtil {
  private final YFCDataTypeRepository.DataType repositoryDataType;

  private UIDTypeUtil(YFCDataTypeRepository.DataType repositoryDataType) {
    this.repositoryDataType = repositoryDataType;
  }

  public static UIDTypeUtil getDType(String binding, YFCLocale locale) {
    String attr = binding == null ? null : binding.substring(binding.lastIndexOf('@') + 1);
    String typeName = getDataTypeName(attr);
    YFCDataTypeRepository.DataType dt = typeName == null ? null
        : YFCDataTypeRepository.getInstance().getXMLDataType(typeName);
    return new UIDTypeUtil(dt);
  }

  private static String getDataTypeName(String attr) {
    if (YFCCommon.isVoid(attr))
      return null;
    ArrayList maps = YFCDataTypeRepository.getInstance().getDataTypesMapElementList();
    if (maps == null)
      return null;
    String found = null;
    // Later maps override earlier ones.
    for (Iterator i = maps.iterator(); i.hasNext();) {
      YFCElement map = (YFCElement) i.next();
      for (Iterator j = map.getChildren(); j.hasNext();) {
        YFCElement a = (YFCElement) j.next();
        if (attr.equals(a.getAttribute("Name")) && !YFCCommon.isVoid(a.getAttribute("DataType")))
          found = a.getAttribute("DataType");
      }
    }
    return found;
  }

  public YFCDataTypeRepository.DataType getRepositoryDataType() {
    return repositoryDataType;
  }

  /** The XML type (e.g. QUANTITY, DATE); null when the attribute has no known data type. */
  public String getXmlDataType() {
    return repositoryDataType == null ? null : repositoryDataType.getType();
  }

  public String getHtmlDataType() {
    if (repositoryDataType == null)
      return "TEXT";
    if (repositoryDataType.isNumeric())
      return "NUMBER";
    String t = repositoryDataType.getType();
    if ("DATE".equals(t) || "DATETIME".equals(t) || "TIME".equals(t))
      return t;
    return "TEXT";
  }

  public int getDecimalDigits() {
    return repositoryDataType == null ? 0 : repositoryDataType.getDecimalDigits();
  }
}
