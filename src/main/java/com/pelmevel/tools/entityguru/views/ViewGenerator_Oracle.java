/*
 * Writes one Oracle script per view. startView opens the .sql file in outputDir and writes CREATE
 * OR REPLACE VIEW, so no separate drop is written. generate then adds the column list, the SELECT
 * over the base table, an optional UNION over its _H history table, and a closing semicolon.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.tools.util.ToolStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ViewGenerator_Oracle extends ViewGenerator implements
		ViewGeneratorInterface {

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
		out.println(";");
		out.close();
	}

	private void startView(View view) throws IOException {

		String viewName = view.getName();

		File sqlFile = new File(new File(outputDir), viewName + ".sql");

		// out is replaced for each view and closed at the end of generate, so startView must run
		// before anything else writes to it.
		out = new ToolStream(new PrintWriter(new FileWriter(sqlFile)));

		out.println("CREATE OR REPLACE VIEW " + viewName + "( ");

	}

}
