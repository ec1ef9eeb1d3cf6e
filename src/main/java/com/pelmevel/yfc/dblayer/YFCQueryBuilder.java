package com.pelmevel.yfc.dblayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a tree of entity nodes into one where clause: the root's conditions, and for each child
 * " AND EXISTS (SELECT 1 FROM child WHERE relationship AND child's conditions)".
 */
public class YFCQueryBuilder {

	public static class EntityNode {
		private String tableName;
		private String whereClause;
		private PLTQueryBuilder queryBuilder;
		private String relationShip;
		private String oldKeyInfo;
		private final List<EntityNode> children = new ArrayList<EntityNode>();
		/** Join columns of the parent table, the matching XML attributes of this node, its home and context. */
		private String parentColumns;
		private String childXMLAttrs;
		private YFCEntityDBHome dbHome;
		private YFCDBContext context;

		public EntityNode(String tableName, String whereClause, EntityNode parent) {
			this.tableName = tableName;
			this.whereClause = whereClause;
			if (parent != null) {
				parent.addChild(this);
			}
		}

		public EntityNode(String tableName, PLTQueryBuilder queryBuilder, EntityNode parent) {
			this(tableName, (String) null, parent);
			this.queryBuilder = queryBuilder;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public void setRelationShip(String relationShip) {
			this.relationShip = relationShip;
		}

		public void setOldKeyInfo(String oldKeyInfo) {
			this.oldKeyInfo = oldKeyInfo;
		}

		public String getOldKeyInfo() {
			return oldKeyInfo;
		}

		public void setParentColumns(String parentColumns) {
			this.parentColumns = parentColumns;
		}

		public void setChildXMLAttrs(String childXMLAttrs) {
			this.childXMLAttrs = childXMLAttrs;
		}

		public void setDBHome(YFCEntityDBHome dbHome) {
			this.dbHome = dbHome;
		}

		public void setContext(YFCDBContext context) {
			this.context = context;
		}

		public void addChild(EntityNode child) {
			children.add(child);
		}
	}

	/** The clause as text; a tree that carries bind values must go through getWhereClausePS. */
	public String getWhereClause(EntityNode node) {
		PLTQueryBuilder qb = getWhereClausePS(node);
		if (!qb.getAttributeValueList().isEmpty()) {
			throw new IllegalStateException("The where clause has bind values; use getWhereClausePS");
		}
		return qb.getWhereClauseWithoutCheck();
	}

	public PLTQueryBuilder getWhereClausePS(EntityNode node) {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		if (node != null) {
			addConditions(qb, node);
		}
		return qb;
	}

	private void addConditions(PLTQueryBuilder qb, EntityNode node) {
		boolean first = !appendOwn(qb, node);
		for (EntityNode child : node.children) {
			if (!first) {
				qb.appendAND();
			}
			first = false;
			qb.append(" EXISTS (SELECT 1 FROM " + child.tableName + " WHERE ");
			boolean hasRel = child.relationShip != null && child.relationShip.trim().length() > 0;
			if (hasRel) {
				qb.append(child.relationShip);
			}
			PLTQueryBuilder sub = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
			addConditions(sub, child);
			if (sub.hasQueryAdded()) {
				if (hasRel) {
					qb.appendAND();
				}
				qb.appendOpenParenthesis().appendQueryBuilder(sub).appendCloseParenthesis();
			} else if (!hasRel) {
				qb.append(" 1 = 1 ");
			}
			qb.append(") ");
		}
	}

	/** Appends the node's own conditions, without a leading WHERE; true when it added any. */
	private boolean appendOwn(PLTQueryBuilder qb, EntityNode node) {
		if (node.queryBuilder != null && node.queryBuilder.hasQueryAdded()) {
			qb.appendOpenParenthesis().appendQueryBuilder(new PLTQueryBuilder(stripWhere(node.queryBuilder.getWhereClauseWithoutCheck()), node.queryBuilder.getColumnValues())).appendCloseParenthesis();
			return true;
		}
		String own = stripWhere(node.whereClause);
		if (own.length() > 0) {
			qb.appendOpenParenthesis().append(own).appendCloseParenthesis();
			return true;
		}
		return false;
	}

	private static String stripWhere(String clause) {
		String s = clause == null ? "" : clause.trim();
		return s.toUpperCase().startsWith("WHERE") ? s.substring(5).trim() : s;
	}

	/** Optimizer hint naming a text index; empty where the database takes no such hint. */
	public static String fetchTextIndexHint(String tableCode, String indexName) {
		if (indexName == null || "null".equals(indexName) || YFCEntityDBHome.getDBType() != 1) {
			return "";
		}
		return "/*+ INDEX(" + tableCode + " " + indexName + ") */";
	}
}
