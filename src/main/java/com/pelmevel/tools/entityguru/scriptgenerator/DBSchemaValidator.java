/*
 * Estimates a table's row size from its entity attributes and checks it against an 8060-byte
 * limit, either throwing or appending a warning. validateRowSize is static, so callers need no
 * instance.
 */
package com.pelmevel.tools.entityguru.scriptgenerator;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

public class DBSchemaValidator extends YFCObject {
	
	
	/**
	 * Row-size ceiling in bytes, quoted in both the exception text and the warning text.
	 */
	private static final int sqlRowSizeLimit = 8060;
	private static final int clobRowSize = 16;
	
	DBSchemaValidator() {
		super();
	}
	
	/**
	 * Sums getSize of every non-virtual attribute and adds 16 more for each CLOB, BLOB or TEXT
	 * column. For example, VARCHAR2 4000, NUMBER 20 and a CLOB of size 0 give 4036. Above the
	 * limit, SQLROWSIZE mode throws; any other mode, including null, appends a warning to
	 * svWarningBuff.
	 */
	public static void validateRowSize(String schemaValidation, Entity newTableElement, StringBuffer svWarningBuff) {
		
		int rowSize = 0;
		
			// Note: For SQL Server, BLOB/CLOB columns take just 16 bytes for data allocation in a row
			
			for (Iterator i = newTableElement.allAttributes().iterator();i.hasNext();) {
				
				Attribute col = (Attribute) i.next();		

				String type = col.getType();

				if (col.isVirtual()) {
					continue;
				}
				
				rowSize += col.getSize();
				
				if ("CLOB".equals(type) || "BLOB".equals(type) || "TEXT".equals(type)) {
					rowSize += clobRowSize;
				}
			}

			if (rowSize > sqlRowSizeLimit) {
				
				// The throw comes before the append, so in this mode the buffer is left unchanged.
				if ("SQLROWSIZE".equals(schemaValidation)) {
					YFCException ex =new YFCException("Maximum row size " 
							+ rowSize 
							+ " for table "
							+ newTableElement.getTableName()
							+ " exceeds the maximum number of bytes per row (" 
							+ sqlRowSizeLimit + ").");

					throw ex;
				}
				
				svWarningBuff.append("...Warning : Maximum row size " 
						+ rowSize 
						+ " for table "
						+ newTableElement.getTableName()
						+ " exceeds the maximum number of bytes per row (" 
						+ sqlRowSizeLimit 
						+ ") allowed by SQL Server. \n\n");
			}
	}
}
