/*
 * Reads and writes authentication questions and answers through the database homes.
 * getAuthQuestionList lists an organization's questions. manageAuthQuestion inserts or updates a
 * user's answer to one question, and validateAuthAnswers checks the given answers against every
 * answer the user saved. User lookups go through getUser, which throws when the login id is void
 * or unknown; answer lookups go through getAnswers, which lists a user's answer records.
 */
package com.pelmevel.ycp.passwordpolicy;

import com.obbenor.woodstock.util.EncodeUtil;
import com.pelmevel.shared.dbclasses.PLT_Auth_AnswerDBHome;
import com.pelmevel.shared.dbclasses.PLT_Auth_QuestionDBHome;
import com.pelmevel.shared.dbi.PLT_Auth_Answer;
import com.pelmevel.shared.dbi.PLT_Auth_Question;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Authentication questions of an organization (PLT_AUTH_QUESTION) and the hashed answers a user
 * gave to them or to a question of the user's own (PLT_AUTH_ANSWER, by USER_KEY).
 */
public class YCPAuthQuestionAnswerManager {

	/** BEAuthQuestionList BEID: the questions of that organization as AuthQuestion AuthQuestionId, Question. */
	public YFCDocument getAuthQuestionList(YFSContext ctx, YFCDocument inDoc) {
		String beId = inDoc.getDocumentElement().getAttribute("BEID");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", beId);
		List list = new ArrayList();
		// Lists at most 5000 questions, ordered by AUTH_QUESTION_KEY.
		PLT_Auth_QuestionDBHome.getInstance().listWithWhere(ctx, qb, "AUTH_QUESTION_KEY", list, 5000);
		YFCDocument outDoc = YFCDocument.createDocument("AuthQuestionList");
		for (Iterator i = list.iterator(); i.hasNext();) {
			PLT_Auth_Question q = (PLT_Auth_Question) i.next();
			YFCElement e = outDoc.getDocumentElement().createChild("AuthQuestion");
			e.setAttribute("AuthQuestionId", q.getAuth_Question_Key());
			// The question text is read from the record's XML form, as its QuestionText attribute.
			e.setAttribute("Question", q.getXML(outDoc, null).getAttribute("QuestionText"));
		}
		return outDoc;
	}

	/**
	 * AuthAnswerList (LoginID, else the context user) with AuthAnswer Answer children: every
	 * answer the user saved must be matched by one given (case and outer spaces ignored), else
	 * YCP0461.
	 */
	public void validateAuthAnswers(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		YFS_User user = getUser(ctx, YFCCommon.isVoid(root.getAttribute("LoginID")) ? ctx.getUserID() : root.getAttribute("LoginID"));
		// Each saved answer is tried against the given AuthAnswer elements until one matches.
		// Extra given answers are ignored, and one given answer may satisfy several saved ones.
		List saved = getAnswers(ctx, user.getUser_Key());
		// A user with no saved answers always fails, so an empty list can never validate.
		if (saved.isEmpty())
			throw new YFCException("YCP0461");
		for (Iterator i = saved.iterator(); i.hasNext();) {
			PLT_Auth_Answer a = (PLT_Auth_Answer) i.next();
			boolean matched = false;
			for (Iterator g = root.getChildren("AuthAnswer").iterator(); g.hasNext() && !matched;) {
				String given = ((YFCElement) g.next()).getAttribute("Answer");
				// A given answer is trimmed and lower-cased before EncodeUtil.stringsMatch
				// compares it with the stored answer and its salt. A void answer never matches.
				matched = !YFCCommon.isVoid(given) && EncodeUtil.stringsMatch(given.trim().toLowerCase(), a.getAnswer(), a.getSalt());
			}
			if (!matched)
				throw new YFCException("YCP0461");
		}
	}

	/**
	 * AuthQuestion authAnswer, authAnswerConfirm, authQuestionKey or authQuestion (own text),
	 * userId (login id, else the context user): saves the user's answer to that question, replacing
	 * an earlier one. Returns AuthQuestion with the AuthAnswerKey.
	 */
	public org.w3c.dom.Document manageAuthQuestion(YFSContext ctx, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		String answer = root.getAttribute("authAnswer");
		if (YFCCommon.isVoid(answer))
			throw new YFCException("YCP0460");
		// The confirmation must equal the answer exactly, case included, and it is checked before
		// any user or answer lookup.
		if (!answer.equals(root.getAttribute("authAnswerConfirm")))
			throw new YFCException("YCP0462");
		String qKey = root.getAttribute("authQuestionKey");
		String qText = root.getAttribute("authQuestion");
		YFS_User user = getUser(ctx, YFCCommon.isVoid(root.getAttribute("userId")) ? ctx.getUserID() : root.getAttribute("userId"));

		PLT_Auth_Answer rec = null;
		for (Iterator i = getAnswers(ctx, user.getUser_Key()).iterator(); i.hasNext() && rec == null;) {
			PLT_Auth_Answer a = (PLT_Auth_Answer) i.next();
			// An existing record is found by question key when one is given, else by the user's
			// own question text. The first match wins.
			if (YFCCommon.isVoid(qKey) ? qText.equals(a.getQuestion_Text()) : qKey.equals(a.getAuth_Question_Key()))
				rec = a;
		}
		YFCElement in = YFCDocument.createDocument("PLTAuthAnswer").getDocumentElement();
		in.setAttribute("Answer", answer);
		// Without an earlier answer, the new record gets the user key and either the question text
		// or the question key. An existing record has only its Answer replaced.
		if (rec == null) {
			rec = (PLT_Auth_Answer) PLT_Auth_AnswerDBHome.getInstance().newEntityInstance(ctx);
			in.setAttribute("UserKey", user.getUser_Key());
			if (YFCCommon.isVoid(qKey))
				in.setAttribute("QuestionText", qText);
			else
				in.setAttribute("AuthQuestionKey", qKey);
			rec.readXML(in);
			PLT_Auth_AnswerDBHome.getInstance().insert(ctx, rec);
		} else {
			rec.readXML(in);
			PLT_Auth_AnswerDBHome.getInstance().update(ctx, rec);
		}
		YFCDocument outDoc = YFCDocument.createDocument("AuthQuestion");
		outDoc.getDocumentElement().setAttribute("AuthAnswerKey", rec.getAuth_Answer_Key());
		outDoc.getDocumentElement().setAttribute("authQuestionKey", rec.getAuth_Question_Key());
		return outDoc.getDocument();
	}

	private YFS_User getUser(YFSContext ctx, String loginId) {
		// A void login id throws the same YFS10113 as an unknown one, with the id as the LoginID
		// attribute.
		YFS_User user = YFCCommon.isVoid(loginId) ? null : YFS_UserImpl.selectWithLoginID(ctx, loginId);
		if (user == null) {
			YFCException ex = new YFCException("YFS10113");
			ex.setAttribute("LoginID", loginId);
			throw ex;
		}
		return user;
	}

	private List getAnswers(YFSContext ctx, String userKey) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("USER_KEY", "=", userKey);
		// Returns at most 5000 answer records of the user, with no ordering requested.
		return PLT_Auth_AnswerDBHome.getInstance().listWithWhere(ctx, qb, 5000);
	}
}
