/*
 * Keeps pending inserts, deletes and updates for one table in memory, keyed by each record's key,
 * and merges them with the records stored in that table's XML files. getRecordList parses each
 * file through SAX callbacks, turns each record element into an entity through the table's proxy,
 * drops deleted keys, swaps in updated records and appends pending inserts. persist reads that
 * merged list before clearing the table's files, then writes every record into one new file. clear
 * discards the pending changes, and only persist changes the files.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.config.bucket.ListFactory;
import com.pelmevel.tools.ydk.util.YDKSAXHandler;
import com.pelmevel.tools.ydk.util.YDKUtil;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLTable 
{
    /**
     * Pending changes are keyed by YFCEntity.getKey(), so a later call with the same key replaces
     * the earlier record in its map.
     */
    private Map insertMap = new HashMap();
    private Map deleteMap = new HashMap();
    private Map updateMap = new HashMap();
    private String tableName = null;
    private XMLFileHandler oHndlr = null;
    private ConfigOpProxy oProxy = null;
    public XMLTable(String tableName,XMLFileHandler o)
    {
        this.tableName = tableName;
        this.oHndlr = o;
        // The proxy creates entities for this table and reads them from XML; getXML looks the
        // proxy up again for writing.
        this.oProxy = ConfigDBUtils.getDBProxyForTable(tableName);
    }
    
    public void insert(YFCEntity oRec)
    {
        insertMap.put(oRec.getKey(),oRec);
    }
    
    public void delete(YFCEntity oRec)
    {
        // A pending insert of the key is dropped: a record inserted and then deleted is not written.
        insertMap.remove(oRec.getKey());
        deleteMap.put(oRec.getKey(),oRec);
    }

    public void update(YFCEntity oRec)
    {
        // updateMap is consulted only in getRecord, for records read from files; it does not alter
        // entries in insertMap.
        updateMap.put(oRec.getKey(),oRec);
    }
    
    // Counts the direct children of the root element without building them
    private static class ElementCounter implements YDKSAXHandler.Callback
    {
        private int count;
        public int getCount()
        {
            return this.count;
        }
        int depth = 0;
        /**
         * Each tag raises depth and each skipped element lowers it, so count rises only for tags
         * met while depth is 1, the children of the root.
         */
        public boolean captureElement(String tagName)
        {
            if(this.depth == 1)
                count++;
            depth++;
            return false;
        }
        public void skippedElement(String tagName)
        {
            depth--;
        }
        
		@Override
		public void endParsing() throws Exception {
		}
		@Override
		public void parsedElement(YFCElement elem) throws Exception {
		}
		@Override
		public void startParsing() throws Exception {
		}
        
    }
    
    /**
     * Sums the root's children across every file listed for the table; the total sizes the list
     * built in getRecordList.
     */
    private int getRecordCount(ConfigRuntimeParameters params, int maxRecs)
    {
        int count = 0;
        List fileList = oHndlr.listFilesFor(this.tableName);
        if(fileList != null)
        {
        	for (Iterator i = fileList.iterator(); i.hasNext(); )
        	{
        		File f = (File) i.next();
        		ElementCounter counter = new ElementCounter();
                YDKUtil.getInstance().parse(f,counter);
                count+=counter.getCount();
        	}
        }
        return count;
    }
    
    public List<YFCEntity> getRecordList(ConfigRuntimeParameters params, int maxRecs, final List<String> keyList)
    {
        int count = getRecordCount(params,maxRecs);
        // The count from the files sizes the list; it does not include the pending inserts
        // appended below.
        final List<YFCEntity> retval = ListFactory.getNonsortedList(params, this.tableName, count, null);
        List files = oHndlr.listFilesFor(this.tableName);
        for(int i=0;files!=null && i<files.size();i++)
        {
            // The first tag, the root, is declined and depth is set to 1; every later tag is
            // captured and passed to parsedElement.
            YDKUtil.getInstance().parse((File)files.get(i),new YDKSAXHandler.Callback(){
                int depth = 0;
                public boolean captureElement(String tagName)
                {
                    if(depth == 0)
                    {
                        depth ++;
                        return false;
                    }
                    return true;
                }
                
                @Override
                public void parsedElement(YFCElement elem) throws Exception {
                  YFCEntity entity = getRecord(elem);
                  if(entity != null)
                  {
                      retval.add(entity);
                      // When given, keyList receives the primary key of each record taken from the
                      // files, in file order; pending inserts are not added to it.
                      if(keyList != null)
                          keyList.add(entity.getPrimaryKey());
                  }
                }

				@Override
				public void startParsing() throws Exception {
				}

				@Override
				public void endParsing() throws Exception {
				}

				@Override
				public void skippedElement(String tagName) {
				}
                
            });
        }
        // Pending inserts go after all file records, in HashMap order.
        for(Iterator it = insertMap.values().iterator(); it.hasNext(); )
            retval.add((YFCEntity)it.next());
        return retval;
    }

    /**
     * Reads one element into a fresh entity and then applies pending changes: a deleted key gives
     * null, an updated key gives the pending update object, otherwise the entity read is returned.
     */
    private YFCEntity getRecord(YFCElement ele)
    {
        YFCEntity oRec = null;
        oRec = this.oProxy.getNewInstance();
        oRec.setDBContext(ConfigCommonUtils.getContext());
        try{
            this.oProxy.reset(oRec,true);
            this.oProxy.readXML(this.oHndlr.getBlobHandler(), oRec, ele);
            if(deleteMap.containsKey(oRec.getKey()))
                return null;
            else if(updateMap.containsKey(oRec.getKey()))
                return (YFCEntity)updateMap.get(oRec.getKey());
            else
            {
                // Only records with no pending change get their flags cleared and are reset;
                // update objects are returned as they were given.
                this.oProxy.setFlags(oRec, false);
                oRec.reset();
                return oRec;
            }
        }catch(Exception ex)
        {
            // Any read failure is wrapped in YFCException, which is unchecked because getRecord
            // declares no exceptions.
            throw new YFCException(ex);
        }
    }

    public void persist(ConfigRuntimeParameters params)
    {
        try{
            // The merged list must be read before clearFilesForTable, because getRecordList parses
            // the table's current files.
            List<YFCEntity> recList = this.getRecordList(params, Integer.MAX_VALUE,null);
            this.oHndlr.clearFilesForTable(this.tableName);
            // The record count is passed to the new file; a null list gives 0.
            Writer wrtr = this.oHndlr.createTableFile(this.tableName, recList==null?0:recList.size());
            // getXML uses only this template's owner document, as the document in which each
            // record element is built.
            YFCElement tpl = YFCDocument.createDocument("DummyTemplate").getDocumentElement();
            tpl.createChild("Extn");
            try{
                for(int i=0;recList!=null && i<recList.size();i++)
                {
                    YFCEntity oRec = (YFCEntity)recList.get(i);
                    wrtr.write(getXML(oRec, tpl));
                }
                this.oHndlr.closeTableFile(wrtr, this.tableName);
            }catch(Exception e)
            {
                // On a write failure the writer is closed quietly and the original error is
                // rethrown, then wrapped below; by then the table files have already been cleared.
                try{
                    wrtr.close();
                }catch(Exception ignore)
                {
                }
                throw e;
            }
        }catch(Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    private String getXML(YFCEntity oRec,YFCElement tpl)
    {
        ConfigOpProxy proxy = ConfigDBUtils.getDBProxyForTable(this.tableName);
        YFCElement data = proxy.getAllData(oRec, tpl.getOwnerDocument(), this.oHndlr.getBlobHandler());
        String outStr = data.getString();
        // Removes the UTF-8 XML declaration and its newline so that the records can be
        // concatenated into one table file.
        outStr = YFCUtils.replace(outStr,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n","");
        return outStr;
    }

    /**
     * Discards pending changes only; the files stay as they are until persist.
     */
    public void clear()
    {
        insertMap = new HashMap();
        deleteMap = new HashMap();
        updateMap = new HashMap();
    }

}
