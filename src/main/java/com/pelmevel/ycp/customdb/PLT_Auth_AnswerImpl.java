/*
 * Stores a security answer for one of two question sources, never both: a predefined question
 * chosen by key, or custom question text. The answer is kept as a salted hash of its trimmed,
 * lower-cased form. readXML requires an answer on new records and then hashes it. Both setAnswer
 * and the hashing step skip their work when the given answer already matches the stored hash.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.EncodeUtil;
import com.pelmevel.shared.dbclasses.PLT_Auth_QuestionDBHome;
import com.pelmevel.shared.dbi.PLT_Auth_Answer;
import com.pelmevel.shared.dbi.PLT_Auth_Question;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class PLT_Auth_AnswerImpl extends PLT_Auth_Answer {
	@Override
	public void setAuth_Question_Key(String aValue) {
		if (aValue != null) {
			PLT_Auth_QuestionDBHome authQtnDbHome = PLT_Auth_QuestionDBHome.getInstance();
			PLT_Auth_Question authQtnObj = authQtnDbHome.selectWithPK(getDBContext(), aValue);
			if (YFCObject.isVoid(authQtnObj)) {
				throw new YFCException("YCP0459");
			}

			// A key may not be set once custom question text is present. setQuestion_Text enforces
			// the same rule from the other side, and both raise YCP0464.
			String questionText = getQuestion_Text();
			if (!YFCObject.isVoid(questionText)) {
				throw new YFCException("YCP0464");
			}

		}
		super.setAuth_Question_Key(aValue);
	}

	@Override
	public void setQuestion_Text(String aValue) {
		if (aValue != null) {

			String authQuestionKey = getAuth_Question_Key();
			if (!YFCObject.isVoid(authQuestionKey)) {
				throw new YFCException("YCP0464");
			}
		}
		super.setQuestion_Text(aValue);
	}

	@Override
	public void setAnswer(String aValue) {
		if (YFCObject.isVoid(aValue)) {
			throw new YFCException("YCP0466");
		}
		
		// An answer that matches the stored hash under the stored salt leaves Answer unchanged.
		if (isExistingPassword(aValue)) {
			return;

		}
		super.setAnswer(aValue);
	}

	@Override
	public PLT_Auth_Answer readXML(YFCElement element) {

		String answer = element.getAttribute("Answer");
		if (this.isNewRecord() && YFCObject.isVoid(element.getAttribute("Answer"))) {
			throw new YFCException("YCP0460");
		}

		PLT_Auth_Answer authAnswer = super.readXML(element);
		if (!YFCObject.isVoid(answer)) {
			encryptAnswer(answer);
		}
		return authAnswer;
	}

	private void encryptAnswer(String answer) {
		// Normalizing first means " Blue " and "blue" hash the same. A fresh salt is drawn for
		// each hash and saved beside it.
		String trimAnswer = answer.trim();
		String lowerCaseAnswer = trimAnswer.toLowerCase();
		if (isExistingPassword(answer)) {
			return;
		} else {
			byte[] salt = EncodeUtil.getSalt();
			String encodedSalt = EncodeUtil.getEncodedSalt(salt);
			String encryptedAnswer = EncodeUtil.hashString(lowerCaseAnswer, salt);
			this.setSalt(encodedSalt);
			this.setAnswer(encryptedAnswer);
		}
	}

	private boolean isExistingPassword(String answer) {
		String trimAnswer = answer.trim();
		String lowerCaseAnswer = trimAnswer.toLowerCase();
		String existingSalt = this.getSalt();
		// Without a stored salt there is nothing to compare against, so the answer counts as new.
		if (!YFCCommon.isStringVoid(existingSalt)) {
			String existingAnswer = this.getAnswer();
			return EncodeUtil.stringsMatch(lowerCaseAnswer, existingAnswer, existingSalt);
		}
		return false;
	}
}
