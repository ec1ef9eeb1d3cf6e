/*
 * Validates saved searches as they are read from XML and supports renaming them. readXML lets the
 * parent load the element, runs validate, then applies NewSearchName if it is present and
 * non-empty. New records must carry a login id, search context and search name. Existing records
 * may not change their key, login id, context or name through the element.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Saved_Search;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

/**
 * Custom overrides for YFS_Saved_Search. 
 */
public class YFS_Saved_SearchImpl extends YFS_Saved_Search implements PLTLiterals, PLTErrorCodes, PLTConstants
{
  public YFS_Saved_Search readXML(YFCElement element)
  {
    YFS_Saved_Search oOldEntity = super.readXML(element);

    validate();
    // The rename is applied after validate, so it does not trip the changed-attribute check, but a
    // new record still needs SearchName itself.
    if (element.hasAttribute("NewSearchName") && !YFCUtils.isVoid(element.getAttribute("NewSearchName")))
    {
      this.setSearchName(element.getAttribute("NewSearchName"));
    }

    return oOldEntity;
  }

  private void validate()
  {
    if(isNewRecord())
    {
      if(YFCUtils.isVoid(this.getLoginid()))
      {
        YFCErrorDetails oError = new YFCErrorDetails ("YFS10364",
                                                      "Loginid");

        throw new YFCException (oError);
      }

      if(YFCUtils.isVoid(this.getSearch_Context()))
      {
        YFCErrorDetails oError = new YFCErrorDetails ("YFS10364",
                                                      "SearchContext");

        throw new YFCException (oError);
      }

      if(YFCUtils.isVoid(this.getSearchName()))
      {
        YFCErrorDetails oError = new YFCErrorDetails ("YFS10364",
                                                      "SearchName");

        throw new YFCException (oError);
      }
    }
    else
    {
      // Each changed attribute is checked, and the first identifying one found stops the read with
      // an error naming it.
      String [] changedAttrs = getChangedAttributes();
      for(int i=0; i<changedAttrs.length; i++)
      {
        String name = changedAttrs[i];
        if(YFCUtils.equals("SavedSearchKey", name) ||
            YFCUtils.equals("Loginid", name) ||
            YFCUtils.equals("SearchContext", name) ||
            YFCUtils.equals("SearchName", name))
        {
          YFCException oEx = new YFCException("YFS10415");
          oEx.setAttribute("Name",name);
          throw oEx;
        }
      }

    }
  }


}
