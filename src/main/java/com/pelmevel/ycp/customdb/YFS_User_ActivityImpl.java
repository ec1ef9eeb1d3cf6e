package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;

public class YFS_User_ActivityImpl extends YFS_User_Activity {

	/**
	 * The query for the activity of a user under a session id (token) and, when given, of an
	 * activity type ("00", "01").
	 */
	public static PLTQueryBuilder newSelectQuery(String userId, String sessionId, String activityType) {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("USER_ID", "=", userId);
		qb.appendAND();
		qb.appendString("SESSION_ID", "=", sessionId);
		if (activityType != null) {
			qb.appendAND();
			qb.appendString("ACTIVITY_TYPE", "=", activityType);
		}
		return qb;
	}
}
