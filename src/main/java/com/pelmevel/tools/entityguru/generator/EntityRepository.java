package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All entities, procedures and sequences read from the entity XML documents. A document's
 * Entities element (the root or its child) holds Entity, Procedure and Sequence elements. An
 * Entity whose TableName is already known extends that entity with its attributes, indices and
 * relationships. Superclass, hang-off parent and history entity are linked once known.
 */
public class EntityRepository implements com.pelmevel.yfc.dblayer.dbi.IEntityRepository {

	/** Callbacks of a walk over the repository; see AbstractRepositoryVisitor. */
	public interface Visitor {
		void init(Map arguments);
		void start();
		/** False skips the entity's attributes, key, indices and relationships. */
		boolean startEntity(Entity entity);
		void visitAttribute(Attribute attribute);
		void visitPrimaryKey(String[] pk);
		void visitIndex(Index index);
		void visitRelationShip(RelationShip relationship);
		void endEntity(Entity entity);
		void end();
	}

	public boolean hangOffExist;
	private final boolean fromDatabase;
	private boolean requiresClassGeneration = true;
	private boolean tableKey;
	private String homeSuperClass;
	private String entitySuperClass;
	private final Map<String, Entity> entities = new LinkedHashMap<String, Entity>();
	private final Map<String, Procedure> procedures = new LinkedHashMap<String, Procedure>();
	private final Map<String, Sequence> sequences = new LinkedHashMap<String, Sequence>();
	private final Set<Entity> unresolved = new LinkedHashSet<Entity>();

	public EntityRepository() {
		this(false);
	}

	/** @param fromDatabase whether the XML was read back from database metadata */
	public EntityRepository(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	void setRequiresClassGeneration(boolean b) { requiresClassGeneration = b; }

	public boolean isFromDatabase() { return fromDatabase; }
	public void hasTableKey(boolean b) { tableKey = b; }
	public boolean isTableKey() { return tableKey; }
	public String getHomeSuperClass() { return homeSuperClass; }
	/** The EntitySuperClass attribute of the Entities element: the default superclass of the Base classes. */
	public String getEntitySuperClass() { return entitySuperClass; }

	public void processXML(YFCDocument doc) {
		YFCElement root = doc.getDocumentElement();
		YFCElement list = "Entities".equals(root.getTagName()) ? root : root.getChildElement("Entities");
		if (list == null)
			throw new YFCException("No Entities element in entity XML");
		if (list.getAttribute("HomeSuperClass") != null)
			homeSuperClass = list.getAttribute("HomeSuperClass");
		if (list.getAttribute("EntitySuperClass") != null)
			entitySuperClass = list.getAttribute("EntitySuperClass");
		for (Iterator<YFCElement> i = list.getChildren(); i.hasNext();) {
			YFCElement e = i.next();
			String tag = e.getTagName();
			if ("Entity".equals(tag))
				addEntity(e);
			else if ("Procedure".equals(tag)) {
				Procedure p = new Procedure(e);
				procedures.put(p.getName(), p);
			} else if ("Sequence".equals(tag)) {
				Sequence s = new Sequence(e);
				sequences.put(s.getName(), s);
			}
		}
		resolve();
	}

	private void addEntity(YFCElement e) {
		Entity known = getEntityFromTableName(e.getAttribute("TableName"));
		if (known != null && !known.isHistory()) {
			known.extend(e, requiresClassGeneration);
			return;
		}
		Entity entity = new Entity(this, e, requiresClassGeneration, null);
		if (entities.containsKey(entity.getName())) {
			YFCException ex = new YFCException("Duplicate entity name");
			ex.setAttribute("Name", entity.getName());
			throw ex;
		}
		entities.put(entity.getName(), entity);
		unresolved.add(entity);
		if (entity.isHasHistory()) {
			Entity h = new Entity(this, e, requiresClassGeneration, entity);
			entities.put(h.getName(), h);
			entity.setHistoryEntity(h);
		}
	}

	/**
	 * Links what can be linked now; the rest waits for later documents. A relationship also goes
	 * to the list of its ForeignEntity, whose generated classes give the parent side of it.
	 */
	private void resolve() {
		for (Iterator<Entity> i = unresolved.iterator(); i.hasNext();) {
			Entity e = i.next();
			Entity sup = e.isSubclass() ? getEntity(e.getSuperclass()) : null;
			Entity parent = e.getParentTableName() != null ? getMainEntityByTableName(e.getParentTableName()) : null;
			if ((e.isSubclass() && sup == null) || (e.isHangOff() && parent == null))
				continue;
			if (sup != null)
				e.setSuperclassEntity(sup);
			if (parent != null) {
				e.setParent(parent);
				hangOffExist = true;
			}
			i.remove();
		}
		for (Entity e : entities.values())
			for (Iterator<RelationShip> i = e.relationShipIterator(); i.hasNext();) {
				RelationShip rs = i.next();
				Entity parent = getEntity(rs.getForeignEntity());
				if (e.getName().equals(rs.getEntityName()) && parent != null && parent != e && !parent.isHistory())
					parent.addForeignRelationShip(rs);
			}
	}

	/** False, with a message on System.err for each, when a superclass or parent is missing. */
	public boolean validateRepository() {
		for (Entity e : unresolved)
			System.err.println("Entity " + e.getName() + ": superclass " + e.getSuperclass() + " or parent table "
					+ e.getParentTableName() + " not found");
		return unresolved.isEmpty();
	}

	boolean hasSubclass(String name) {
		for (Entity e : entities.values())
			if (name.equals(e.getSuperclass()))
				return true;
		return false;
	}

	public Entity getIEntity(String name) {
		return getEntity(name);
	}

	public Entity getEntity(String name) {
		return name == null ? null : entities.get(name);
	}

	/** The entities whose Superclass is the named entity. */
	List<Entity> getSubclasses(String name) {
		List<Entity> l = new ArrayList<Entity>();
		for (Entity e : entities.values())
			if (name.equals(e.getSuperclass()))
				l.add(e);
		return l;
	}

	public Collection<String> getEntityNames() {
		return entities.keySet();
	}

	public Entity getEntityFromTableName(String tableName) {
		for (Entity e : entities.values())
			if (e.getTableName().equalsIgnoreCase(tableName))
				return e;
		return null;
	}

	/** The entity that owns the table: not a subclass sharing it (a history entity owns its _H table). */
	public Entity getMainEntityByTableName(String tableName) {
		for (Entity e : entities.values())
			if (e.getTableName().equalsIgnoreCase(tableName) && !e.isSubclass())
				return e;
		return null;
	}

	public List<String> getAllSupportedTableTypes() {
		Set<String> s = new LinkedHashSet<String>();
		for (Entity e : entities.values())
			for (String t : e.getSupportedTableTypes())
				s.add(t);
		return new ArrayList<String>(s);
	}

	public Iterator procedureIterator() { return procedures.values().iterator(); }
	public Procedure getProcedureByProcName(String name) { return procedures.get(name); }
	public Iterator sequenceIterator() { return sequences.values().iterator(); }
	public Sequence getSequenceBySeqName(String name) { return sequences.get(name); }

	/** The tables of the sequences implemented as tables: SEQ_ and the sequence name. */
	public Iterator sequenceTableIterator() {
		List<String> l = new ArrayList<String>();
		for (Sequence s : sequences.values())
			if (s.isImplementedAsTable())
				l.add("SEQ_" + s.getName());
		return l.iterator();
	}

	/** Registers the data-security columns of every attribute with its entity. */
	public void initializeDataSecurity() {
		for (Entity e : entities.values())
			for (Attribute a : e.allAttributes())
				if (a.getDataSecurityUsageType() != null)
					e.addToDataSecurityColumnList(a);
	}

	/** The repository of the entity XML listed in /database/entities/entities.txt on the classpath. */
	public EntityRepository getRelativePathEntityRepository() {
		return EntityRepositoryLoader.getEntityRepository(new EntityRepositoryLoader().loadFromEntitiesTxt("/database/entities"));
	}

	public static EntityRepository getEntityRepositoryFor(String entitiesDir) {
		return EntityRepositoryLoader.getEntityRepository(new EntityRepositoryLoader().loadFromDirectory(new File(entitiesDir)));
	}

	/** As getEntityRepositoryFor, without the checks only class generation needs. */
	public static EntityRepository getEntityRepositoryForScriptGen(String entitiesDir) {
		return EntityRepositoryLoader.getEntityRepository(new EntityRepositoryLoader().loadFromDirectory(new File(entitiesDir)), false);
	}

	/** Walks every entity: its attributes, primary key, indices and relationships. */
	public void accept(Visitor v) {
		v.start();
		for (Entity e : entities.values()) {
			if (!v.startEntity(e))
				continue;
			for (Attribute a : e.allAttributes())
				v.visitAttribute(a);
			v.visitPrimaryKey(e.getPrimaryKey());
			for (Index i : e.getIndices())
				v.visitIndex(i);
			for (Iterator i = e.relationShipIterator(); i.hasNext();)
				v.visitRelationShip((RelationShip) i.next());
			v.endEntity(e);
		}
		v.end();
	}
}
