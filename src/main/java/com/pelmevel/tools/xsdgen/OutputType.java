package com.pelmevel.tools.xsdgen;

/**
 * The summary outputs a run can write, each with the command-line options (comma separated) that
 * name its output directory.
 */
public enum OutputType {
    /** restApiMetadata.xml of RestMetaOutput */
    REST_METADATA("RESTMETAOUT");

    private final String outDirOption;

    OutputType(String outDirOption) {
        this.outDirOption = outDirOption;
    }

    public String getOutDirOption() {
        return outDirOption;
    }
}
