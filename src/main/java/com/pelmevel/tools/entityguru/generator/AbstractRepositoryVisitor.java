/*
 * Gives EntityRepository visitors empty callbacks, so a subclass overrides only what it needs. It
 * also remembers the entity last passed to startEntity and keeps the argument map given to init.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.core.YFCObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRepositoryVisitor extends YFCObject implements EntityRepository.Visitor{

	
	@Override
	public void visitPrimaryKey(String[] pk) {
	}

	@Override
	public void visitIndex(Index index) {
	}

	private Entity entity;
	@Override
	public boolean startEntity(Entity entity){
		// getEntity returns this entity until the next startEntity call.
		this.entity=entity;
		return true;
	}
	@Override
	public void visitAttribute(Attribute attribute) {
	}

	@Override
	public void endEntity(Entity entity) {
	}

	@Override
	public void visitRelationShip(RelationShip relationship) {
	}

	@Override
	public void start() {
	}

	@Override
	public void end() {
	}
	public Entity getEntity() {
		return entity;
	}
	public Map getOptions() {
		return null;
	}
	@Override
	public void init(Map arguments) {
		// A null map keeps the previous arguments, which start as an empty map, so getArgument
		// returns null for unknown names.
		args = arguments != null?arguments:args;
	}
	Map args = new HashMap();
	protected String getArgument(String name){
		return (String) args.get(name);
	}
}
