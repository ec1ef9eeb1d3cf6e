package com.pelmevel.tools.xsdgen;

import com.pelmevel.tools.xsdgen.model.RootModel;

import java.io.File;

/**
 * An output that sums up all API files of a run in one file. A file named
 * &lt;api&gt;_input.xml is the input of the API, &lt;api&gt;_output.xml its output; any other file
 * is handed on as an other file with its base name as API name.
 */
public abstract class AbstractSummaryApiOutput {

    public void handleFile(File f, RootModel rootModel) {
        String name = f.getName().substring(0, f.getName().length() - ".xml".length());
        if (name.endsWith("_input")) {
            handleApiInput(name, name.substring(0, name.length() - "_input".length()), rootModel);
        } else if (name.endsWith("_output")) {
            handleApiOutput(name, name.substring(0, name.length() - "_output".length()), rootModel);
        } else {
            handleOtherFile(name, name, rootModel);
        }
    }

    protected abstract void handleApiInput(String name, String apiName, RootModel rootModel);

    protected abstract void handleApiOutput(String name, String apiName, RootModel rootModel);

    protected abstract void handleOtherFile(String name, String apiName, RootModel rootModel);

    public abstract String getSummaryFileName();

    public abstract String getSummaryData();
}
