package com.pelmevel.tools.entityguru.generator;

/**
 * Creates the DB Home for an Abstract Entity
 *
 */

public class EntityAbstractDBCacheHomeGenerator extends EntityDBCacheHomeGenerator {

    /**
     * Generates the DBCacheHome code for an Abstract Entity which is not
     * meant to have any of its own instances.
     */


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public EntityAbstractDBCacheHomeGenerator(EntityRepository gen, Entity anEntity) {
        super(gen, anEntity);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Code generation methods
    ///////////////////////////////////////////////////////////////////////////

    void generateInsert() {
      // Not required for Abstract Entity
    }
    /**
     * These empty overrides suppress the superclass's insert, update and delete output, because an
     * abstract entity has no instances of its own.
     */
    void generateUpdate() {
       // Not required for Abstract Entity
    }

    protected void generateDelete() {
       // Not required for Abstract Entity
    }

}
