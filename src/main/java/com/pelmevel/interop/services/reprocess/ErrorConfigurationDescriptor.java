package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration of the error context of a server: the reprocess error table it writes to.
 * Its service name is the factory that builds an {@link ErrorContext} from it.
 */
public class ErrorConfigurationDescriptor extends ConfigurationDescriptor {

    private static final String factoryID = "com.pelmevel.interop.services.reprocess.ErrorContextFactory";
    private String description;
    private String reprocessErrorTableName = "YFS_REPROCESS_ERROR";
    private final Collection<String> subFlowNames = new ArrayList<String>();

    public void setDescription(String xmlDescription) throws InvalidConfigurationException {
        description = xmlDescription;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceName() {
        return factoryID;
    }

    public String getType() {
        return "ERROR";
    }

    public String getReprocessErrorTableName() {
        return reprocessErrorTableName;
    }

    /** The server's sub flows, whose errors their ReprocessReaders run again. */
    public Collection<String> getSubFlowNames() {
        return subFlowNames;
    }

    public void setReprocessErrorTableName(String tableName) {
        reprocessErrorTableName = tableName;
    }
}
