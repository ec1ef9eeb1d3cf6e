package com.pelmevel.tools.entityguru.generator;

/**
 * DB cache home generator for abstract entities; it emits no insert, update
 * or delete operations.
 */
public class EntityAbstractDBCacheHomeGenerator extends EntityDBCacheHomeGenerator
{

	public EntityAbstractDBCacheHomeGenerator(EntityRepository gen, Entity e)
	{
		super(gen, e);
	}
     
    /**
     * Each override emits nothing, which also drops the inherited batch insert, update and delete
     * generation below.
     */
    @Override
    void generateInsert() {}
    
    @Override
    void generateUpdate() {}
	
    @Override
    protected void generateDelete() {}
    
	@Override
	void generateBatchInsert() {}
    
	@Override
	void generateBatchUpdate() {}
    
	@Override
	void generateBatchDelete() {}
    


}
