package com.pelmevel.yfs.dblaypgm;

import com.pelmevel.yfc.date.YTimestamp;

/**
 * One row of an interface table: a record of flat-file data for a warehouse and interface type,
 * keyed by WHSE, INTERFACE_TYPE, TRAN_TIME_STAMP and SEQ_NO, with its processed flag ("0"
 * unprocessed, "2" processed, "8" in error).
 */
public class YFS_Infc_Tab {
	private String whse;
	private String interface_Type;
	private YTimestamp tran_Time_Stamp;
	private long seq_No;
	private String processed_Flag;
	private String interface_Data;
	private String remote_Host_Id;
	private YTimestamp create_Time_Stamp;
	private YTimestamp modify_Time_Stamp;
	private String mod_Program_Id;
	private String userid;
	/** 1-based first and last position of the record id in the data; 0 when not known. */
	int recordIdStart;
	int recordIdEnd;

	public String getWhse() { return whse; }
	public void setWhse(String whse) { this.whse = whse; }
	public String getInterface_Type() { return interface_Type; }
	public void setInterface_Type(String interface_Type) { this.interface_Type = interface_Type; }
	public YTimestamp getTran_Time_Stamp() { return tran_Time_Stamp; }
	public void setTran_Time_Stamp(YTimestamp tran_Time_Stamp) { this.tran_Time_Stamp = tran_Time_Stamp; }
	public long getSeq_No() { return seq_No; }
	public void setSeq_No(long seq_No) { this.seq_No = seq_No; }
	public String getProcessed_Flag() { return processed_Flag; }
	public void setProcessed_Flag(String processed_Flag) { this.processed_Flag = processed_Flag; }
	public String getInterface_Data() { return interface_Data; }
	public void setInterface_Data(String interface_Data) { this.interface_Data = interface_Data; }
	public String getRemote_Host_Id() { return remote_Host_Id; }
	public void setRemote_Host_Id(String remote_Host_Id) { this.remote_Host_Id = remote_Host_Id; }
	public YTimestamp getCreate_Time_Stamp() { return create_Time_Stamp; }
	public void setCreate_Time_Stamp(YTimestamp create_Time_Stamp) { this.create_Time_Stamp = create_Time_Stamp; }
	public YTimestamp getModify_Time_Stamp() { return modify_Time_Stamp; }
	public void setModify_Time_Stamp(YTimestamp modify_Time_Stamp) { this.modify_Time_Stamp = modify_Time_Stamp; }
	public String getMod_Program_Id() { return mod_Program_Id; }
	public void setMod_Program_Id(String mod_Program_Id) { this.mod_Program_Id = mod_Program_Id; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }

	/**
	 * The record id: the data between the record id positions of the home that read the row
	 * (YFS_Infc_TabDBHome.setRecordIdPosition), cut at the end of the data; null when they are not
	 * set or the data is shorter.
	 */
	public String getRecordType() {
		if (recordIdStart <= 0 || recordIdEnd < recordIdStart || interface_Data == null || interface_Data.length() < recordIdStart) {
			return null;
		}
		return interface_Data.substring(recordIdStart - 1, Math.min(recordIdEnd, interface_Data.length()));
	}
}
