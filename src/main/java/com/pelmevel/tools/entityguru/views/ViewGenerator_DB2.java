/*
 * Writes one DB2 script per view. startView opens the view's .sql file and writes the DROP VIEW
 * and CREATE VIEW headers. generate then lists the columns once for the view's column list and
 * again for the SELECT, adding a UNION over the _H table when history is included. The file is
 * closed after the closing semicolon.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.tools.util.ToolStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ViewGenerator_DB2 extends ViewGenerator implements ViewGeneratorInterface {

	@Override
	public void generate(View view) throws IOException {
		
		startView(view);
		out.tab();
		appendColumnNames(view);
		out.println(" )");
		out.println(" AS SELECT ");
		appendColumnNames(view);
		out.println(" FROM " + view.getTableName());
		appendWhere(view);
		if (view.getIncludeHistory()) {
			out.println(" UNION SELECT ");
			appendColumnNames(view);
			// The history table name is the base name with _H appended, so ORDERS gives ORDERS_H.
			out.println(" FROM " + view.getTableName() + "_H");
			appendWhere(view);
		}
		out.println(";");
		out.close();
	}
	private void startView(View view) throws IOException {
		
		String viewName = view.getName();
		
        File sqlFile = new File(new File(outputDir), viewName + ".sql");

        out = new ToolStream(new PrintWriter(new FileWriter(sqlFile)));
        
        out.println("DROP VIEW " + viewName + ";");
        out.println("CREATE VIEW " + viewName + "( ");
        
	}


}
