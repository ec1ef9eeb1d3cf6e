/*
 * Builds YFCEntity lists whose bucket count comes from configuration and the expected record
 * count. getList wraps a YFCEntityList whose add first asks the configured extension point whether
 * to keep the record, and then optionally converts it with a ListLogic before storing it.
 * ensureValidSort and sortByUniqueId re-sort file-backed lists by loading them into a SORTED list
 * and copying the result into a PRESORTED one.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.tools.ydk.api.YDKExtensionPoint;
import com.pelmevel.tools.ydk.config.ConfigRuntimeParameters;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.ArrayList;
import java.util.List;

public class ListFactory {

    private static final YFCLogCategory cat = YFCLogCategory.instance(ListFactory.class);
    private static final boolean isEnabled = true;
    private static final boolean forceBuckets =
            YFCConfigurator.getInstance().getBooleanProperty("cdt.bucket.force", false);
    private static final boolean useBuckets =
            YFCConfigurator.getInstance().getBooleanProperty("cdt.bucket.enabled", true);
    /**
     * Defaults are 10 << 20 = 10,485,760 bytes of memory and 1 << 10 = 1024 bytes per record.
     */
    private static final long maxMemory = YFCConfigurator.getInstance().getLongProperty("cdt.bucket.maxBytes", 10 << 20);
    private static final long defaultMemoryPerRecord = YFCConfigurator.getInstance().getLongProperty("cdt.bucket.bytesPerRecord", 1 << 10);
    private static final int defaultBucketCount =
            YFCConfigurator.getInstance().getIntProperty("cdt.bucket.defaultBucketCount", 100);
    private static final int minBucketCount =
            YFCConfigurator.getInstance().getIntProperty("cdt.bucket.minBucketCount", 100);
    /**
     * With the defaults above, this fallback is 10,485,760 / 1024 = 10,240.
     */
    private static final int bucketThreshold =
            YFCConfigurator.getInstance().getIntProperty("cdt.bucket.bucketThresholdBytes", (int) (maxMemory / defaultMemoryPerRecord));


    /**
     * With the defaults this is 10,240 records; a per-table bytesPerRecord setting does not change
     * it.
     */
    public static int getMaxRecords() {
        return (int) (maxMemory / defaultMemoryPerRecord);
    }

    /**
     * Example with the defaults: 20,000 records take 20,480,000 bytes, which is above 10,240;
     * ceil(20,480,000 / 10,485,760) = 2, which is raised to minBucketCount, so 100. For 5,000
     * records the result is ceil(0.49) = 1, which becomes 0.
     */
    private static final int getBucketCount(String tableName, int recordCount) {
        if (!useBuckets) {
            return 0;
        }
        if (forceBuckets && useBuckets) {
            return defaultBucketCount;
        }
        // A per-table setting under the key "cdt.bucket." + tableName + ".bytesPerRecord"
        // overrides the default record size.
        long memoryPerRecord = YFCConfigurator.getInstance().getLongProperty("cdt.bucket." + tableName + ".bytesPerRecord", defaultMemoryPerRecord);
        int ret;
        // A negative count means the size is unknown, so the default bucket count is used.
        if (recordCount < 0) {
            ret = defaultBucketCount;
        } else {
            double bytes = memoryPerRecord * recordCount;
            if (bytes <= bucketThreshold) {
                ret = 0;
            } else {
                ret = (int) Math.ceil(bytes / maxMemory);
            }
        }
        // A result of 0 or 1 means no bucketing; any count from 2 up to minBucketCount is raised
        // to minBucketCount.
        if (ret <= 1) {
            ret = 0;
        } else if (ret < minBucketCount) {
            ret = minBucketCount;
        }
        if (cat.isDebugEnabled())
            cat.debug(tableName + ": " + recordCount + "->" + ret);
        return ret;
    }

    public static List<YFCEntity> getNonsortedList(ConfigRuntimeParameters runParams, final String tableName, int recordCount, final ListLogic extLogic) {
        return getList(ListType.NORMAL, runParams, tableName, recordCount, extLogic, null);
    }

    public static List<YFCEntity> getPresortedList(ConfigRuntimeParameters runParams, final String tableName, int recordCount, final ListLogic extLogic) {
        return getList(ListType.PRESORTED, runParams, tableName, recordCount, extLogic, null);
    }

    public enum ListType {
        NORMAL,
        PRESORTED,
        SORTED;
    }

    public interface ListLogic {
        public YFCEntity convert(YFCEntity input);
    }

    public static List<YFCEntity> getList(ListType listtype, ConfigRuntimeParameters runParams, final String tableName, int recordCount, final ListLogic extLogic, String [] keys) {
        // When the run parameters forbid bucketing, the count is 0 whatever the table size.
        int bucketCount = runParams.isBucketingAllowed() ? getBucketCount(tableName, recordCount) : 0;
        return new YFCEntityList(listtype, recordCount, bucketCount, runParams.getCachedBlobHandler(), keys) {
            @Override
            public boolean add(YFCEntity rec) {
                // A record the extension point rejects is not stored, yet add still reports true.
                if (!ListFactory.processRecord(rec.getDBContext(), rec, tableName))
                    return true;
                if (extLogic == null) {
                    return super.add(rec);
                }
                else {
                    return super.add(extLogic.convert(rec));
                }
            }
        };
    }

    private static boolean processRecord(YFCDBContext ctx, YFCEntity rec, String sTableName)
    {
        YDKExtensionPoint extnPointImpl = YDKConfig.getInstance().getExtnPointImpl();
        // With no extension point configured, every record is kept.
        if(YFCCommon.isVoid(extnPointImpl)) return true;

        return extnPointImpl.processRecord((YFSContext) ctx, rec, sTableName);
    }

    /**
     * We need to have lists sorted by the unique ID. This method ensures it is.
     */
    public static List<YFCEntity> ensureValidSort(ConfigRuntimeParameters params, String tableName, List<YFCEntity> lst) {
        // Only a YFCEntityList backed by an unsorted FileSystemSequentialList is re-sorted, using
        // that list's header keys; any other list is returned unchanged.
        if (lst instanceof YFCEntityList) {
            YFCEntityList ylist = (YFCEntityList) lst;
            if (ylist.getDelegate() instanceof FileSystemSequentialList<?>) {
                FileSystemSequentialList<?> fslist = (FileSystemSequentialList<?>) ylist.getDelegate();
                if (fslist.isSorted()) {
                    return lst;
                }
                List<String> headers = new ArrayList<String>(fslist.getHeaderKeys().length);
                for (String header : fslist.getHeaderKeys()) {
                    headers.add(header);
                }
                return sortByUniqueId(params, tableName, lst, headers);
            }
        }
        return lst;
    }

    /**
     * We need to have lists sorted by the unique ID.
     * This sorts a list before loading it into a presorted list.
     */
    public static List<YFCEntity> sortByUniqueId(ConfigRuntimeParameters params, String tableName, List<YFCEntity> orig, List<String> keys) {
        // An empty list or a single record is already in order, so it is returned as it is.
        if (orig.size() <= 1) {
            return orig;
        }
        // Put the list in a sorted table
        List<YFCEntity> tmpList = getList(ListType.SORTED, params, tableName, orig.size(), null, keys.toArray(new String[keys.size()]));
        tmpList.addAll(orig);

        // Copy the list from the sorted table to a presorted table so the items
        // are reproduced exactly the same.
        List<YFCEntity> ret = ListFactory.getPresortedList(params, tableName, tmpList.size(), null);
        // Both copies go through getList's add, so the extension-point check and any conversion
        // run again for each record.
        ret.addAll(tmpList);

        return ret;
    }
}
