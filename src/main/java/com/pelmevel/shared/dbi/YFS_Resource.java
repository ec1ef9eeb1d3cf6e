package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_ResourceBase;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sm.YCPResourcePermission;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * Also implements YCPResourcePermission, so a resource can itself answer hasPermission and
 * canAddPermission for another resource.
 */
public abstract class YFS_Resource extends YFS_ResourceBase implements YCPResourcePermission {

    /**
     * @param pEnv
     * @param pDocument
     * @param pResources
     * @param pUserResoucePermission
     * @return YFCElement
     */
    public abstract YFCElement getXML(YFSContext pEnv, YFCDocument pDocument, YFCElement pResources,
            YCPResourcePermission pUserResoucePermission);

    /**
     * @param pEnv
     * @param pDocument
     * @param pResources
     * @param pUserResoucePermission
     * @param localeCode
     * @return YFCElement
     */
    public abstract YFCElement getXML(YFSContext pEnv, YFCDocument pDocument, YFCElement pResources,
            YCPResourcePermission pUserResoucePermission, String localeCode);

    /*
     * @see com.pelmevel.shared.ycp.sm.YCPResourcePermission#hasPermission(com.pelmevel.shared.dbi.YFS_Resource)
     */
    @Override
    public abstract boolean hasPermission(YFS_Resource resource);

    /**
     * Redeclared abstract from YCPResourcePermission, like hasPermission above.
     */
    @Override
    public abstract boolean canAddPermission(YFS_Resource pResource);

    /**
     * Returns a raw List; resetChildren below is declared alongside it for the same child
     * resources.
     */
    public abstract List getChildResources();

    public abstract void resetChildren();

    /**
     * Recursively updates using the given resource element.
     * @param pResource
     */
    public abstract void updateRecursive(YFCElement pResource);
}
