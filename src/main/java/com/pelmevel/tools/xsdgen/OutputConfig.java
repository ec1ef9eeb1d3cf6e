package com.pelmevel.tools.xsdgen;

import java.io.File;

/** Where an output type is written; without a directory it is not written. */
public class OutputConfig {
    private final OutputType type;
    private File outputDir;

    public OutputConfig(OutputType type) {
        this.type = type;
    }

    public OutputType getType() {
        return type;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(File dir) {
        outputDir = dir;
    }
}
