/*
 * Holds a query result as a header list, per-row value lists and per-column value lists, and
 * builds an HTML table body and a CSV body while rows are loaded. One constructor takes ready
 * string lists, as Db2DescribeResult passes them. The other walks a JDBC ResultSet under a Query
 * and updates that Query's paging state. The paging counters are derived from the Query's
 * colon-separated previous-key list and its row limit. The header, row and column iterators are
 * created once, at the end of construction, so each next method walks its data only once.
 */
package com.ibm.sterling.afc.services.provider.dbquery.struct;

import com.pelmevel.yfc.ui.backend.util.HTMLEncode;
import com.pelmevel.yfc.util.YFCCommon;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result {

	private Query query = null;
	
	private List<String> headers = new ArrayList<String>();
	private List<Strings> columns = new ArrayList<Strings>();
	private List<Strings> rows = new ArrayList<Strings>();
	StringBuilder tableRows = new StringBuilder();
	StringBuilder csvBody = new StringBuilder();
	private int numRows = 0;

	private Iterator<String> headerIterator = null;
	private Iterator<Strings> rowIterator = null;
	private Iterator<Strings> columnIterator = null;
	// Matches numeric values that may be exported to CSV as text
	private Pattern pattern = Pattern.compile("^[1-9]\\d*(\\.\\d+)?$", Pattern.CASE_INSENSITIVE);

	/**
	 * Works out the 1-based number of the first shown row. For example, a multi-table query with
	 * max row 40 and limit 20 gives 21, and a single-table query with previous keys "a:b" and
	 * limit 20 gives 2*20+1 = 41.
	 */
	public int getCurrentStartCount() {
		if(getRowCount() == 0)
			return 0;
		
		if (query.hasPrevPage()) {
			if (query.isMultiTable()) {
				return query.getMaxRow() - query.getRowLimit() + 1;
			} else {
				return query.getPrevPks().split(":").length * 
						query.getRowLimit() + 1;				
			}
		}

		return 1;

	}

	/**
	 * Works out the matching last row number. With previous keys "a:b", limit 20 and 15 rows on
	 * this page, the result is 2*20+15 = 55.
	 */
	public int getCurrentEndCount() {
		if (query.hasPrevPage() && getRowCount() > 0) {
			if (query.isMultiTable()) {
				return query.getMaxRow();
			} else {
				return query.getPrevPks().split(":").length * query.getRowLimit() + getRowCount();				
			}
		}
		return getRowCount();
	}

	/**
	 * A full page is taken to mean that more rows may follow.
	 */
	public boolean hasNextPage() {
		return (getRowCount() == query.getRowLimit());
	}

	public boolean hasPrevPage() {
		return query.hasPrevPage();
	}

	/**
	 * Each row is split into rows and into columns by index, so no row may hold more values than
	 * there are headers. Shorter rows leave their columns shorter.
	 */
	public Result(List<String> headerList, List<List<String>> resultSet) {
		super();
		this.headers = headerList;

		// Allocate List<Strings> of same size as headers
		for (String header : headers) {
			columns.add(new Strings());
		}

		for (List<String> row : resultSet) {
			Strings tr = new Strings();
			for (int i = 0; i < row.size(); i++) {
				String td = row.get(i);
				tr.add(td);
				columns.get(i).add(td);
			}

			rows.add(tr);
		}
		// The HTML and CSV bodies are built from rows before the iterators are set up.
		buildHTMLBodyFromList(rows);
		buildCSVFromList(rows);
		headerIterator = headers.iterator();
		rowIterator = rows.iterator();
		columnIterator = columns.iterator();
	}

	public Result(Query inQuery, ResultSet rs) throws SQLException {
		super();
		this.query = inQuery;

		// Put all the column headers
		if (rs != null) {
			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd != null) {

				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					String columnName = rsmd.getColumnName(i);
					headers.add(columnName);
					columns.add(new Strings());
				}
			}
			// When the action flag is set, the previous page's last key is pushed before new rows
			// are read. The previous-key list then grows by one for each forward page.
			if (query.getMaxPkValue() != null && query.getAction() == true) {
				query.addPrevPk(query.getMaxPkValue());
			}
			// Put all the rows
			String greyBGColor = "bgcolor=\"#f2f2f2\"";
			// Each row goes to rows and columns (which print() reads), tableRows and csvBody.
			while (rs.next()) {
				numRows++;
				Strings tr = new Strings();
				tableRows.append("<tr>");
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					String columnName = rsmd.getColumnName(i);
						
					String td = rs.getString(i);
					// The RN column gets a grey background in the body cells, matching its header.
					if ("RN".equalsIgnoreCase(columnName)) {
						tableRows.append("<td " + greyBGColor + " align=\"left\" class=\"nowrapsearchlabel\">");
					} else {
						tableRows.append("<td align=\"left\" class=\"nowrapsearchlabel\">");
					}

					if (rsmd.getColumnType(i) == Types.BLOB)
						td = "--BLOB Data--";
					tr.add(td);
					columns.get(i - 1).add(td);

					tableRows.append(escapeString(td));
					// Optionally export numeric values as text by prefixing a quote
					if(null != td) {
						td = td.trim();
						// With export-as-text set to "Y", "123.45" becomes "'123.45". "0.5" and
						// "007" do not match, because the pattern needs a leading digit from 1 to
						// 9.
						if("Y".equalsIgnoreCase(query.getExportNumberAsText())) {
							Matcher matcher = pattern.matcher(td);
							if(matcher.find())
								td = '\''+td;
						}
					}
					// Every field, the last included, is followed by a comma, so each body line
					// has one more field than the header line.
					csvBody.append(csvField(td)).append(",");	
				}
				csvBody.append("\n");
				tableRows.append("</tr>\n");
				rows.add(tr);

				// The key is overwritten on each row, so it ends as the last row's key value.
				if (query.isPaginated() && !query.isMultiTable() && query.getPkName() != null) {
					query.setMaxPkValue(rs.getString(query.getPkName()));
				}
			}

			// An empty page clears the stored key, so no key is pushed on the next call.
			if (getRowCount() == 0) {
				query.setMaxPkValue(null);
			}
		}

		headerIterator = headers.iterator();
		rowIterator = rows.iterator();
		columnIterator = columns.iterator();
	}

	public Query getQueryObject() {
		return this.query;
	}

	public String getQuery() {
		return this.query.getQuery();
	}

	public int getColumnCount() {
		return headers.size();
	}

	/**
	 * Falls back to the counter of rows read from the ResultSet when the row list is empty.
	 */
	public int getRowCount() {
		if (rows.size() > 0)
			return rows.size();
		
		return numRows;
	}
	   
	public boolean hasNextHeader() {
		return headerIterator.hasNext();
	}

	public String nextHeader() {
		return headerIterator.next();
	}

	public boolean hasNextRow() {
		return rowIterator.hasNext();
	}

	public Strings nextRow() {
		return rowIterator.next();
	}

	public boolean hasNextColumn() {
		return columnIterator.hasNext();
	}

	public Strings nextColumn() {
		return columnIterator.next();
	}

	/**
	 * add replaces the value iterator, so after any add, walking starts again from the first
	 * value.
	 */
	class Strings {
		List<String> values = new ArrayList<String>();
		Iterator<String> valueIterator = values.iterator();

		public void add(String string) {
			values.add(string);
			valueIterator = values.iterator();
		}

		public List<String> getValues() {
			return values;
		}

		public boolean hasNextValue() {
			return valueIterator.hasNext();
		}

		public String nextValue() {
			return valueIterator.next();
		}
	}

	public void print() {
		// Print headers
		for (String header : headers) {
			System.out.print(" | " + header);
		}
		System.out.println();
		// Print rows
		for (Strings row : rows) {
			for (String val : row.values) {
				System.out.print(" | " + val);
			}
			System.out.println();
		}
	}

	/**
	 * A null header is not escaped, so string concatenation writes it as "null".
	 */
	public String getHTMLTableHeaderRow() {
		String greyBGColor = "style=\"background-color:#f2f2f2; color:black\"";
		String html = "<tr class='headerRow'>";
		for (String header : headers) {
			String escapedHeader = header == null ? header : HTMLEncode.htmlEscape(header);
			if ("RN".equalsIgnoreCase(header)) {
				html += "<th " + greyBGColor + " align=\"left\">" + escapedHeader + "</th>";
			} else {
				html += "<th align=\"left\">" + escapedHeader + "</th>";
			}
		}
		html += "</tr>";
		return html;
	}

	
	/**
	 * Uses the same null, blank and trim rules as escapeString, but gives no RN shading.
	 */
	public String getHTMLTableBodyRow(List<String> row) {
		// return "" if row is empty
		if(row.isEmpty())
			return "";
			
		String bodyrow = "<tr>";
			for(String td:row) {
				String escapedStr;
				if (td == null ) {
					escapedStr = "null";
				}else if(YFCCommon.isVoid(td)) {
					escapedStr = "&nbsp;";
				}else {
					escapedStr = HTMLEncode.htmlEscape(td.trim());
				}
				bodyrow +=  "<td align=\"left\" class=\"nowrapsearchlabel\">"+escapedStr+"</td>";
			}
			bodyrow += "</tr>";
		return bodyrow; 
	}

	/**
	 * Rebuilds the body from rows on each call, while getHTMLTable uses the tableRows built during
	 * construction.
	 */
	public String getHTMLBody() {
		String body = "";
		for (Strings row : rows) {
			body +=  getHTMLTableBodyRow(row.values);
		}
		return body;
	}

	public String getHTMLTable() {
		return "<table cellpadding=\"2\" border=\"1\" id=\"" + "QueryResult\">" + getHTMLTableHeaderRow() + tableRows.toString() + "</table>";
	}
	/**
	 * The output is the query text, then the joined header line, then the CSV body. The text comes
	 * from the given Query, or from this result's own Query when the given one has none.
	 */
	public String getCsvString(Query q) {
		
		String query = "";
		if(q.getQuery()!=null)
		{
			query = q.getQuery();
		}
		else
		{
			query = getQuery();
		}
		String csvHeader = "";
		String csv = "";
		for (int i = 0; i < headers.size(); i++) {
			csvHeader += headers.get(i);

			if (i != headers.size() - 1)
				csvHeader += ",";
		}
		csv = query + "\n" + csvHeader + "\n"+csvBody.toString();
		return csv;
	}
	public void buildHTMLBodyFromList(List<Strings> rows) {
		for (Strings r : rows) {
			tableRows.append("<tr>");
			List<String> values = r.getValues();
			for (String s : values) {
				tableRows.append("<td align=\"left\" class=\"nowrapsearchlabel\">");
				tableRows.append(escapeString(s));
				tableRows.append("</td>");
			}
			tableRows.append("</tr>\n");
		}
	}
	/**
	 * Trims each value and quotes it like the ResultSet constructor does. The export-as-text
	 * prefix is added only when a Query is set.
	 */
	public void buildCSVFromList(List<Strings> rows) {
		for (Strings r : rows) {
			List<String> values = r.getValues();
			for (String s : values) {
				if(null != s) {
					s = s.trim();
					if(null != query && "Y".equalsIgnoreCase(query.getExportNumberAsText())) {
						Matcher matcher = pattern.matcher(s);
						if(matcher.find())
							s = '\''+s;
					}
				}				
				csvBody.append(csvField(s));
				csvBody.append(",");
			}
			csvBody.append("\n");
		}
	}
	
	/**
	 * Quotes a field that holds a comma, quote or line break and doubles its quotes, so a"b,c
	 * becomes "a""b,c". A null is returned as is, and StringBuilder then appends it as "null".
	 */
	private static String csvField(String s) {
		if (s != null && (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0)) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	/*
	 * Escapes a value for HTML output; null becomes "null" and blank becomes a non-breaking space.
	 */
	public String escapeString(String s){
		String escapedStr = "";
		if (s == null ) {
			escapedStr = "null";
		}else if(YFCCommon.isVoid(s)) {
			escapedStr = "&nbsp;";
		}else {
			escapedStr = HTMLEncode.htmlEscape(s.trim());
		}
		return escapedStr;
	}
}
