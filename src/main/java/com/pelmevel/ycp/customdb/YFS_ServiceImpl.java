/*
 * Checks services as they are read from XML. The parent loads the element; then, when doValidation
 * returns true, validate requires a service name. If the role key is set and differs from the
 * previous one, validate also requires that a role with that key exists.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_RoleDBHome;
import com.pelmevel.shared.dbi.YFS_Role;
import com.pelmevel.shared.dbi.YFS_Service;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

public class YFS_ServiceImpl extends YFS_Service implements PLTLiterals, PLTErrorCodes, PLTConstants
{
 
  public YFS_Service readXML(YFCElement element)
  {
    YFS_Service oOldEntity = super.readXML(element);

    if (doValidation()) {
      validate(oOldEntity);
    }

    return oOldEntity;
  }

  /**
   * Always true here; a subclass can override it to skip validate in readXML.
   */
  public boolean doValidation() {
    return true;
  }

  public void validate(YFS_Service oOldEntity)
  {
    if(YFCUtils.isVoid(this.getService_Name()))
    {
      YFCErrorDetails oError = new YFCErrorDetails ("YFS10364",
                                                   "Service:ServiceName");
      throw new YFCException (oError);
    }
    

    // The role lookup runs only for a non-empty key that has changed, so re-reading a service with
    // the same role costs no query.
    if (YFCUtils.isVoid(this.getRole_Key()) == false && this.getRole_Key().equals(oOldEntity.getRole_Key()) == false)
    {
      PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
      pltQryBuilder.appendString("ROLE_KEY", "=", this.getRole_Key());
      YFS_Role oEntity = YFS_RoleDBHome.getInstance().selectWithWhere(this.getDBContext(),
                                                                                pltQryBuilder);

      if(oEntity == null)
      {
        YFCErrorDetails oError = new YFCErrorDetails ("YFS10376",
              "Service:RoleKey=" + this.getRole_Key());
        throw new YFCException (oError);
      }
    }

  }

}
