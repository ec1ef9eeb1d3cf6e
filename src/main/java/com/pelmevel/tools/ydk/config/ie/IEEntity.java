/*
 * Wraps an IEResourceHolder as a YFCEntity of one fixed resource type, with the primary key read
 * from the resource at the path IEFactory gives for that type. applyChanges compares an incoming
 * entity's resource against the current one, keeps the resulting diff list and adopts the incoming
 * resource. getChangedList returns that list, or every attribute of the resource when no diff has
 * been made. XML output is delegated to the resource's writeToDOM, and the attribute-level entity
 * methods throw UnsupportedOperationException.
 */
package com.pelmevel.tools.ydk.config.ie;

import com.pelmevel.tools.ydk.config.ConfigBlobHandler;
import com.pelmevel.tools.ydk.config.ConfigRuntimeParameters;
import com.pelmevel.tools.ydk.config.ie.model.IEResourceHolder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class IEEntity extends YFCEntity {
    private final String resourceType;
    private IEResourceHolder resource;
    private String pk;
    
    /**
     * Leaves resource and pk null, so getPrimaryKey returns null, and readResource must run before
     * getChangedList or XML output, which both use the resource.
     */
    public IEEntity(String resourceType) {
       this.resourceType = resourceType;
       this.resource = null;
    }
    
    public IEEntity(String resourceType, IEResourceHolder resource) {
       this.resource = resource;
       this.resourceType = resourceType;
       readResource(resource);
    }

    /**
     * Stamps the resource with this entity's type and checks that it took, then reads the primary
     * key at the type's path. An unknown type or a missing key prints the resource to standard
     * error and throws IllegalArgumentException; the resource is stored only on success.
     */
    public final void readResource(IEResourceHolder resource) {
        resource.setResourceType(this.resourceType);
        if (!(YFCCommon.equals(resourceType, resource.getResourceType()))) {
            YFCException ex = new YFCException("Inconsistent resource types");
            ex.setAttribute("EntityType", resourceType);
            ex.setAttribute("ResourceType", resource.getResourceType());
            throw ex;
        }
        String pkpath = IEFactory.getInstance().getPKPath(this.resourceType);        
        if (pkpath == null) {
            System.err.println("Unknown PK Path for " + resourceType);
            System.err.println(resource.writeToDOM(null, 
                                                   YFCDocument.createDocument()).getString());
            throw new IllegalArgumentException("Unknown resource type: " + 
                                               this.resourceType);
        }
        pk = resource.getValue(pkpath);
        if (pk == null) {
            System.err.println("Can't find primary key at " + pkpath);
            System.err.println(resource.writeToDOM(null, 
                                                   YFCDocument.createDocument()).getString());

            throw new IllegalArgumentException("Cannot find primary key for record");
        }
        this.resource = resource;
    }

    IEResourceHolder getResource() {
        return this.resource;
    }

    private List diffList = null;
    /**
     * The diff is computed from src's resource against the current one, so it must run before the
     * current resource is replaced; afterwards both entities share src's resource, and pk is not
     * re-read.
     */
    public List applyChanges(ConfigRuntimeParameters oRunParam,
                             IEEntity src) {
        diffList = new ArrayList();
        src.resource.diff(oRunParam, diffList, this.resource);
        this.resource = src.resource;
        return diffList;
    }

    void setDiffList(List lst) {
        this.diffList = lst;
    }

    /**
     * Without a prior diff, this fills and caches a list of all the resource's attributes, so a
     * fresh entity reports everything as changed.
     */
    public List getChangedList() {
        if (diffList == null) {
            diffList= new ArrayList();
            this.resource.getAllAttributes(diffList);
        }
        return diffList;
    }

    /**
     * Writes without a blob handler; getXML(ConfigBlobHandler, YFCDocument) passes one through.
     */
    public YFCElement basicGetXML(YFCDocument aDoc) {
        return this.resource.writeToDOM(null, aDoc);
    }
    
    public YFCElement getXML(ConfigBlobHandler blobHandler, 
                             YFCDocument aDoc) {
        return this.resource.writeToDOM(blobHandler, aDoc);
    }
    
    public Object getAttrForXMLName(String attrName) {
        throw new UnsupportedOperationException();
    }

    public java.util.BitSet getLoadedFlags() {
        throw new UnsupportedOperationException();
    }

    public Object[] getCompoundPrimaryKey() {
        return null;
    }

    public String[] getCompoundPrimaryKeyType() {
        return null;
    }

    public String getPrimaryKey() {
        return pk;
    }

    /**
     * Template and element name are ignored; output always comes from the resource.
     */
    public YFCElement getXML(YFCDocument doc, YFCElement template) {
        return basicGetXML(doc);
    }

    public YFCElement getXML(YFCDocument doc, YFCElement template,
                             String elementName) {
        return basicGetXML(doc);
    }

    public String getXMLGroup(String xmlName) {
        throw new UnsupportedOperationException();
    }

    public boolean isHistory() {
        return false;
    }

    public void setAttrForXMLName(String attrName, Object o) {
        throw new UnsupportedOperationException();
    }

    public void setAttributes(YFCElement element) {
        throw new UnsupportedOperationException();
    }
    
    public String getTableName() {
        return this.resourceType;
    }

    public String getEntityMetaName() {
        return this.resourceType;
    }

    public com.pelmevel.yfc.dblayer.YFCEntity getParentDataSecurityEntity(String relationshipName) {
      return null;
    }
    
}
