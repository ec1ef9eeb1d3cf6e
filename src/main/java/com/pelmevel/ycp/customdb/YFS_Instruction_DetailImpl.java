/*
 * Builds a copy of an instruction detail in the same database context, with its detail key and
 * reference key cleared and flags set.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Instruction_Detail;

public class YFS_Instruction_DetailImpl extends YFS_Instruction_Detail {

	public YFS_Instruction_Detail copyObject() {
		YFS_Instruction_Detail obj = YFS_Instruction_Detail.newInstance(this.getDBContext())	;
		obj.copyFrom(this);
		obj.setInstruction_Detail_Key(null);
		obj.setReference_Key(null);
		obj.setFlags(true);
		
		return obj;
	}

}
