/*
 * Exposes trace, server and cache administration operations as Document-in, Document-out calls.
 * Each method fetches the YSYSAdminManager singleton and passes it the environment cast to
 * YFSContext, with the input wrapped as a YFCDocument. It then unwraps the result, and a null
 * manager result becomes a null return. Each method times itself on the shared static logger and
 * closes the timer in a finally block.
 */
package com.pelmevel.ycp.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.sys.YSYSAdminManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class YCPSysAdminApiImpl extends YFCObject {

	/**
	 * Shared across all instances; each timer name opened on it is closed under the same name in
	 * the matching finally block.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPSysAdminApiImpl.class);

	public Document getTraceList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getTraceList");
		// getTraceList is the only method here that logs its parameters, and it logs only the
		// input document, not the environment.
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(inDoc));

		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getTraceList(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			// A null manager result is passed back as null instead of being unwrapped.
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTraceList");
		}

	}

	/**
	 * returns down the trace info that can be modified for a particular
	 * component
	 */
	public Document getTraceLevels(YFSEnvironment oEnv, Document inDoc) {
		// Same delegate-and-unwrap pattern as getTraceList, without parameter logging.
		cat.beginTimer("getTraceLevels");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getTraceLevels(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTraceLevels");
		}

	}

	public Document modifyTraces(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("modifyTraces");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			// Same pattern; what the modification does is decided by the manager.
			YFCDocument outDoc = oMgr.modifyTraces(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("modifyTraces");
		}

	}

	public Document getServerProperties(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getServerProperties");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getServerProperties(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServerProperties");
		}
	}

	public Document getTraceableComponentList(YFSEnvironment oEnv,
			Document inDoc) {
		cat.beginTimer("getTraceableComponentList");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getTraceableComponentList(
					getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getTraceableComponentList");
		}
	}

	public Document getServerList(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getServerList");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getServerList(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServerList");
		}
	}

	public Document getServerDetails(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getServerDetails");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getServerDetails(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getServerDetails");
		}
	}

	public Document modifyServer(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("modifyServer");
		try {
			// Same pattern as the other server calls; the manager's output document, or null, is
			// returned.
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.modifyServer(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("modifyServer");
		}
	}

	public Document getCachedDetails(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("getCachedDetails");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			YFCDocument outDoc = oMgr.getCachedDetails(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getCachedDetails");
		}
	}

	public Document modifyCache(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("modifyCache");
		try {
			YSYSAdminManager oMgr = YSYSAdminManager.getInstance();
			// Same pattern; the input document goes to the manager's modifyCache unchanged apart
			// from wrapping.
			YFCDocument outDoc = oMgr.modifyCache(getContext(oEnv),
					YFCDocument.getDocumentFor(inDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("modifyCache");
		}
	}

	private YFSContext getContext(YFSEnvironment env) {
		// A plain cast, so a null environment passes through as null, while any other
		// non-YFSContext environment throws ClassCastException before the manager is called.
		return (YFSContext) env;
	}

}
