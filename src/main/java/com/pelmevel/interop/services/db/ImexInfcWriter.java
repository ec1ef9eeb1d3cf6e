/*
 * Stores a message's delimited text in an interface table, one row per record. The constructor
 * fixes the warehouse, table type, interface type, remote host and record delimiter. Write takes
 * one database time, splits the payload, reserves a block of sequence numbers, then inserts each
 * record with consecutive numbers and an unprocessed flag.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.dblaypgm.YFS_Infc_Tab;
import com.pelmevel.yfs.dblaypgm.YFS_Infc_TabDBHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

class ImexInfcWriter implements ImexWriter {
	YFSContext _ctx;
	String _whse;
	String _tableType;
	String _iface;
	String _rhost;
	String _recordDelim;
	YFS_Infc_TabDBHome _dbHome;
	public ImexInfcWriter(YFSContext ctx, String tableName, DBTransportProperties props) {
		_ctx = ctx;
		_whse = props.getWhse();
		_tableType = props.getTableType();
		_iface = props.getInterfaceType();
		_rhost = props.getRemoteHostId();
		_dbHome = YFS_Infc_TabDBHome.getInstance(tableName);
		if(props.getSchemaHolder() == null){
		// Without a schema, records are split on newlines.
		_recordDelim="\n";
		}
		else{
		_recordDelim = ""+props.getSchemaHolder().getRecordDelimiter();
		}
	}

	/**
	 * Draws recordCount+1 values and returns the first. Rows are numbered upward from it. All
	 * writers draw under one lock.
	 */
	private long reserveSequence(int recordCount) {
		// A sequence name configured for the warehouse wins; otherwise the name is built from the
		// table type and the warehouse.
		String seqName = YFCConfigurator.getInstance().getProperty("yfs.interop.dcsdb.seq." + _whse);
		if(YFCCommon.isVoid(seqName)) {
			seqName = "SEQ_INFC_" + _tableType + "_TAB_1_" + _whse;
		}
		long ret;
		// Holding the class lock keeps other writers from drawing values between these calls.
		synchronized(ImexInfcWriter.class) {
			ret = _ctx.getNextDBSeqNo(seqName);
			for(int i=0 ; i<recordCount ; i++) {
				_ctx.getNextDBSeqNo(seqName);
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.interop.services.db.ImexWriter#write(com.pelmevel.interop.services.db.DBServiceMessage)
	 */
	public void write(DBServiceMessage m) throws MessagingException {
		// One database time is used for the create, modify and transaction stamps of every row.
		YTimestamp currentts = _ctx.getDBDate();
		String data = m.getXMLData();
		// Empty tokens are skipped, so with a newline delimiter, A followed by two newlines and
		// then B gives two records.
		StringTokenizer tokenizer = new StringTokenizer(data, _recordDelim);
		List recordList = new ArrayList();
		while(tokenizer.hasMoreTokens()) {
			recordList.add(tokenizer.nextToken());
		}
		long seqNo = reserveSequence(recordList.size());
		
		String progId = m.getSubFlowName();
		// The program id keeps at most 10 characters and the user id at most 8.
		if(progId.length() > 10) {
			progId = progId.substring(0, 10);
		}

		String userId = _ctx.getUserId();
		if(userId.length() > 8) {
			userId = userId.substring(0, 8);
		}

		for(Iterator i = recordList.iterator() ; i.hasNext() ; ) {
			String recordData = (String) i.next();
			YFS_Infc_Tab record = new YFS_Infc_Tab();
			record.setCreate_Time_Stamp(currentts);
			record.setInterface_Data(recordData);
			record.setInterface_Type(_iface);
			record.setMod_Program_Id(progId);
			record.setModify_Time_Stamp(currentts);
			record.setProcessed_Flag("0");
			record.setRemote_Host_Id(_rhost);
			record.setTran_Time_Stamp(currentts);
			// Example: a block starting at 100 for three records numbers them 100, 101 and 102.
			record.setSeq_No(seqNo++);
			record.setUserid(userId);
			record.setWhse(_whse);
			_dbHome.insert(_ctx, record);
		}
	}
}
