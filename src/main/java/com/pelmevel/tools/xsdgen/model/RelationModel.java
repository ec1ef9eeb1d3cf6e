package com.pelmevel.tools.xsdgen.model;

/** A child element of an element of an API file: the element it leads to. */
public class RelationModel {
    private final EntityModel toEntity;

    public RelationModel(EntityModel toEntity) {
        this.toEntity = toEntity;
    }

    public EntityModel getToEntity() {
        return toEntity;
    }
}
