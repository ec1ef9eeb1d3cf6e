package com.pelmevel.ycp.business;

import com.pelmevel.shared.dbclasses.YFS_DepartmentDBHome;
import com.pelmevel.shared.dbi.YFS_Department;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;

/**
 * Turns a department code of an organization into the department key and back (YFS_DEPARTMENT).
 * Both answer null when there is no such department.
 */
public class YCPDepartmentManager {

	public static String getDepartmentkey(YFCDBContext ctx, String departmentCode, String organizationCode) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DEPARTMENT_CODE", "=", departmentCode);
		qb.appendAND().appendString("ORGANIZATION_CODE", "=", organizationCode);
		YFS_Department dep = YFS_DepartmentDBHome.getInstance().selectWithWhere(ctx, qb);
		return dep == null ? null : dep.getDepartment_Key();
	}

	public static String getDepartmentCode(YFCDBContext ctx, String departmentKey) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("DEPARTMENT_KEY", "=", departmentKey);
		YFS_Department dep = YFS_DepartmentDBHome.getInstance().selectWithWhere(ctx, qb);
		return dep == null ? null : dep.getDepartment_Code();
	}
}
