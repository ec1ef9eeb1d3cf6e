package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.Generator;

/**
 * Base of the generators that write code for the entities of a repository.
 */
public abstract class EntityGenerator extends Generator {

	public EntityGenerator(EntityRepository er) {
		super(er);
	}

	/** True when the entity is the parent side of the relationship (its ForeignEntity). */
	protected boolean isParent(Entity entity, RelationShip rs) {
		return entity.getName().equals(rs.getForeignEntity());
	}

	/** True when the entity is the child side of the relationship (the one declaring it). */
	protected boolean isChild(Entity entity, RelationShip rs) {
		return entity.getName().equals(rs.getEntityName());
	}
}
