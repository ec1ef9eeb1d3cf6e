/*
 * Reads flat-file interface rows for one warehouse and interface type and hands them out as text
 * messages. Each message is a header record plus the non-header rows after it. The constructor
 * takes the page size and error mode from configuration and finds the header's record id in the
 * schema. readTable reads the first page in timestamp and sequence order, and the iterator groups
 * rows, fetching the next page from just after the last row whenever a page runs out, so a group
 * can span pages. next locks a group's rows, joins their padded data with the record delimiter and
 * marks them processed, while notifyLastError marks them in error.
 */
package com.pelmevel.interop.services.db;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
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

public class ImexInfcReader implements ImexReader {
    private static final YFCLogCategory _cat;

    private static final String RAI_PROCESSED_FLAG_UNPROCESSED = "0";

    private static final String RAI_PROCESSED_FLAG_PROCESSED = "2";

    private static final String RAI_PROCESSED_FLAG_IN_ERROR = "8";

    private YFSContext _ctx;

    private String _selector;

    private String _whse;

    private String _iface;

    /**
     * Schema records keyed by record type, used to look up each row's schema length.
     */
    private Map _recordMap;

    private DBTransportProperties _dbProps;

    private YFS_Infc_TabDBHome _dbHome;

    private String _headerRecordId;

    private int _headerRecordStartPos;

    private int _headerRecordEndPos;

    private char _recordDelimiter;

    private int _maxRecords;

    /**
     * When true, reads select and lock rows flagged "8" instead of "0", and performMultipleReads
     * returns false.
     */
    private boolean _processErrors;

    static {
        _cat = YFCLogCategory.instance(ImexInfcReader.class);
    }

    public ImexInfcReader(YFSContext ctx, String tableName, String selector, DBTransportProperties dbProps) {
        _ctx = ctx;
        _selector = selector;
        _dbProps = dbProps;
        _whse = _dbProps.getWhse();
        _iface = _dbProps.getInterfaceType();
        _dbHome = YFS_Infc_TabDBHome.getInstance(tableName);
        _maxRecords = YFCConfigurator.getInstance().getIntProperty("yfs.interop.db.infc.maxrecords",
                500);
        _cat.debug("Using max records: " + _maxRecords);
        _processErrors = Utils.isTrue(System.getProperty("yfs.interop.db.infc.process.errors"));
        _cat.debug("Calling with processErrors: " + _processErrors);

        SchemaHolder schemaHolder = dbProps.getSchemaHolder();
        // The newline setting takes precedence over any configured delimiter character.
        if (schemaHolder.getRecordDelimiterIsNewLine()) {
            _recordDelimiter = '\n';
        } else {
            _recordDelimiter = schemaHolder.getRecordDelimiter();
        }
        YFCElement headerElem = schemaHolder.schemaElement.getChildElement("Root").getChildElement(
                "Header");
        // A header element without MinOccurrence counts as 1; any other value is logged as fatal.
        if (headerElem.getIntAttribute("MinOccurrence", 1) != 1) {
            _cat.fatal("MinOccurrence"
                    + G11N.getString("resources/afc", " must be 1 on header element"));
        }

        String headerName = headerElem.getAttribute("RecordName");
        Map recordMap = schemaHolder.getRecordMap();
        // Every schema record is checked. If several carry the header's name, the last one met in
        // the map's iteration order supplies the id. The start and end positions are schema-wide,
        // not per record.
        for (Iterator i = recordMap.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            FFRecord record = (FFRecord) recordMap.get(key);
            if (YFCCommon.equals(headerName, record.getRecordName())) {
                _headerRecordId = record.recordId;
                _headerRecordStartPos = schemaHolder.getRecordIdStartPosition();
                _headerRecordEndPos = schemaHolder.getRecordIdEndPosition();

            }
        }

        if (_headerRecordId == null) {
            _cat.fatal(G11N.getString("resources/afc", "Unable to find the header record id"));
        }
        _dbHome.setRecordIdPosition(_headerRecordStartPos, _headerRecordEndPos);
        _recordMap = recordMap;

        _cat.debug("Header Record for matching:" + _headerRecordId + ":" + _headerRecordStartPos + ":"
                + _headerRecordEndPos);

    }

    /**
     * Given the last row read, the clause selects only rows strictly after it in
     * timestamp-then-sequence order, matching the ORDER BY. For a last row at time T with sequence
     * 7, it takes rows at T with sequence 8 or more, plus all rows after T. A null time adds no
     * position test, and a selector that is not void is joined with AND.
     */
    private String getWhereClause(YFCDate lastTranTime, long lastSeqNo) {
        String sWhere = "WHERE WHSE = '" + YFCEntityDBHome.fixDBString(_whse) + "' "
                + " AND INTERFACE_TYPE = '" + YFCEntityDBHome.fixDBString(_iface) + "' "
                + (lastTranTime == null ? "" : (" AND ( (TRAN_TIME_STAMP = "
                        + YFCEntityDBHome.formatTimestamp(lastTranTime) + " AND SEQ_NO > " + lastSeqNo + ") OR"
                        + " TRAN_TIME_STAMP > " + YFCEntityDBHome.formatTimestamp(lastTranTime) + ")"))
                + " AND PROCESSED_FLAG = '" + (_processErrors ? RAI_PROCESSED_FLAG_IN_ERROR : RAI_PROCESSED_FLAG_UNPROCESSED) + "' "
                + (YFCCommon.isVoid(_selector) ? "" : " AND " + _selector) + " ORDER BY WHSE, INTERFACE_TYPE, "
                + "TRAN_TIME_STAMP, SEQ_NO";
        return sWhere;
    }

    public ImexIterator readTable() {
        String sWhere = getWhereClause(null, -1L);
        List list = _dbHome.listPKWithWhere(_ctx, sWhere, _maxRecords);
        if (list.isEmpty()) {
            return new NullImexIterator();
        }
        return new ImexInfcIterator(_ctx, list);
    }

    public boolean performMultipleReads() {
        return !_processErrors;
    }

    List getMoreRecords(YFS_Infc_Tab lastRecord) {
        YTimestamp lastTs = lastRecord.getTran_Time_Stamp();
        long lastSeq = lastRecord.getSeq_No();
        return _dbHome.listPKWithWhere(_ctx, getWhereClause(lastTs, lastSeq), _maxRecords);
    }

    private class ImexInfcIterator implements ImexIterator {
        private List _dbList;

        private int _dbPos;

        /**
         * The group handed out by the latest next; nextRecordList is the group built ahead for
         * hasNext.
         */
        private List currentRecordList;

        private List nextRecordList;

        private YFSContext _ctx;

        ImexInfcIterator(YFSContext ctx, List list) {
            _dbPos = 0;
            _dbList = list;
            _ctx = ctx;
            // Building the first group here lets hasNext answer before any call to next;
            // currentRecordList stays null until then.
            processNext();
        }

        public void close() {
            // The context closed here is the reader's own, passed in by readTable.
            _ctx.close();
            _ctx = null;
            _dbList = null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            // Once rows run out, processNext leaves an empty list rather than null, so the size
            // test is what ends the iteration.
            return nextRecordList != null && nextRecordList.size() > 0;
        }

        public Object next() {
            // The following group is built, possibly fetching a page, before the current group's
            // rows are locked. A null return means a row of the group could not be locked or had
            // changed, or the message could not be built.
            processNext();
            String thisRecord = lockCurrentRecords();
            return thisRecord == null ? null : getServiceMessage(thisRecord);
        }

        /**
         * Starts a group with the row at _dbPos whatever its type and adds rows until the next
         * header; at a page end it fetches the rows after the last one added and keeps going. For
         * example, with a page H1 D1 D2 H2 D3 the first call builds H1 D1 D2 and stops at H2 with
         * foundRecord set. The next call builds H2 D3, reaches the end, loads the following page
         * and continues, stopping at that page's first header or when the page is empty.
         */
        private void processNext() {
            boolean foundRecord;
            currentRecordList = nextRecordList;
            nextRecordList = new ArrayList();

            // With the page used up, nextRecordList stays empty so hasNext turns false; an empty
            // page left by getMoreRecords keeps this test true on every later call.
            if (_dbPos >= _dbList.size()) {
                return;
            }

            YFS_Infc_Tab lastRecord = (YFS_Infc_Tab) _dbList.get(_dbPos);
            nextRecordList.add(lastRecord);
            foundRecord = false;
            _dbPos++;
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
                    foundRecord = true;
                } else {
                    // Here lastRecord is the last row of the page, and every row of that page
                    // already belongs to a group.
                    _dbList = getMoreRecords(lastRecord);
                    _dbPos = 0;
                }
                if (foundRecord || _dbPos >= _dbList.size()) {
                    break;
                }
            }
        }

        /**
         * The message carries only the configured flow names and the text; a build failure flags
         * the group's rows in error and yields null.
         */
        private DBServiceMessage getServiceMessage(String textData) {
            try {
                DBServiceMessage retVal = new DBServiceMessage();
                retVal.setFlowName(_dbProps.getFlowName());
                retVal.setSubFlowName(_dbProps.getSubFlowName());
                retVal.setXMLData(textData);
                return retVal;
            } catch (MessagingException e) {
                _cat.error("Unable to build service message: " + e.getMessage());
                notifyLastError(e);
                return null;
            }
        }

        /**
         * Rereads each row for update by primary key, appends its data and marks it processed. It
         * stops at the first row that cannot be locked or is no longer in the state read (another
         * reader took it). currentRecordList then holds only the rows already updated, and only
         * those are later flagged by notifyLastError.
         */
        private String lockCurrentRecords() {
            boolean isOk = true;
            List newList = new ArrayList(currentRecordList.size());
            StringBuffer recordBuff = new StringBuffer();

            for (Iterator i = currentRecordList.iterator(); i.hasNext();) {
                YFS_Infc_Tab tab = (YFS_Infc_Tab) i.next();
                YFS_Infc_Tab updtab = null;
                try {
                    updtab = _dbHome.selectWithPKForUpd(_ctx, tab.getWhse(), tab.getInterface_Type(),
                            tab.getTran_Time_Stamp(), new Long(tab.getSeq_No()));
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
                // The length check keeps charAt off empty data, and only one trailing delimiter is
                // removed.
                int ifaceLen = ifaceData.length();
                // A trailing delimiter is taken off here and added back after the padding.
                if (ifaceLen > 0 && _recordDelimiter == ifaceData.charAt(ifaceLen - 1)) {
                    ifaceData = ifaceData.substring(0, --ifaceLen);
                }
                recordBuff.append(ifaceData);
                String recordType = updtab.getRecordType();
                // Rows whose type is not in the schema map get no padding.
                if (_recordMap.containsKey(recordType)) {
                    FFRecord record = (FFRecord) _recordMap.get(recordType);
                    // Pad the record with spaces up to its schema length
                    int len = record.getRecordLength();
                    // For a schema length of 10 and data ABC followed by the delimiter, the
                    // delimiter is removed, seven spaces follow ABC, and then the delimiter is
                    // appended. Data longer than the schema length is neither padded nor cut.
                    for (int pos = ifaceData.length(); pos < len; pos++) {
                        recordBuff.append(' ');
                    }
                    if (YFCLogUtil.isDebugEnabled()) {
                        _cat.debug("Padding record " + recordType + " an extra " + (record.getRecordLength() - ifaceData.length())
                                + " bytes ");
                    }
                }
                // Every record, an empty one too, ends in the delimiter after its padding.
                recordBuff.append(_recordDelimiter);
                updtab.setProcessed_Flag(RAI_PROCESSED_FLAG_PROCESSED);
                _dbHome.update(_ctx, updtab);
                newList.add(updtab);
            }

            currentRecordList = newList;
            if (!isOk) {
                return null;
            } else
                return recordBuff.toString();
        }

        public void notifyLastError(Exception ex) {
            // Flag "8" makes these rows eligible again for a reader in error mode; until now
            // lockCurrentRecords had them flagged processed.
            for (Iterator i = currentRecordList.iterator(); i.hasNext();) {
                YFS_Infc_Tab tab = (YFS_Infc_Tab) i.next();
                tab.setProcessed_Flag(RAI_PROCESSED_FLAG_IN_ERROR);
                _dbHome.update(_ctx, tab);
            }
        }
    }
}
