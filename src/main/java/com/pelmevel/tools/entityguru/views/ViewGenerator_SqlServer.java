/*
 * Writes one SQL Server script per view. startView opens the .sql file, writes a drop that runs
 * only if sysobjects holds a view of that name, and then writes CREATE VIEW. generate adds the
 * column list, the SELECT, an optional UNION over the _H table, and ends with GO rather than a
 * semicolon.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.tools.util.ToolStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ViewGenerator_SqlServer extends ViewGenerator implements ViewGeneratorInterface {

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
			out.println(" FROM " + view.getTableName() + "_H");
			appendWhere(view);
		}
		out.println("GO");
		out.close();
	}

	private void startView(View view) throws IOException {
		
		String viewName = view.getName();
		
        File sqlFile = new File(new File(outputDir), viewName + ".sql");

        out = new ToolStream(new PrintWriter(new FileWriter(sqlFile)));
        
        // The view name is embedded as object_id(N'[name]') and in drop view [name]; the GO line
        // after them separates the drop batch from the CREATE VIEW batch.
        out.println("if exists (select * from dbo.sysobjects where id = object_id(N'[" + viewName + "]')");	
        out.println("and OBJECTPROPERTY(id, N'IsView') = 1)");
        out.println("drop view [" + viewName + "]");
        out.println("GO");
        out.println("CREATE VIEW " + viewName + "( ");
        
	}


}
