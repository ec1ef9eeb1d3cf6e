/*
 * Records failed service messages as rows in two error tables through one shared database context.
 * A lazily built single instance prepares three statements once on one connection.
 * handleSynchronousError writes a row to the non-reprocess table. handleError writes a row to the
 * reprocess table and, when the message carries both parent and error transaction ids, also sets
 * the parent rows' state back to Initial. Error code and description are cut out of the error XML
 * by text search rather than parsing, and both write methods are synchronized because they share
 * the statements and commit on the same context.
 */
package com.pelmevel.integration.adapter;

import com.pelmevel.interop.InteropException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.UUIdGenerator;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class AdapterErrorHandler {

	/**
	 * Byte limits, counted with the platform default charset, that handleError applies to the
	 * error XML, description and code before binding them.
	 */
	private static final int MAX_ERROR_MESSAGE_LENGTH = 4000;
	private static final int MAX_ERROR_DESC_LENGTH = 1024;
	private static final int MAX_ERROR_CODE_LENGTH = 40;

	/**
	 * Shared source of the generated keys used as ERRORTXNID and UNIQUEKEY of new rows.
	 */
	private static UUIdGenerator generator = new UUIdGenerator();
	private static YFCLogCategory cat = YFCLogCategory.instance(AdapterErrorHandler.class);
	
	/**
	 * Stays null until the first call to instance() builds it.
	 */
	private static AdapterErrorHandler instance = null;

	private YCPContext ctx;

	/**
	 * Only its length is used by the getters, to step past the tag name and the following '=' to
	 * the opening quote.
	 */
	private static final String ERROR_DESCR_TAG = "ErrorDescription";

	private static final String ERROR_CODE_TAG = "ErrorCode";

	/**
	 * Ten placeholders in column order; handleError binds 1 to 8 and 10 first, then binds 9
	 * according to whether the message is a reprocess.
	 */
	private String insertError = new StringBuffer(
	        "insert into YFS_Reprocess_Error ").append(
	        " ( ERRORTXNID, STOREFRONT, TXNNAME, ").append(
	        " MESSAGE, ERRORMESSAGE, ERRORSTRING, ").append(
	        " ERRORCODE, STATE, PARENTTXNID, UNIQUEKEY) ").append(
	        " values ( ").append(" ?,?,?,?,?,?,?,?,?,?)").toString();

    private String insertNonReprocess =
		new StringBuffer("insert into YFS_Non_Reprocess_Error ")
		.append("( ERRORTXNID, STOREFRONT, TXNNAME, ")
		.append(" ERRORDESCRIPTION, ERRORCODE ) ").append(" values ( ")
		.append( " ?,?,?,?,? )").toString();

	/**
	 * Moves every reprocess row whose PARENTTXNID matches to the given state.
	 */
	private String updateError =
		"update YFS_Reprocess_Error set STATE = ? where  PARENTTXNID = ? ";

	/**
	 * Prepared once and reused by every call, so parameters from a previous call stay bound until
	 * they are set again.
	 */
	private PreparedStatement insertStmt;
	private PreparedStatement updateStmt;
    private PreparedStatement nonRepInsertStmt;

	/**
	 * Opens the context and prepares all three statements on its connection; an exception here is
	 * logged and not rethrown, so instance() still returns the object.
	 */
	private AdapterErrorHandler() {
		try {
            ctx = new YCPContext("hello", "hello");
            java.sql.Connection connection = ctx.getConnection();

            insertStmt = connection.prepareStatement(insertError);
            updateStmt = connection.prepareStatement(updateError);
            nonRepInsertStmt = connection.prepareStatement(insertNonReprocess);
        } catch (Exception e) {
        	cat.fatal("Could not create an AdapterErrorHandler", e);
        }
	}

	//synchronize so there is no contention for building this
	public static synchronized AdapterErrorHandler instance() {
		// The class-level lock makes this check and the creation happen as one step, so only one
		// handler is built.
		if(null == instance) {
			instance = new AdapterErrorHandler();
		}

		return instance;
	}


	/**
	 * Stores one non-reprocess row of new key, system id, sub-flow name, description and code,
	 * then commits; messaging, key and SQL exceptions are logged and not thrown.
	 */
	public synchronized void handleSynchronousError(
			String errorXml,
			String systemId,
			ServiceMessage m) {

		cat.assertLog(null != errorXml, "Error Xml cannot be null here");

		if(null == errorXml) {
			return;
		}

		// The getters fall back to default strings, so neither value is null once errorXml is
		// non-null.
		String errorCode = getErrorCode(errorXml);
		String errorDesc = getErrorDesc(errorXml);
		cat.assertLog(null != errorCode, "errorCode cannot be null here");
		cat.assertLog(null != errorDesc, "error Description cannot be null here");

		try {

			String primaryKey = generateUniqueKey();

			nonRepInsertStmt.setString(1, primaryKey);
			nonRepInsertStmt.setString(2, systemId);
			nonRepInsertStmt.setString(3, m.getSubFlowName());
			nonRepInsertStmt.setString(4, errorDesc);
			nonRepInsertStmt.setString(5, errorCode);
			nonRepInsertStmt.execute();
			ctx.commit();

		} catch(MessagingException me) {
			cat.fatal("Messaging Exception while inserting into nonreprocess", me);
		} catch(InteropException ie) {
			cat.fatal("Could not generate unique key perhaps", ie);
		} catch(SQLException se) {
			cat.fatal("SQL Exception while inserting non reprocess error", se);
		}
	}



	/**
	 * Stores the original and error XML for later reprocessing; a null errorXml or originalXml is
	 * logged and the call returns without writing anything.
	 */
	public synchronized void handleError(
			String errorXml,
			String originalXml,
			String systemId,
			ServiceMessage m) {

		cat.assertLog(null != errorXml, "Error Xml cannot be null here");
		if(null == errorXml) {
			return;
		}

		cat.assertLog(null != originalXml, "Original Xml cannot be null here");
		if(null == originalXml) {
			return;
		}

		String errorCode = getErrorCode(errorXml);
		String errorDesc = getErrorDesc(errorXml);
		cat.assertLog(null != errorCode, "errorCode cannot be null here");
		cat.assertLog(null != errorDesc, "error Description cannot be null here");

		// If reading the message fails, these stay null and the insert still goes ahead with a
		// null transaction name and no parent link.
		String transactionName = null;
		Properties props = null;

		try {
		transactionName = m.getSubFlowName();
		props = m.getProperties();
		} catch(MessagingException me) {
			cat.fatal("Messaging Exception while retrieveing message props", me);
		}

		cat.assertLog(null != transactionName, "Transaction Name cannot be null here");

		String parentTxnId = null;
		String errorTxnId = null;

                // Both ids must be present to take the reprocess path; either one missing makes
                // this a first insert.
                if(null != props) {
                    parentTxnId = props.getProperty("PARENTTXNID");
                    errorTxnId = props.getProperty("ERRORTXNID");
                }

		try {

			String primaryKey  = generateUniqueKey();
		        insertStmt.setString(1, primaryKey);
			insertStmt.setString(2, systemId);
			insertStmt.setString(3, transactionName);
			cat.info("Byte Size of original XML : " + (originalXml.getBytes()).length);
			// The stream length passed is the character count of originalXml, not its byte count.
			insertStmt.setCharacterStream(4, new StringReader(originalXml), originalXml.length());
    	                cat.debug("Byte Size of errorXml: " + errorXml.getBytes().length);
        	        cat.debug("Byte Size of errorDesc: " + errorDesc.getBytes().length);
                	cat.debug("Byte Size of errorCode: " + errorCode.getBytes().length);
            		cat.assertLog((errorCode.getBytes().length <= MAX_ERROR_CODE_LENGTH),
				"Error Code too large for insert");
			// Truncation keeps the first limit bytes and decodes them back; for example, a 50-byte
			// ASCII code keeps its first 40 characters.
			if(errorCode.getBytes().length > MAX_ERROR_CODE_LENGTH) {
                        	cat.error("Truncating errorCode");
                        	errorCode = new String(errorCode.getBytes(), 0, MAX_ERROR_CODE_LENGTH);
            		}
             		cat.assertLog((errorDesc.getBytes().length <= MAX_ERROR_DESC_LENGTH),
				"Error String too large for insert");
             		if(errorDesc.getBytes().length > MAX_ERROR_DESC_LENGTH) {
              	          cat.error("Truncating Error Description");
                  	  errorDesc = new String(errorDesc.getBytes(), 0, MAX_ERROR_DESC_LENGTH);
            		}

             		cat.assertLog((errorXml.getBytes().length <= MAX_ERROR_MESSAGE_LENGTH),
				"Error XML too large for inserting");
             		if(errorXml.getBytes().length > MAX_ERROR_MESSAGE_LENGTH) {
              	        	cat.error("Truncating error xml");
             			errorXml = new String(errorXml.getBytes(), 0, MAX_ERROR_MESSAGE_LENGTH);
             		}

			insertStmt.setString(5, errorXml);
			insertStmt.setString(6, errorDesc);
                        insertStmt.setString(7, errorCode);
 			insertStmt.setString(8, "Initial");
			insertStmt.setString(10, primaryKey);

			// On a first failure column 9 receives the row's own key, so the row becomes its own
			// parent, and later reprocess failures that carry that id link back to it.
			if(null == parentTxnId || null == errorTxnId) {
				//First insert
				insertStmt.setString(9, primaryKey);
				insertStmt.execute();
			} else {
				//Reprocessed error: link to the parent and reset the parent's state
				insertStmt.setString(9, parentTxnId);
               	                updateStmt.setString(1, "Initial");
                                updateStmt.setString(2, parentTxnId);
				// The insert runs before the update, and both are committed together below.
				insertStmt.execute();
				updateStmt.execute();
			}

			ctx.commit();
		} catch(InteropException ie) {
			cat.fatal("Interop Exception while generating unique key perhaps", ie);
		} catch(SQLException se) {
			cat.fatal("SQL Exception while inserting error into reprocess", se);
			// Rollback is attempted only after SQL failures; a failure to generate a key happens
			// before any statement runs.
			try {
				Connection connection = ctx.getConnection();
				connection.rollback();
			} catch(Exception re) {
				cat.fatal("Could not roll back reprocess error insert", re);
			}
		}

	}

	/**
	 * Given `ErrorDescription="Bad input"`, the match index plus 17 lands on the opening quote,
	 * which is dropped, and the text up to the next quote, "Bad input", is returned. A missing
	 * closing quote makes the last substring throw, which gives "API Error".
	 */
	public String getErrorDesc(String errorXml) {

		int index = errorXml.indexOf("ErrorDescription=");

		if(index >= 0) {
			try {

				String temp = errorXml.substring(index + ERROR_DESCR_TAG.length() + 1);
				String snew = temp.substring(1, temp.length());
				return snew.substring(0, snew.indexOf("\""));

			} catch(IndexOutOfBoundsException e) {
				cat.fatal("Could not retrieve error description", e);
				return "API Error";
			}
		} else {
			return "Unknown API Error";
		}
	}

	/**
	 * Works like getErrorDesc but skips 10 characters; both a missing attribute and a missing
	 * closing quote give "9999".
	 */
	public String getErrorCode(String errorXml) {

		int index = errorXml.indexOf("ErrorCode=");

		if(index >= 0) {
			try {

				String temp = errorXml.substring(index + ERROR_CODE_TAG.length() + 1);
				String snew = temp.substring(1, temp.length());
				return snew.substring(0, snew.indexOf("\""));

			} catch(IndexOutOfBoundsException e) {
				cat.fatal("Could not retrieve Error Code from Error XML", e);
				return "9999";
			}
		} else
			return "9999";
	}

	private String generateUniqueKey() throws com.pelmevel.interop.InteropException
	{
		return generator.generateKey();
	}

}
