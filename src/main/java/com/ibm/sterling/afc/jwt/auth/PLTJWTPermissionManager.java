/*
 * Holds three block lists, for users, JWT issuers and key ids. Each list is read once from a
 * comma-separated property when the class loads and is split by
 * PLTJWTUtil.splitCommaSeparatedString. The three is...Blocked methods answer by exact,
 * case-sensitive set membership and log each check at debug level. The sets are filled only during
 * class initialization, so a later property change has no effect on an already loaded class.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashSet;
import java.util.Set;

public class PLTJWTPermissionManager {
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(PLTJWTPermissionManager.class);
	
	/**
	 * Read once at class load. A void or missing value leaves the matching set empty.
	 */
	private static final String blockedUsersStr = PLTJWTUtil.readProperty("yfs.jwt.verify.block.users");
	
	private static final String blockedIssuersStr = PLTJWTUtil.readProperty("yfs.jwt.verify.block.issuers");
	
	private static final String blockedKidsStr = PLTJWTUtil.readProperty("yfs.jwt.verify.block.kids");
	
	private static final Set<String> _blockedUsers = new HashSet<>(); 
	
	private static final Set<String> _blockedIssuers = new HashSet<>();
	
	private static final Set<String> _blockedKids = new HashSet<>();
	
	static {
		// Runs after the property and set fields above because static initializers execute in
		// textual order. Placed above them, it would find null strings and sets.
		init();
	}
	
	private static void init() {
		initializeUsersBlacklist();
		initializeIssuerBlacklist();
		initializeKeyIdBlacklist();
	}
	
	/**
	 * A null or unlisted name returns false, since the split never adds null or void tokens.
	 * Entries are trimmed, so a name with surrounding spaces does not match.
	 */
	public static boolean isIncomingUserBlocked(String authenticatedUser) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("checking user:" + authenticatedUser + ", in block list:" + _blockedUsers);
		}
		boolean blocked = _blockedUsers.contains(authenticatedUser);
		if(_cat.isDebugEnabled()) {
			_cat.debug("user:" + authenticatedUser + " is blocked?:" + blocked);
		}
		return blocked;
	}
	
	public static boolean isIncomingJwtIssuerBlocked(String issuer) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("checking jwt issuer:" + issuer + ", in block list:" + _blockedIssuers);
		}
		boolean blocked = _blockedIssuers.contains(issuer);
		if(_cat.isDebugEnabled()) {
			_cat.debug("jwt issuer:" + issuer + " is blocked?:" + blocked);
		}
		return blocked;
	}
	
	public static boolean isVerificationKeyBlocked(String kid) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("checking key id:" + kid + ", in block list:" + _blockedKids);
		}
		boolean blocked = _blockedKids.contains(kid);
		if(_cat.isDebugEnabled()) {
			_cat.debug("key id:" + kid + " is blocked?:" + blocked);
		}
		return blocked;
	}
	
	/**
	 * Entries are comma-separated, trimmed and may contain an escaped comma. See
	 * splitCommaSeparatedString. A failure here is logged as an error, and the set stays
	 * empty, so no user is blocked.
	 */
	private static void initializeUsersBlacklist() {
		try {
			if(YFCCommon.isVoid(blockedUsersStr)) {
				if(_cat.isDebugEnabled()) {
					_cat.debug("no users blocked from incoming JWTs");
				}
				return;
			}
			_blockedUsers.addAll(PLTJWTUtil.splitCommaSeparatedString(blockedUsersStr));
			if(_cat.isDebugEnabled()) {
				_cat.debug("initialized set of blocked users:" + _blockedUsers);
			}
		} catch(Exception e) {
			_cat.error("error initializing set of blocked users:" + _blockedUsers, e);
		}
	}
	
	/**
	 * Parses and handles failures the same way as the user list. On an exception the error is
	 * logged, the class still loads, and nothing from the failed parse is added to the set.
	 */
	private static void initializeIssuerBlacklist() {
		try {
			if(YFCCommon.isVoid(blockedIssuersStr)) {
				if(_cat.isDebugEnabled()) {
					_cat.debug("no issuers blocked for incoming JWTs");
				}
				return;
			}
			_blockedIssuers.addAll(PLTJWTUtil.splitCommaSeparatedString(blockedIssuersStr));
			if(_cat.isDebugEnabled()) {
				_cat.debug("initialized set of blocked issuers:" + _blockedIssuers);
			}
		} catch(Exception e) {
			_cat.error("error initializing set of blocked issuers:" + _blockedIssuers, e);
		}
	}
	
	/**
	 * Same parsing and failure handling for key ids, so a failed parse leaves no key id blocked.
	 */
	private static void initializeKeyIdBlacklist() {
		try {
			if(YFCCommon.isVoid(blockedKidsStr)) {
				if(_cat.isDebugEnabled()) {
					_cat.debug("no key ids blocked for incoming JWTs");
				}
				return;
			}
			_blockedKids.addAll(PLTJWTUtil.splitCommaSeparatedString(blockedKidsStr));
			if(_cat.isDebugEnabled()) {
				_cat.debug("initialized set of blocked key ids:" + _blockedKids);
			}
		} catch(Exception e) {
			_cat.error("error initializing set of blocked key ids:" + _blockedKids, e);
		}
	}
}
