/*
 * Issues, validates and removes per-user session tokens. Each public operation first checks
 * isUserTokenEnabled, then pushes a pool-resolver partition with the user's facts and pops it in a
 * finally block. When the token authentication user exit is configured, the work is handed to it.
 * Otherwise the code reads and writes YFS_User_Activity rows of type "01", mostly through a
 * separate YCPContext that is committed and closed apart from the caller's context. Validation
 * uses a sliding window based on the row's modify time, which is refreshed on each success, unless
 * the caller's context supplies an absolute timeout measured from the row's creation time.
 */
package com.pelmevel.interop.services.security.util;

import com.ibm.icu.lang.UCharacter;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.interop.client.AbsoluteTokenTimeoutEnv;
import com.pelmevel.shared.dbclasses.YFS_User_ActivityDBHome;
import com.pelmevel.shared.dbi.YFS_User_Activity;
import com.pelmevel.ycp.japi.ue.YCPTokenAuthenticationUE;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * This helper class deals with all the token-based security stuff.
 */
public class UserTokenHelper {

	/**
	 * The value is in milliseconds, 30 * 60 * 1000 = 1,800,000.
	 */
	private static final int DEFAULT_TOKEN_TIMEOUT = 30 * 60 * 1000; // 30 mins
	private static final int TOKEN_RANDOM_LENGTH = 64;
	private static final String sha1prngInstance = "SHA1PRNG";
	private static SecureRandom random = null;
	/**
	 * This counter is appended to every generated token. It starts at 0 whenever the class is
	 * loaded and is incremented under the class lock in formToken.
	 */
	private static long tokenCounter = 0;
	
	private static final YFCLogCategory cat = YFCLogCategory
			.instance(UserTokenHelper.class);

	/**
	 * Returns true if the requests require user-tokens. Security is
	 * enabled by default, unless if "api.security.token.enabled" is set to
	 * false.
	 */
	public static boolean isUserTokenEnabled() {
		// Both conditions must hold: security must be available and the property must not be set
		// to false.
		if (!APIAuthorizationHelper.isSecurityAvailable())
			return false;
		return YFCConfigurator.getInstance().getBooleanProperty(
				"api.security.token.enabled", true);
	}

	/**
	 * Returns `tokenTimeout' if positive, if not returns the value of the
	 * property "api.security.token.timeout". If the property is also not
	 * configured, it returns 30 mins.
	 */
	private static long getTokenTimeout(Long tokenTimeout) {
		// A positive stored timeout such as 60000 is used as is. A null or 0 value falls back to
		// the int property, or to 1,800,000 when the property is absent.
		if (!YFCCommon.isVoid(tokenTimeout) && tokenTimeout > 0) {
			return (tokenTimeout).longValue();
		} else {
			return YFCConfigurator.getInstance().getIntProperty(
					"api.security.token.timeout", DEFAULT_TOKEN_TIMEOUT);
		}
	}

	/**
	 * Validates the current token with the user Id.
	 */
	public static void validateToken(com.pelmevel.shared.ycp.YFSContext ctx, String token, String userId) throws YFCException {
		// Internal API calls and disabled tokens skip all checks. So does a context that ignores
		// user tokens, which is handled just below.
		if (!isUserTokenEnabled() || ctx.isInternalApiCall()) {
			return;
		}
		
		if( ctx.isUserTokenIgnored() ){
			cat.verbose( "Allowing pre-authentication for " + userId );
			return;
		}
		
		if (token == null) {
			throw (new YFCException("YCP0427"));
		}
		com.pelmevel.shared.ycp.YFSContext newCtx = null;
		YCPTokenAuthenticationUE oTokenAuthenticationUE = (YCPTokenAuthenticationUE) ctx
				.getUserExit("ycp.ue.tokenAuthentication.class", false);
		// This outer partition is popped in the outer finally, on both the user-exit path and the
		// database path.
		String partitionId = ctx.getPoolResolver().pushPartition(
				"validateToken", true);

		try {
			ColonyUtil.addFactsForUser(ctx, userId);
			ctx.getPoolResolver().addFact("TableName",
					YFS_User_Activity.getTableCode());
						
			// The exit receives <User LoginID UserToken>. The token is rejected only when the
			// returned root has IsValid false; a null document or a null root is accepted.
			if (oTokenAuthenticationUE != null) {
				
				com.pelmevel.yfc.dom.YFCDocument XMLDoc = com.pelmevel.yfc.dom.YFCDocument
						.createDocument("User");
				XMLDoc.getDocumentElement().setAttribute("LoginID", userId);
				XMLDoc.getDocumentElement().setAttribute("UserToken", token);
				Document ret = oTokenAuthenticationUE.validateToken(ctx
						.getEnvironment(), XMLDoc.getDocument());
				if (ret != null) {
					YFCElement rootElem = YFCDocument.getDocumentFor(ret)
							.getDocumentElement();
					if (rootElem != null && !rootElem.getBooleanAttribute("IsValid")) { 						
						throw (new YFCException("YCP0427"));
					}
				}
			} else 			{
				String partitionID = null;
				try {
					// A separate context lets the activity timestamp be committed or rolled back
					// without touching the caller's transaction.
					newCtx = new com.pelmevel.ycp.core.YCPContext(ctx.getUserId(),ctx.getProgId());
					newCtx.setUserTokenIgnored(ctx.isUserTokenIgnored());
					newCtx.setTokenID(ctx.getTokenID());
					
					// Database time is preferred so that timeouts are compared on the same clock
					// that stamped the activity row. Local time is used only when the database
					// returns null.
					Date dbTime = newCtx.getDBDate();
					YFCDate curDate;
					if (dbTime != null) {
						curDate = new YFCDate(dbTime);
					} else {
						curDate = new YFCDate();
					}	
					
					partitionID = newCtx.getPoolResolver().pushPartition("validateToken");
					ColonyUtil.addFactsForUser(newCtx, userId);
					newCtx.getPoolResolver().addFact("TableName",
							YFS_User_Activity.getTableCode());
					
					AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct = null;
					// Absolute mode applies only when the caller's context implements
					// AbsoluteTokenTimeoutEnv and returns a non-null struct.
					if (ctx instanceof AbsoluteTokenTimeoutEnv) {
						absTokenTimeoutStruct = ((AbsoluteTokenTimeoutEnv) ctx)
								.getAbsoluteTokenTimeoutStruct();
						
					}
					if (cat.isDebugEnabled()) {
						cat.debug("absolute token timeout struct:"
								+ absTokenTimeoutStruct);
					}

					if (absTokenTimeoutStruct == null) {
						YFS_User_Activity userActive = null;
						try {
							PLTQueryBuilder pltQueryBuilder = YFS_User_Activity.newSelectQuery(
									userId, token, "01");
							userActive = YFS_User_ActivityDBHome.getInstance()
									.selectWithWhere(newCtx, pltQueryBuilder, true, true, null);
						} catch (YFCDBException dbEx) {
							throw new YFCException("YCP0427", dbEx.getLastErrorCode() );
						}	
						if (userActive == null) {
							throw (new YFCException("YCP0427"));
						}
						// Sliding window: with modifyts at 10:00 and a 30-minute timeout, the
						// token is accepted until 10:30 by curDate. A YCP0427 thrown in this inner
						// try is caught by the generic catch below and reaches the caller wrapped
						// in another YFCException.
						long tokenTimeout = getTokenTimeout(userActive.getTimeout());
						if (userActive == null
								|| curDate.getTime() > userActive.getModifyts().getTime() + tokenTimeout) {
							if (userActive != null) {
								userActive.update();
							}
							throw (new YFCException("YCP0427"));
						}
						// Moving modifyts to the current time extends the window from now, so
						// active users stay logged in.
						userActive.setModifyts(YTimestamp.newMutableTimestamp(curDate.getTime()));
						userActive.update();
						newCtx.commit();
					} else {
						handleAbsoluteTokenTimeoutValidation(
								absTokenTimeoutStruct, token, userId, newCtx,
								curDate);						
					}
				} catch(SQLException se) {
					// On an SQL failure the inner context is rolled back first. If the rollback
					// itself fails, that error is thrown instead of the original one.
					try {
						newCtx.rollback();
					} catch (SQLException e) {
						throw new YFCException(e);
					}
					throw new YFCException(se);
				} catch(Exception e) {
					throw new YFCException(e);
				} finally {
					newCtx.getPoolResolver().popPartition(partitionID);
				}
			}
		} catch (YFSUserExitException e) {
			throw new YFCException(e);
		} finally {
			// The outer partition is popped before the inner context is closed. createUserToken
			// does these two steps in the opposite order.
			ctx.getPoolResolver().popPartition(partitionId);

			if (newCtx != null) {
				newCtx.close();
			}
		}
	}
	
	/**
	 * validate the token ensuring that it is within the absolute timeout
	 * period.
	 */
	private static void handleAbsoluteTokenTimeoutValidation(
			AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct absTokentimeoutStruct,
			String token, String userId, com.pelmevel.shared.ycp.YFSContext newCtx, YFCDate curDate)
			throws SQLException {
		// This one flag controls both whether the row is selected with a lock and whether its
		// modifyts is touched afterwards.
		boolean dummyUpdateRequired = absTokentimeoutStruct
				.isTokenRecordUpdateRequired();
		long tokenTimeout = absTokentimeoutStruct.getAbsoluteTokentimeout();
		YFS_User_Activity userActive = validateUserActivity(token, userId,
				newCtx, tokenTimeout, curDate, dummyUpdateRequired);
		// userActive is null when the row was treated as locked elsewhere, so the timestamp
		// refresh is skipped in that case.
		if (userActive != null && dummyUpdateRequired) {
			userActive.setModifyts(YTimestamp.newMutableTimestamp(curDate.getTime()));
			userActive.update();
			newCtx.commit();
		}
	}

	/**
	 * The normal query gets an extra condition, CREATETS >= curDate - timeout. With curDate at
	 * 12:00 and an 8-hour timeout, only tokens created at or after 04:00 qualify. The method
	 * returns null only in the locked case, and throws YCP0427 when no row is found.
	 */
	private static YFS_User_Activity validateUserActivity(String token,
			String userId, com.pelmevel.shared.ycp.YFSContext newCtx, long absoluteTokenTimeout, YFCDate curDate,
			boolean lock) {
		if (cat.isDebugEnabled()) {
			cat.debug("absolute token timeout found for user:" + userId
					+ " is:" + absoluteTokenTimeout);
		}
		YFS_User_Activity userActive = null;
		/*
		 * we need to validate that the token that is being passed is valid
		 * within the absolute timeout set for that user.
		 */
		boolean recordExists = false;
		try {
			PLTQueryBuilder pltQryBuilder = YFS_User_Activity.newSelectQuery(
					userId, token, "01");
			pltQryBuilder.appendAND();
			pltQryBuilder.appendYTimestamp(
					"CREATETS", ">=",
					YTimestamp.newTimestamp(curDate.getTime()
							- absoluteTokenTimeout));
			userActive = YFS_User_ActivityDBHome
					.getInstance().selectWithWhere(newCtx, pltQryBuilder,
							lock, false);
			recordExists = userActive != null;
		} catch (YFCDBException dbEx) {
			String errorCode = dbEx.getLastErrorCode();
			// Without locking, any database error rejects the token. With locking, the three codes
			// below count as the record existing.
			if (!lock) {
				throw (new YFCException("YCP0427", errorCode));
			} else {
				if ("YFC0101"
						.equals(errorCode)
						|| "YFC0100"
								.equals(errorCode)
						|| "YFC0006"
								.equals(errorCode)) {
					// user activity record may be locked by another thread -
					// treat it as existing and skip the update.
					recordExists = true;
					if (cat.isDebugEnabled()) {
						cat
								.debug("user activity record found locked by another thread. Skipping update.");
					}
				} else {
					throw (new YFCException("YCP0427", errorCode));
				}
			}
		}
		if (!recordExists) {
			throw (new YFCException("YCP0427"));
		}
		return userActive;
	}
	
	/**
	 * Generates the user-token & stores it in YFS_USER_ACTIVITY. Returns the
	 * user-token for a userId.
	 * 
	 * @param oEnv
	 *            com.pelmevel.shared.ycp.YFSContext
	 * @param userID
	 *            Id of the user for which the user-token is to be generated
	 * @return User-token for a userId
	 */
	public static String createUserToken(com.pelmevel.shared.ycp.YFSContext oEnv, String userID) {
		// Passing a null timeout makes later validation use the property or the 30-minute default.
		return createUserToken( oEnv, userID, null );
	}

	public static String createUserToken(com.pelmevel.shared.ycp.YFSContext oEnv, String userID, Long tokenTimeout) {
		// Returns null when tokens are disabled. Callers must allow for a null token.
		if (!isUserTokenEnabled()) {
			return null;
		}
		String token = null;
		com.pelmevel.shared.ycp.YFSContext newCtx = null;
		YCPTokenAuthenticationUE oTokenAuthenticationUE = (YCPTokenAuthenticationUE) oEnv
				.getUserExit("ycp.ue.tokenAuthentication.class", false);
		
		String partitionId = oEnv.getPoolResolver().pushPartition(
				"createUserToken", true);

		try {
			ColonyUtil.addFactsForUser(oEnv, userID);
			oEnv.getPoolResolver().addFact("TableName",
					YFS_User_Activity.getTableCode());
			// The exit receives <User LoginID> and its UserToken attribute becomes the token. The
			// token stays null if the exit returns nothing.
			if (oTokenAuthenticationUE != null) {
				YFCDocument XMLDoc = YFCDocument.createDocument("User");
				XMLDoc.getDocumentElement().setAttribute("LoginID", userID);
				Document ret = oTokenAuthenticationUE.createToken(oEnv
						.getEnvironment(), XMLDoc.getDocument());
				if (ret != null) {
					YFCElement rootElem = YFCDocument.getDocumentFor(ret).getDocumentElement();
					if ( rootElem != null )	{
						token = rootElem.getAttribute("UserToken");
					}
				}
			} else {
				String partitionID = null;
				try {
					newCtx = new com.pelmevel.ycp.core.YCPContext(oEnv.getUserId(),oEnv.getProgId());
					newCtx.setUserTokenIgnored(oEnv.isUserTokenIgnored());
					newCtx.setTokenID(oEnv.getTokenID());
					partitionID = newCtx.getPoolResolver().pushPartition("createUserToken", true);
					ColonyUtil.addFactsForUser(newCtx, userID);
					newCtx.getPoolResolver().addFact("TableName",
							YFS_User_Activity.getTableCode());
					
					// The token is stored as the session id. The timeout, which may be null, is
					// saved with it and read back later by getTokenTimeout during validation.
					token = formToken(userID);
					YFS_User_Activity userActivity = YFS_User_Activity.newInstance(newCtx);
					userActivity.setUser_Id(userID);
					userActivity.setSession_Id(token);
					userActivity.setActivity_Type("01");
					userActivity.setTimeout(tokenTimeout);
					YFS_User_ActivityDBHome.getInstance().insert(newCtx, userActivity);
					newCtx.commit();
				} catch(SQLException e) {
					try {
						newCtx.rollback();
					} catch (SQLException e1) {
						throw new YFCException(e1);
					}
					throw new YFCException(e);
				} catch(Exception e) {
					throw new YFCException(e);
				} finally {
					newCtx.getPoolResolver().popPartition(partitionID);
				}
			}
		} catch (YFSUserExitException e) {
			// User-exit failures are rethrown with an attribute naming the user-exit property, so
			// the source of the error is visible.
			YFCException ex = new YFCException(e, e.getMessage());
			ex.setAttribute("UserExit", "ycp.ue.tokenAuthentication.class");
			throw ex;
		} finally {			
			
			if (newCtx != null) {
				newCtx.close();
			}
			oEnv.getPoolResolver().popPartition(partitionId);
		}
		return token;
	}

	private static String formToken(String userID) {
		try {
			// The generator is fetched on every call. If SHA1PRNG is missing, the default
			// SecureRandom is used and one byte is drawn from it.
			random = SecureRandom.getInstance(sha1prngInstance);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (random == null) {
			random = new SecureRandom();
			random.nextBytes(new byte[1]);
		}
		int count = TOKEN_RANDOM_LENGTH;
		char[] token = new char[TOKEN_RANDOM_LENGTH];
		// Values from 0 to 127 are drawn and only ASCII letters and digits are kept, filling the
		// array from the end. The counter is then appended, so the fifth token is 64 random
		// characters followed by "5".
		while (count > 0) {
			char nextChar = (char) random.nextInt(128);
			if (UCharacter.isLetterOrDigit(nextChar)
					&& !UCharacter.isWhitespace(nextChar)) {
				token[--count] = nextChar;
			}
		}
		long counterValue;
		synchronized (UserTokenHelper.class) {
			counterValue = ++tokenCounter;
		}
		String strCounter = Long.toString(counterValue);
		String tokenStr = String.valueOf(token);
		return tokenStr.concat(strCounter);
	}

	/**
	 * Removes the user-token for a userId
	 * 
	 * @param oEnv
	 *            com.pelmevel.shared.ycp.YFSContext
	 * @param loginId
	 *            Id of the user for whom the user-token is to be removed
	 */
	public static void removeToken(com.pelmevel.shared.ycp.YFSContext oEnv, String loginId,
			String userToken) {
		if (!isUserTokenEnabled()) {
			return;
		}

		YCPTokenAuthenticationUE oTokenAuthenticationUE = (YCPTokenAuthenticationUE) oEnv
				.getUserExit("ycp.ue.tokenAuthentication.class", false);
		String partitionId = oEnv.getPoolResolver().pushPartition(
				"removeToken", true);

		try {
			ColonyUtil.addFactsForUser(oEnv, loginId);

			// When the exit fails to invalidate the token, the error becomes a YFSException with
			// YCP0427.
			if (oTokenAuthenticationUE != null) {
				YFCDocument XMLDoc = YFCDocument.createDocument("User");
				XMLDoc.getDocumentElement().setAttribute("LoginID", loginId);
				XMLDoc.getDocumentElement().setAttribute("UserToken", userToken);
				try {
					oTokenAuthenticationUE.invalidateToken(oEnv
							.getEnvironment(), XMLDoc.getDocument());
				} catch (YFSUserExitException e) {
					throw (new YFSException("YCP0427"));
				}
			} else {
				// The delete uses the caller's context and is not committed here. A missing row is
				// silently ignored.
				PLTQueryBuilder pltQueryBuilder = YFS_User_Activity.newSelectQuery(
						loginId, userToken, "01");
				YFS_User_Activity userActivity = YFS_User_ActivityDBHome
						.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
				if (userActivity != null) {
					userActivity.delete();
				}
			}
		} finally {
			oEnv.getPoolResolver().popPartition(partitionId);
		}
	}

}
