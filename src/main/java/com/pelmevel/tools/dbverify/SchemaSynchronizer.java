package com.pelmevel.tools.dbverify;

import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator;
import com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator_DB2;
import com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator_MySQL;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the schema synchronizers: reads tables of a database schema back into entity XML (the
 * form EntityRepository reads), has the schema generator of the database write the DDL that takes
 * them to the entities wanted (_xmlEntityRepository) into the writers of _fileNameMap, and tells
 * where one statement of that DDL ends. Subclasses name the schema and run the DDL; it is run only
 * while _applyDDL is set, and a failing statement stops the run unless _continueOnError is set.
 */
public abstract class SchemaSynchronizer {

    protected static boolean _debug = false;

    protected Map _options = new HashMap();
    protected String _baseSchema;
    protected EntityRepository _xmlEntityRepository;
    protected Map _fileNameMap = new HashMap();
    protected String _sqlDelimiter = System.getProperty("sql.delimiter", ";");
    protected boolean _applyDDL = true;
    protected boolean _continueOnError = false;

    public static void setDebug(boolean debug) {
        _debug = debug;
    }

    public void addOption(String name, String value) {
        _options.put(name, value);
    }

    protected static void printDatedMessage(String message) {
        System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
    }

    protected abstract String getSchema() throws Exception;

    protected abstract String getCatalog() throws Exception;

    protected abstract String getSqlServerProcedureOwner() throws Exception;

    /** True when the line (trimmed) is the statement delimiter alone. */
    protected boolean foundSQLDelimiter(String line, String dbType) {
        return line != null && line.trim().equals(_sqlDelimiter.trim());
    }

    /**
     * The tables of getSchema() as an Entities document: per table its columns (Type, Size,
     * DecimalDigits, Nullable, DefaultValue as the entity XML writes them), primary key and indices
     * (all ForOracle), and the schema's sequences. With onlyNamedTables the tables of tableNames
     * that exist and their history tables (the name and _H), else every table of the schema. The
     * repository is only named for the caller, which reads the document into it.
     */
    protected YFCDocument getMetaDataDocumentFromDatabase(Connection conn, String dbType, EntityRepository repos,
            List<String> tableNames, boolean onlyNamedTables) throws Exception {
        DatabaseMetaData dbmd = conn.getMetaData();
        String catalog = getCatalog();
        String schema = getSchema();
        YFCDocument doc = YFCDocument.createDocument("Entities");
        YFCElement root = doc.getDocumentElement();
        List<String> tables = new ArrayList<String>();
        try (ResultSet rs = dbmd.getTables(catalog, schema, null, new String[] { "TABLE" })) {
            while (rs.next()) {
                String name = rs.getString("TABLE_NAME");
                if (!onlyNamedTables || tableNames.contains(name)
                        || name.endsWith("_H") && tableNames.contains(name.substring(0, name.length() - 2))) {
                    tables.add(name);
                }
            }
        }
        for (String table : tables) {
            YFCElement eEntity = root.createChild("Entity");
            eEntity.setAttribute("TableName", table);
            YFCElement eAttrs = eEntity.createChild("Attributes");
            try (ResultSet rs = dbmd.getColumns(catalog, schema, table, null)) {
                while (rs.next()) {
                    YFCElement eAttr = eAttrs.createChild("Attribute");
                    eAttr.setAttribute("ColumnName", rs.getString("COLUMN_NAME"));
                    String type = getEntityType(rs.getString("TYPE_NAME"));
                    eAttr.setAttribute("Type", type);
                    if ("CHAR".equals(type) || "VARCHAR2".equals(type) || "NUMBER".equals(type)) {
                        eAttr.setAttribute("Size", rs.getInt("COLUMN_SIZE"));
                    }
                    if ("NUMBER".equals(type)) {
                        eAttr.setAttribute("DecimalDigits", rs.getInt("DECIMAL_DIGITS"));
                    }
                    eAttr.setAttribute("Nullable", rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
                    String def = rs.getString("COLUMN_DEF");
                    // MySQL gives a text default without its quotes, a blank one too: quote it as the entity XML does
                    if (def != null && ("CHAR".equals(type) || "VARCHAR2".equals(type)) && !def.trim().startsWith("'")) {
                        def = "'" + def + "'";
                    }
                    if (def != null && def.trim().length() > 0 && !"NULL".equalsIgnoreCase(def.trim())) {
                        eAttr.setAttribute("DefaultValue", def.trim());
                    }
                }
            }
            Map<Short, String> pk = new java.util.TreeMap<Short, String>();
            String pkName = null;
            try (ResultSet rs = dbmd.getPrimaryKeys(catalog, schema, table)) {
                while (rs.next()) {
                    pk.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    pkName = rs.getString("PK_NAME");
                }
            }
            if (!pk.isEmpty()) {
                YFCElement ePK = eEntity.createChild("PrimaryKey");
                ePK.setAttribute("Name", pkName);
                for (String col : pk.values()) {
                    ePK.createChild("Attribute").setAttribute("ColumnName", col);
                }
            }
            Map<String, List<String>> indexCols = new LinkedHashMap<String, List<String>>();
            Map<String, Boolean> unique = new HashMap<String, Boolean>();
            try (ResultSet rs = dbmd.getIndexInfo(catalog, schema, table, false, false)) {
                while (rs.next()) {
                    String name = rs.getString("INDEX_NAME");
                    String col = rs.getString("COLUMN_NAME");
                    if (name == null || col == null) {
                        continue;
                    }
                    List<String> cols = indexCols.get(name);
                    if (cols == null) {
                        cols = new ArrayList<String>();
                        indexCols.put(name, cols);
                        unique.put(name, !rs.getBoolean("NON_UNIQUE"));
                    }
                    int pos = rs.getShort("ORDINAL_POSITION");
                    cols.add(Math.max(0, Math.min(pos - 1, cols.size())), col);
                }
            }
            YFCElement eIndices = eEntity.createChild("Indices");
            for (Map.Entry<String, List<String>> e : indexCols.entrySet()) {
                // the index that backs the primary key is part of the key, not an index of its own
                if (e.getKey().equals(pkName) || (unique.get(e.getKey()) && e.getValue().equals(new ArrayList<String>(pk.values())))) {
                    continue;
                }
                YFCElement eIndex = eIndices.createChild("Index");
                eIndex.setAttribute("Name", e.getKey());
                eIndex.setAttribute("ForOracle", "Y");
                eIndex.setAttribute("Unique", unique.get(e.getKey()));
                for (String col : e.getValue()) {
                    eIndex.createChild("Column").setAttribute("Name", col);
                }
            }
        }
        for (String seq : getSequenceNames(conn, dbType, schema)) {
            root.createChild("Sequence").setAttribute("Name", seq);
        }
        return doc;
    }

    /** The entity XML type of a column type: NUMERIC/DECIMAL NUMBER, VARCHAR VARCHAR2, TIMESTAMP DATETIME. */
    private static String getEntityType(String typeName) {
        String type = typeName.toUpperCase();
        if ("NUMERIC".equals(type) || "DECIMAL".equals(type)) {
            return "NUMBER";
        }
        if ("VARCHAR".equals(type)) {
            return "VARCHAR2";
        }
        if ("TIMESTAMP".equals(type)) {
            return "DATETIME";
        }
        if ("TEXT".equals(type) || "LONG".equals(type)) {
            return "CLOB";
        }
        return type;
    }

    /** The sequences of the schema, read from the catalog of the databases the generators serve. */
    private static List<String> getSequenceNames(Connection conn, String dbType, String schema) throws Exception {
        List<String> names = new ArrayList<String>();
        String sql;
        if (dbType.contains("Derby")) {
            sql = "SELECT S.SEQUENCENAME FROM SYS.SYSSEQUENCES S, SYS.SYSSCHEMAS C WHERE S.SCHEMAID = C.SCHEMAID AND C.SCHEMANAME = ?";
        } else if (dbType.startsWith("DB2")) {
            sql = "SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA = ?";
        } else {
            return names;
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, schema);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString(1).trim());
                }
            }
        }
        return names;
    }

    /**
     * Writes, into the writers of _fileNameMap, the DDL that takes the tables read from the
     * database to those of _xmlEntityRepository.
     */
    protected void invokeSchemaGenerator(EntityRepository databaseRepos, Connection conn, String dbType) throws Exception {
        DBSchemaGenerator generator;
        if (dbType.startsWith("DB2") || dbType.contains("Derby")) {
            generator = new DBSchemaGenerator_DB2();
        } else if (dbType.contains("MySQL")) {
            generator = new DBSchemaGenerator_MySQL();
        } else {
            throw new YFCException("No schema generator for database " + dbType);
        }
        generator.setOptions(_options);
        generator.generateAlterDBScripts(databaseRepos, _xmlEntityRepository, null, null, _fileNameMap);
    }
}
