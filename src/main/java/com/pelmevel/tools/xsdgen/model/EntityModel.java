package com.pelmevel.tools.xsdgen.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An element of an API file: its tag, the entity whose XML name it is (null when none), the
 * attributes it carries and its child elements, each tag once.
 */
public class EntityModel {
    private final String tagName;
    private final String entityName;
    private final Set<String> attributes = new LinkedHashSet<String>();
    private final List<RelationModel> children = new ArrayList<RelationModel>();

    public EntityModel(String tagName, String entityName) {
        this.tagName = tagName;
        this.entityName = entityName;
    }

    public String getTagName() {
        return tagName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Set<String> getAttributes() {
        return attributes;
    }

    public List<RelationModel> getChildren() {
        return children;
    }

    /** The child of the tag, null when there is none. */
    public EntityModel getChild(String tag) {
        for (RelationModel r : children)
            if (r.getToEntity().getTagName().equals(tag))
                return r.getToEntity();
        return null;
    }
}
