package com.pelmevel.tools.migrator;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Statement;

/**
 * Loads the XML files of an installer task into their tables. The TaskInfo names the folder of the
 * files (its yfs.migrator.xml.directory attribute, else that setting; relative to the folder of the
 * task XML) and lists them as TaskInfo/EntityList/Entity elements: Class names the entity, whose
 * home is &lt;yfs.dbhome.package&gt;.&lt;Class&gt;DBHome, XMLFile the file, whose root children are
 * the records. Per Entity: TruncateTable empties the table first; DeleteEntity deletes the records
 * found by primary key; otherwise a record not found is inserted, and a found one is updated with
 * all the attributes of the new record (ResetEntityAttributes) or only the ones the file gives
 * (ResetChangedAttributes), or else left as it is. preProcessRecord sees the found and the new
 * record first; when it returns null nothing more is written. A record that fails is counted and
 * recorded in the errors of the task, and the next record is read.
 */
public class XMLMigrator extends DefaultMigratorImpl
{
    public XMLMigrator()
    {
        super();
    }

    public YFCEntity preProcessRecord(YFSContext oEnv, YFCEntity oOld, YFCEntity oNew)
    {
        return oNew;
    }

    public void migrate(YFSContext oEnv, YFCElement eRestartInfo) throws Exception
    {
        if (getMigrationStatus(eRestartInfo))
            return;
        File dir = getXMLDirectory(eRestartInfo);
        YFCElement eEntities = eRestartInfo.getChildElement("EntityList");
        if (eEntities != null)
        {
            for (YFCElement eEntity : eEntities.getChildren("Entity"))
                migrateEntity(oEnv, eEntity, dir);
        }
        setMigrationStatus(DONE, eRestartInfo);
    }

    private void migrateEntity(YFSContext oEnv, YFCElement eEntity, File dir) throws Exception
    {
        YFCEntityDBHome home = getDBHome(eEntity.getAttribute("Class"));
        Class<?> homeClass = home.getClass();
        Method selectWithPK = homeClass.getMethod("selectWithPK", YFCDBContext.class, String.class);
        YFCDBContext ctx = (YFCDBContext) oEnv;

        if (eEntity.getBooleanAttribute("TruncateTable"))
        {
            try (Statement st = oEnv.getConnectionForTable(home.getTableName()).createStatement())
            {
                incrementStatistic(NUM_RECORDS_DELETED, st.executeUpdate("DELETE FROM " + home.getTableName()));
            }
        }
        YFCElement root = YFCDocument.getDocumentForXMLFile(new File(dir, eEntity.getAttribute("XMLFile")).getPath())
            .getDocumentElement();
        for (YFCElement eRecord : root.getChildren())
        {
            incrementStatistic(NUM_RECORDS_PROCESSED, 1);
            try
            {
                YFCEntity oNew = home.newEntityInstance(ctx);
                oNew.setDBContext(ctx);
                oNew.setAttributes(eRecord);
                YFCEntity oOld = (YFCEntity) selectWithPK.invoke(home, ctx, oNew.getPrimaryKey());
                if (eEntity.getBooleanAttribute("DeleteEntity"))
                {
                    if (oOld != null)
                    {
                        home.delete(ctx, oOld);
                        incrementStatistic(NUM_RECORDS_DELETED, 1);
                    }
                    continue;
                }
                YFCEntity oResult = preProcessRecord(oEnv, oOld, oNew);
                if (oResult == null)
                    continue;
                if (oOld == null)
                {
                    home.insert(ctx, oResult);
                    incrementStatistic(NUM_RECORDS_INSERTED, 1);
                }
                else if (oResult != oNew)
                {
                    home.update(ctx, oResult);
                    incrementStatistic(NUM_RECORDS_UPDATED, 1);
                }
                else if (eEntity.getBooleanAttribute("ResetEntityAttributes")
                    || eEntity.getBooleanAttribute("ResetChangedAttributes"))
                {
                    oOld.setAttributes(eEntity.getBooleanAttribute("ResetEntityAttributes")
                        ? oNew.getXML(YFCDocument.createDocument(eRecord.getNodeName()), null) : eRecord);
                    home.update(ctx, oOld);
                    incrementStatistic(NUM_RECORDS_UPDATED, 1);
                }
            }
            catch (Exception ex)
            {
                incrementStatistic(NUM_RECORDS_ERRORED, 1);
                addError(eRecord, ex);
            }
        }
    }
}
