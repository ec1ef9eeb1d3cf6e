package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ff.schema.FFRecord;
import com.pelmevel.interop.services.ff.schema.SchemaHolder;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.dblaypgm.YFS_Infc_Tab;
import com.pelmevel.yfs.dblaypgm.YFS_Infc_TabDBHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads rows for one warehouse and interface type. Each header row and the non-header rows after
 * it become the flat text of one message.
 */
public class ImexInfcReader implements ImexReader {
	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(ImexInfcReader.class);
	/**
	 * Rows move from unprocessed to processed when locked for a message, and to in-error when
	 * notifyLastError is called.
	 */
	private static final String RAI_PROCESSED_FLAG_UNPROCESSED = "0";
	private static final String RAI_PROCESSED_FLAG_PROCESSED = "2";
	private static final String RAI_PROCESSED_FLAG_IN_ERROR = "8";

	private YFSContext _ctx;
	private String _selector;
	private String _whse;
	private String _iface;
	private Map _recordMap;
	private DBTransportProperties _dbProps;
	private YFS_Infc_TabDBHome _dbHome;
	private String _headerRecordId;
	private int _headerRecordStartPos;
	private int _headerRecordEndPos;
	private char _recordDelimiter;
	private int _maxRecords;
	private boolean _processErrors;

	public ImexInfcReader(YFSContext ctx, String tableName, String selector,
			DBTransportProperties dbProps) {
		_ctx = ctx;
		_selector = selector;
		_dbProps = dbProps;
		_whse = dbProps.getWhse();
		_iface = dbProps.getInterfaceType();
		_dbHome = YFS_Infc_TabDBHome.getInstance(tableName);
		// Number of rows fetched per query, 500 by default.
		_maxRecords = YFCConfigurator.getInstance().getIntProperty(
				"yfs.interop.db.infc.maxrecords", 500);
		_cat.debug("Using max records: " + _maxRecords);
		// This is read from a JVM system property, not the configurator. When it is "Y", rows in
		// error are read instead of unprocessed ones.
		_processErrors = "Y".equalsIgnoreCase(System
				.getProperty("yfs.interop.db.infc.process.errors"));
		_cat.debug("Calling with processErrors: " + _processErrors);

		SchemaHolder schemaHolder = dbProps.getSchemaHolder();
		if (schemaHolder.getRecordDelimiterIsNewLine()) {
			_recordDelimiter = '\n';
		} else {
			_recordDelimiter = schemaHolder.getRecordDelimiter();
		}
		// Get the header record id
		YFCElement headerElem = schemaHolder.schemaElement.getChildElement(
				"Root").getChildElement("Header");
		// Only logged; construction continues.
		if (headerElem.getIntAttribute("MinOccurrence", 1) != 1) {
			_cat.fatal("MinOccurrence must be 1 on header element");
		}
		String headerName = headerElem.getAttribute("RecordName");
		// Get the record map and loop over it to get the info we want
		Map recordMap = schemaHolder.getRecordMap();
		// The header record id comes from the schema record named by the Header element. If none
		// matches, it stays null and grouping then compares record types against null.
		for (Iterator i = recordMap.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			FFRecord record = (FFRecord) recordMap.get(key);
			if (YFCCommon.equals(headerName, record.getRecordName())) {
				_headerRecordId = record.recordId;
				_headerRecordStartPos = schemaHolder
						.getRecordIdStartPosition();
				_headerRecordEndPos = schemaHolder.getRecordIdEndPosition();
			}
		}
		if (_headerRecordId == null) {
			_cat.fatal("Unable to find the header record id");
		}
		_recordMap = recordMap;
		_cat.debug("Header Record for matching:" + _headerRecordId + ":"
				+ _headerRecordStartPos + ":" + _headerRecordEndPos);
	}

	/**
	 * When lastTranTime is null this gives the first page. Otherwise it returns rows strictly
	 * after (lastTranTime, lastSeqNo) in the ORDER BY sequence, so paging never repeats a row. The
	 * selector is appended as raw SQL.
	 */
	private String getWhereClause(YFCDate lastTranTime, long lastSeqNo) {
		String sWhere = "WHERE WHSE = '"
				+ YFCEntityDBHome.fixDBString(_whse) + "' "
				+ " AND INTERFACE_TYPE = '"
				+ YFCEntityDBHome.fixDBString(_iface) + "' "
				+ (lastTranTime == null ? ""
						// records after the last one read: same timestamp with
						// a higher sequence number, or a later timestamp
						: " AND ( (TRAN_TIME_STAMP = "
						+ YFCEntityDBHome.formatTimestamp(lastTranTime)
						+ " AND SEQ_NO > " + lastSeqNo + ")" 
						+ " OR TRAN_TIME_STAMP > "
						+ YFCEntityDBHome.formatTimestamp(lastTranTime) 
				+ ")")
				+ " AND PROCESSED_FLAG = '" 
				+ ( _processErrors ? RAI_PROCESSED_FLAG_IN_ERROR :  RAI_PROCESSED_FLAG_UNPROCESSED ) + "' "
				+ (YFCCommon.isVoid(_selector) ? "" : " AND " + _selector)
				+ " ORDER BY WHSE, INTERFACE_TYPE, TRAN_TIME_STAMP, SEQ_NO";
		return sWhere;
	}

	public ImexIterator readTable() {
		// The -1 is ignored because no timestamp is given.
		String sWhere = getWhereClause(null, -1);
		List list = _dbHome.listPKWithWhere(_ctx, sWhere, _maxRecords);
		if (list.isEmpty()) {
			return new NullImexIterator();
		}

		return new ImexInfcIterator(_ctx, list);
	}

	/**
	 * Returns false while rows in error are being reread.
	 */
	public boolean performMultipleReads() {
		// When processing errors, we cannot do multiple reads
		return !_processErrors;
	}

	List getMoreRecords(YFS_Infc_Tab lastRecord) {
		YTimestamp lastTs = lastRecord.getTran_Time_Stamp();
		long lastSeq = lastRecord.getSeq_No();
		List nextList = _dbHome.listPKWithWhere(_ctx, getWhereClause(lastTs,
				lastSeq), _maxRecords);
		return nextList;
	}

	private class ImexInfcIterator implements ImexIterator {
		private List _dbList;
		private int _dbPos = 0;
		private List currentRecordList;
		private List nextRecordList;
		private YFSContext _ctx;

		/**
		 * Fills nextRecordList ahead of time, so hasNext works before the first next().
		 */
		ImexInfcIterator(YFSContext ctx, List list) {
			_dbList = list;
			_ctx = ctx;
			processNext();
		}

		public void close() {
			_ctx.close();
			_ctx = null;
			_dbList = null;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasNext() {
			return nextRecordList != null && nextRecordList.size() > 0;
		}

		/**
		 * Returns null when any row of the group could not be locked.
		 */
		public Object next() {
			processNext();
			// We have fetched the current list and next list... now lock the
			// records, and create the DBServiceMessage
			String thisRecord = lockCurrentRecords();
			return thisRecord == null ? null : getServiceMessage(thisRecord);
		}

		/**
		 * Moves the prepared group to current and builds the next one. Reaching the end of the
		 * page fetches the page after the last row read. The loop stops at the next header row or
		 * when a new page is empty. Example: rows H1 D1 D2 H2 D3 give groups [H1,D1,D2] and
		 * [H2,D3].
		 */
		private void processNext() {
			currentRecordList = nextRecordList;
			nextRecordList = new ArrayList();
			if (_dbPos < _dbList.size()) {
				// Add the first record
				YFS_Infc_Tab lastRecord = (YFS_Infc_Tab) _dbList.get(_dbPos);
				nextRecordList.add(lastRecord);
				boolean foundRecord = false;
				_dbPos++;
				// collect records until the next header record, fetching
				// further records when the end of the list is reached
				while (true) {
					if (_dbPos < _dbList.size()) {
						lastRecord = (YFS_Infc_Tab) _dbList.get(_dbPos);
						if (!YFCObject.equals(_headerRecordId, lastRecord.getRecordType())) {
							nextRecordList.add(lastRecord);
							_dbPos++;
							continue;
						}
					}
					if (_dbPos < _dbList.size()) {
						// a header record starts the next group
						foundRecord = true;
					} else {
						_dbList = getMoreRecords(lastRecord);
						_dbPos = 0;
					}
					
					 // if found a header record or no more records, get out
					if (foundRecord || _dbPos >= _dbList.size())
						break;
					
				}
			}
		}

		private DBServiceMessage getServiceMessage(String textData) {
			try {
				DBServiceMessage retVal = new DBServiceMessage();
				retVal.setFlowName(_dbProps.getFlowName());
				retVal.setSubFlowName(_dbProps.getSubFlowName());
				retVal.setXMLData(textData);
				return retVal;
			} catch (MessagingException e) {
				// A message that cannot be built flags its locked rows in error and is returned as null.
				_cat.error("Unable to build service message: " + e.getMessage());
				notifyLastError(e);
				return null;
			}
		}

		/**
		 * Locks each row with a select for update and appends its data. Data shorter than the
		 * schema record length is padded with spaces, then the delimiter is added; a delimiter
		 * already ending the data is placed after the padding. Example: length 10 and "ABC" give
		 * "ABC", seven spaces and the delimiter. Each locked row is flagged processed. On the first
		 * row that cannot be locked or is no longer in the state read, the loop stops and null is
		 * returned.
		 */
		private String lockCurrentRecords() {
			boolean isOk = true;
			List newList = new ArrayList(currentRecordList.size());
			StringBuffer recordBuff = new StringBuffer();
			for (Iterator i = currentRecordList.iterator(); i.hasNext();) {
				YFS_Infc_Tab tab = (YFS_Infc_Tab) i.next();
				YFS_Infc_Tab updtab = null;
				try {
					updtab = _dbHome.selectWithPKForUpd(_ctx, tab.getWhse(),
							tab.getInterface_Type(), tab.getTran_Time_Stamp(),
							new Long(tab.getSeq_No()));
				} catch (Exception e) {
					if (YFCLogUtil.isDebugEnabled()) {
						_cat.debug("Exception occured:" + e.getMessage());
					}
				}

				if (updtab == null || !YFCCommon.equals(_processErrors ? RAI_PROCESSED_FLAG_IN_ERROR
						: RAI_PROCESSED_FLAG_UNPROCESSED, updtab.getProcessed_Flag())) {
					isOk = false;
					break;
				}

				String ifaceData = updtab.getInterface_Data();
				int ifaceLen = ifaceData.length();
				// A trailing delimiter is taken off here and added back after the padding
				if (ifaceLen > 0 && _recordDelimiter == ifaceData.charAt(ifaceLen - 1))
					ifaceData = ifaceData.substring(0, --ifaceLen);
				recordBuff.append(ifaceData);
				String recordType = updtab.getRecordType();
				if (_recordMap.containsKey(recordType)) {
					FFRecord record = (FFRecord) _recordMap.get(recordType);
					int len = record.getRecordLength();
					for (int pos = ifaceData.length(); pos < len; pos++) {
						recordBuff.append(' ');
					}
					if (YFCLogUtil.isDebugEnabled()) {
						_cat.debug("Padding record " + recordType
								+ " an extra "
								+ (record.getRecordLength() - ifaceData.length())
								+ " bytes ");
					}
				}
				// Add the record delimiter after the data and padding
				recordBuff.append(_recordDelimiter);

				updtab.setProcessed_Flag(RAI_PROCESSED_FLAG_PROCESSED);
				_dbHome.update(_ctx, updtab);
				newList.add(updtab);
			}
			// From here on, only the rows locked so far are seen by notifyLastError.
			currentRecordList = newList;
			if (!isOk) {
				return null;
			}
			return recordBuff.toString();
		}

		public void notifyLastError(Exception ex) {
			for (Iterator i = currentRecordList.iterator(); i.hasNext();) {
				YFS_Infc_Tab tab = (YFS_Infc_Tab) i.next();
				tab.setProcessed_Flag(RAI_PROCESSED_FLAG_IN_ERROR);
				_dbHome.update(_ctx, tab);
			}
		}

	}
}
