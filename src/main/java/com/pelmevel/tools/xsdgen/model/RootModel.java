package com.pelmevel.tools.xsdgen.model;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.Map;

/**
 * The model of an API file: its root element and, below it, every element with the attributes
 * and children found at its place in the file (repeated elements merged), each mapped to the
 * entity that its parent's relationship of its tag leads to, else to the entity of its tag where
 * the repository has one.
 */
public class RootModel {
    private final EntityRepository er;
    private final EntityModel root;

    /** @param entitiesByXMLName the entities of the repository by their XML name */
    public RootModel(YFCElement rootElem, EntityRepository er, Map<String, Entity> entitiesByXMLName) {
        this.er = er;
        root = newModel(rootElem.getNodeName(), null, entitiesByXMLName);
        add(root, rootElem, entitiesByXMLName);
    }

    private EntityModel newModel(String tag, EntityModel parent, Map<String, Entity> entities) {
        Entity p = parent == null || parent.getEntityName() == null ? null : er.getEntity(parent.getEntityName());
        if (p != null) {
            for (Iterator i = p.relationShipsIncludingSuperclassIterator(); i.hasNext();) {
                RelationShip r = (RelationShip) i.next();
                // The list also holds the relationships that p's children declare with p as ForeignEntity.
                boolean declaredByP = !p.getName().equals(r.getForeignEntity()) || p.getName().equals(r.getEntityName());
                if (declaredByP && tag.equals(r.getXMLName()) && er.getEntity(r.getForeignEntity()) != null)
                    return new EntityModel(tag, r.getForeignEntity());
            }
        }
        Entity e = entities.get(tag);
        return new EntityModel(tag, e == null ? null : e.getName());
    }

    private void add(EntityModel model, YFCElement elem, Map<String, Entity> entities) {
        model.getAttributes().addAll(elem.getAttributes().keySet());
        for (Iterator i = elem.getChildren(); i.hasNext();) {
            YFCElement c = (YFCElement) i.next();
            EntityModel child = model.getChild(c.getNodeName());
            if (child == null) {
                child = newModel(c.getNodeName(), model, entities);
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
