package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * The layout of one record of a positional flat file: its id (found between the record id
 * positions of the schema), its fields with their 1-based start and end positions, justification
 * and pad character, and whether its fields may leave gaps.
 */
public class FFRecord implements Record {

    public String recordName;
    public String xmlElementName;
    public String recordId;
    public int ridStartPos;
    public int ridEndPos;
    public boolean writeRecordId = true;
    public boolean padToRecordLength;
    public boolean allowFieldGaps;
    public final FFField[] fields;

    /**
     * A field of a record: its name, the XML name it maps to and its layout.
     */
    public static class FFField {
        public String fieldName;
        public String xmlName;
        public final FFLayout layout = new FFLayout();
    }

    /**
     * Positions (1-based, inclusive) and form of a field. containmentType 0 is an element, 1 an
     * attribute; justification 0 is left, 1 right.
     */
    public static class FFLayout {
        public int containmentType = 1;
        public int startPos;
        public int endPos;
        public int justification;
        public char padCharacter = ' ';

        public int getLength() {
            return endPos - startPos + 1;
        }
    }

    public FFRecord(int numFields) {
        fields = new FFField[numFields];
        for (int i = 0; i < numFields; i++)
            fields[i] = new FFField();
    }

    public String getRecordName() {
        return recordName;
    }

    /**
     * The last position the record uses: its last field or its record id, whichever ends later.
     */
    public int getRecordLength() {
        int len = ridEndPos;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].layout.endPos > len)
                len = fields[i].layout.endPos;
        }
        return len;
    }

    /**
     * Fields must have a start before or at their end, from position 1 on, must not overlap each
     * other, and must leave no gap (outside the record id) unless the record allows gaps.
     */
    public void checkRecordLayout() throws InvalidLayoutException {
        boolean[] used = new boolean[getRecordLength() + 1];
        for (int i = 0; i < fields.length; i++) {
            FFLayout l = fields[i].layout;
            if (l.startPos < 1 || l.endPos < l.startPos)
                throw new InvalidLayoutException("YIF_INVALID_FIELD_BOUNDS", "Field " + fields[i].fieldName + " of record "
                        + recordName + " has invalid bounds " + l.startPos + "-" + l.endPos);
            for (int p = l.startPos; p <= l.endPos; p++) {
                if (used[p])
                    throw new InvalidLayoutException("YIF_OVERLAPPING_FIELDS", "Field " + fields[i].fieldName + " of record "
                            + recordName + " overlaps at position " + p);
                used[p] = true;
            }
        }
        if (!allowFieldGaps) {
            for (int p = 1; p < used.length; p++) {
                if (!used[p] && (p < ridStartPos || p > ridEndPos))
                    throw new InvalidLayoutException("YIF_FIELD_GAP", "Record " + recordName + " has no field at position " + p);
            }
        }
    }

    public YFCElement appendXML(YFCElement parentElement) {
        YFCElement rec = parentElement.createChild("Record");
        rec.setAttribute("Name", recordName);
        rec.setAttribute("XMLName", xmlElementName);
        rec.setAttribute("RecordId", recordId);
        for (int i = 0; i < fields.length; i++) {
            YFCElement f = rec.createChild("Field");
            f.setAttribute("Name", fields[i].fieldName);
            f.setAttribute("XMLName", fields[i].xmlName);
            f.setAttribute("StartPosition", fields[i].layout.startPos);
            f.setAttribute("EndPosition", fields[i].layout.endPos);
        }
        return rec;
    }

    public String dumpToString() {
        StringBuffer sb = new StringBuffer("Record ").append(recordName).append(" [").append(recordId).append("]");
        for (int i = 0; i < fields.length; i++) {
            sb.append("\n  ").append(fields[i].fieldName).append(' ').append(fields[i].layout.startPos).append('-')
                    .append(fields[i].layout.endPos);
        }
        return sb.toString();
    }
}
