package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one deployment run: the source and target databases, the transformations, ignored and
 * append-only tables and settings of that pair, the blob handler, and the answers the user gave to
 * prompts during the run.
 */
public class ConfigRuntimeParameters {
    private YFCElement sourceConnectionParams;
    private YFCElement targetConnectionParams;
    private YFCElement transformationsElement;
    private YFCElement ignoreTables;
    private YFCElement appendOnlyTables;
    private YFCElement prefs;
    private ConfigBlobHandler cachedBlobHandler;
    private boolean bucketingAllowed = true;
    private boolean completeSynch = true;
    private boolean abandonedRecordCheckEnabled = true;
    private final Map<String, String> savedResponses = new HashMap<String, String>();

    public YFCElement getSourceConnectionParams() {
        return sourceConnectionParams;
    }

    public void setSourceConnectionParams(YFCElement params) {
        sourceConnectionParams = params;
    }

    public YFCElement getTargetConnectionParams() {
        return targetConnectionParams;
    }

    public void setTargetConnectionParams(YFCElement params) {
        targetConnectionParams = params;
    }

    public YFCElement getTransformationsElement() {
        return transformationsElement;
    }

    public void setTransformationsElement(YFCElement elem) {
        transformationsElement = elem;
    }

    /**
     * The transformations by table and column: each Transformation child (TableName, ColumnName,
     * Match, Replace, XPath) of the transformations element, in their order.
     */
    public Map<String, Map<String, List<YFCElement>>> getTransformationsMap() {
        Map<String, Map<String, List<YFCElement>>> map = new HashMap<String, Map<String, List<YFCElement>>>();
        if (transformationsElement == null)
            return map;
        for (YFCElement t : transformationsElement.getChildren("Transformation")) {
            Map<String, List<YFCElement>> table = map.get(t.getAttribute("TableName"));
            if (table == null)
                map.put(t.getAttribute("TableName"), table = new LinkedHashMap<String, List<YFCElement>>());
            List<YFCElement> column = table.get(t.getAttribute("ColumnName"));
            if (column == null)
                table.put(t.getAttribute("ColumnName"), column = new ArrayList<YFCElement>());
            column.add(t);
        }
        return map;
    }

    public YFCElement getIgnoreTables() {
        return ignoreTables;
    }

    public void setIgnoreTables(YFCElement elem) {
        ignoreTables = elem;
    }

    public YFCElement getAppendOnlyTables() {
        return appendOnlyTables;
    }

    public void setAppendOnlyTables(YFCElement elem) {
        appendOnlyTables = elem;
    }

    public YFCElement getPrefs() {
        return prefs;
    }

    public void setPrefs(YFCElement elem) {
        prefs = elem;
    }

    public ConfigBlobHandler getCachedBlobHandler() {
        return cachedBlobHandler;
    }

    public void setCachedBlobHandler(ConfigBlobHandler handler) {
        cachedBlobHandler = handler;
    }

    public boolean isBucketingAllowed() {
        return bucketingAllowed;
    }

    public void setBucketingAllowed(boolean allowed) {
        bucketingAllowed = allowed;
    }

    /**
     * False once any record was left out of the comparison (by a filter), so the run no longer
     * covers the whole table.
     */
    public boolean isCompleteSynch() {
        return completeSynch;
    }

    public void setCompleteSynch(boolean complete) {
        completeSynch = complete;
    }

    public boolean isAbandonedRecordCheckEnabled() {
        return abandonedRecordCheckEnabled;
    }

    public void setAbandonedRecordCheckEnabled(boolean enabled) {
        abandonedRecordCheckEnabled = enabled;
    }

    /**
     * The answer given earlier in this run to the prompt with this message, or null.
     */
    public String getSavedResponse(String message) {
        return savedResponses.get(message);
    }

    public void setSavedResponse(String message, String value) {
        savedResponses.put(message, value);
    }
}
