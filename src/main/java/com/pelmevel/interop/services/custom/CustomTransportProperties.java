/*
 * Holds the settings of a custom transport link, filled in by init from a UI link's property and
 * exception elements. init first reads whether the link receives. When a property element exists,
 * it then takes the sub-flow name from RunTimeId, the provider class name, the name/value
 * properties and the exception properties. Last it runs the receiver or producer step, and only
 * the receiver step reads anything more, the Threads count. init never sets the flow name; only
 * setFlowName does.
 */
package com.pelmevel.interop.services.custom;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Properties;

public class CustomTransportProperties extends TransportProperties {

    private static YFCLogCategory cat = YFCLogCategory.instance(CustomTransportProperties.class);

    private String flowName;

    private String subFlowName;

    /**
     * Stays 0 on a new object unless init runs for a receiver and the Threads attribute parses.
     */
    private int numThreads;

    private boolean isReceiver;

    private ExceptionProperties exceptionProperties;

    /**
     * Null until init sees a property element. After that it is a Properties object, which is
     * empty when there is no NameValueProperties child or that child has no attributes.
     */
    private Properties nameValueProperties;

    private String providerClassName;

    public String getProviderClassName() {
        return providerClassName;
    }

    public void setProviderClassName(String providerClassName) {
        this.providerClassName = providerClassName;
    }

    /**
     * @see com.pelmevel.interop.services.TransportProperties#getNumThreads()
     */
    @Override
    public int getNumThreads() {
        return numThreads;
    }


    /**
     * @see com.pelmevel.interop.services.TransportProperties#getSubFlowName()
     */
    @Override
    public String getSubFlowName() {
        return subFlowName;
    }

    /**
     * @see com.pelmevel.interop.services.TransportProperties#setSubFlowName(java.lang.String)
     */
    @Override
    public void setSubFlowName(String subFlowName) {
        this.subFlowName = subFlowName;
    }    
    
    /**
     * @see com.pelmevel.interop.services.TransportProperties#setFlowName(java.lang.String)
     */
    @Override
    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    /**
     * @see com.pelmevel.interop.services.TransportProperties#getFlowName()
     */
    @Override
    public String getFlowName() {
        return flowName;
    }

    /**
     * @see com.pelmevel.interop.services.TransportProperties#getType()
     */
    @Override
    public String getType() {
        return "CUSTOM_TRANSPORT";
    }

    /**
     * @see com.pelmevel.interop.services.TransportProperties#getExceptionProperties()
     */
    @Override
    public ExceptionProperties getExceptionProperties() {
        return exceptionProperties;
    }
    

    /**
     * The receiver flag is set first because the branch at the end depends on it. That branch runs
     * even without a property element, and the receiver path reads the property element directly,
     * so a receiving link needs one.
     */
    public void init(YIFUILink uiLink) {
        isReceiver = Utils.isTrue(uiLink.getIsReceiver());
        if (cat.isVerboseEnabled() && uiLink.getPropElem() != null) {
            cat.verbose("PropElem: ");
            cat.verbose(uiLink.getPropElem().toString());
        }

        if (uiLink.getPropElem() != null) {
            subFlowName = uiLink.getPropElem().getAttribute("RunTimeId");
            
            providerClassName = uiLink.getPropElem().getAttribute("ProviderClassName");
            
            YFCElement nameValuePropsElem = uiLink.getPropElem().getChildElement("NameValueProperties");
            nameValueProperties = new Properties();
            // The child's attributes are copied in as entries.
            if (nameValuePropsElem != null && nameValuePropsElem.hasAttributes())
                nameValueProperties.putAll(nameValuePropsElem.getAttributes());
            
            // A missing exception element is logged as fatal, naming the link's source node id.
            if (uiLink.getExceptionElem() == null)
                cat.fatal(G11N.getString("resources/afc",
                                         "Exception Element should not be null for UILink from NodeID: {1}",
                                         new String[] { uiLink.getFromNodeId() }));
            exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
        }
        if (isReceiver)
            initReceiver(uiLink);
        else
            initProducer(uiLink);

    }

    public boolean isReceiver() {
        return isReceiver;
    }

    private void initReceiver(YIFUILink uiLink) {

        String threads = uiLink.getPropElem().getAttribute("Threads");
        cat.assertLog(!YFCCommon.isVoid(threads), "Number of Threads cannot be null");
        try {
            // If the text is not a whole number, such as "4x", the assignment never happens and
            // the catch logs the failure, so numThreads keeps its earlier value.
            numThreads = Integer.parseInt(threads);
        } catch (NumberFormatException e) {
            cat.fatal(G11N.getString("resources/afc", "Invalid Number of Threads Specified"), e);
        }
    }

    private void initProducer(YIFUILink uiLink) {
        //Shouldnt do anything   
    }

    public Properties getNameValueProperties() {
        return nameValueProperties;
    }
        
    /**
     * Returns a fresh Properties holding the same entries, so adding or removing keys on it leaves
     * the shared set untouched. It needs nameValueProperties to have been set by init first.
     */
    public Properties getNameValuePropertiesCopy() {
        Properties ret = new Properties();
        ret.putAll(nameValueProperties);
        return ret;
    }
}
