package com.pelmevel.tools.xsdgen.model;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.Map;

/**
 * The model of an API file: its root element and, below it, every element with the attributes
 * and children found at its place in the file (repeated elements merged), each mapped to the
 * entity of its tag where the repository has one.
 */
public class RootModel {
    private final EntityRepository er;
    private final EntityModel root;

    /** @param entitiesByXMLName the entities of the repository by their XML name */
    public RootModel(YFCElement rootElem, EntityRepository er, Map<String, Entity> entitiesByXMLName) {
        this.er = er;
        root = newModel(rootElem.getNodeName(), entitiesByXMLName);
        add(root, rootElem, entitiesByXMLName);
    }

    private static EntityModel newModel(String tag, Map<String, Entity> entities) {
        Entity e = entities.get(tag);
        return new EntityModel(tag, e == null ? null : e.getName());
    }

    private static void add(EntityModel model, YFCElement elem, Map<String, Entity> entities) {
        model.getAttributes().addAll(elem.getAttributes().keySet());
        for (Iterator i = elem.getChildren(); i.hasNext();) {
            YFCElement c = (YFCElement) i.next();
            EntityModel child = model.getChild(c.getNodeName());
            if (child == null) {
                child = newModel(c.getNodeName(), entities);
                model.getChildren().add(new RelationModel(child));
            }
            add(child, c, entities);
        }
    }

    public EntityRepository getEntityRepository() {
        return er;
    }

    public EntityModel getRoot() {
        return root;
    }
}
