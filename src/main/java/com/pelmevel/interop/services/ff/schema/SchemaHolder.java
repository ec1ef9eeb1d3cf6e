/*
 * Holds one flat-file schema: its XML element, its parsed tree and a lookup of its records, plus
 * the settings used to parse files against it. The first five fields are public and read or
 * written directly, while the parsing settings go through getters and setters. Until changed,
 * records end at '\n', padding is a space, newlines are not ignored and both record id positions
 * are 0.
 */
package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.ff.ast.ASTNode;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Map;

/**
 * A validated flat-file schema: its XML, its tree, its records by record id and the parser
 * defaults (record id position, record delimiter, pad character, file header and trailer).
 */
public class SchemaHolder {

    public int schemaType;
    public YFCElement schemaElement;
    public ASTNode node;
    /**
     * Created with the holder, so it is non-null unless reassigned; getRecordMap hands out this
     * same map, so entries added through it land here.
     */
    public Map recordMap = new HashMap();
    /**
     * Null until a caller assigns it.
     */
    public FileControlInfo controlInfo;

    private int maxRecordLength;
    private int recordIdStartPosition;
    private int recordIdEndPosition;
    /**
     * Independent of recordDelimiterIsNewLine: setting a different delimiter leaves that flag true
     * until it is set separately.
     */
    private char recordDelimiter = '\n';
    private boolean recordDelimiterIsNewLine = true;
    private char defaultPadCharacter = ' ';
    private boolean ignoreNewLine;

    /**
     * Where the file header and trailer records are and the ids they carry.
     */
    public static class FileControlInfo {
        public String fileHeaderId;
        public int fileHeaderStartPos;
        public int fileHeaderLength;
        public String fileTrailerId;
        public int fileTrailerStartPos;
        public int fileTrailerLength;
    }

    public Map getRecordMap() { return recordMap; }
    public int getMaxRecordLength() { return maxRecordLength; }
    public void setMaxRecordLength(int i) { maxRecordLength = i; }
    public int getRecordIdStartPosition() { return recordIdStartPosition; }
    public void setRecordIdStartPosition(int i) { recordIdStartPosition = i; }
    public int getRecordIdEndPosition() { return recordIdEndPosition; }
    public void setRecordIdEndPosition(int i) { recordIdEndPosition = i; }
    public char getRecordDelimiter() { return recordDelimiter; }
    public void setRecordDelimiter(char c) { recordDelimiter = c; }
    public boolean getRecordDelimiterIsNewLine() { return recordDelimiterIsNewLine; }
    public void setRecordDelimiterIsNewLine(boolean b) { recordDelimiterIsNewLine = b; }
    public char getDefaultPadCharacter() { return defaultPadCharacter; }
    public void setDefaultPadCharacter(char c) { defaultPadCharacter = c; }
    public boolean getIgnoreNewLine() { return ignoreNewLine; }
    public void setIgnoreNewLine(boolean b) { ignoreNewLine = b; }
}
