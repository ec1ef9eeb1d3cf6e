/*
 * Lists a pipeline definition's drop status conditions straight from the database, sorted by
 * condition priority.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Pipeline_Drop_Status_ConditionDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline_Definition;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;

import java.util.Collection;

public class YFS_Pipeline_DefinitionImpl extends YFS_Pipeline_Definition{

	public Collection getDropStatusConditionList(){
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// Filters on this definition's own key, so only its conditions come back.
		pltQryBuilder.appendString("Pipeline_Definition_Key","=", this.getPipeline_Definition_Key());
		// With no direction given, SQL sorts in ascending priority.
		pltQryBuilder.appendOrderBy(" ORDER BY condition_Priority");
		return YFS_Pipeline_Drop_Status_ConditionDBHome.getInstance().listWithWhere(this.getDBContext(),pltQryBuilder, Integer.MAX_VALUE);
	}	
}
