package com.pelmevel.tools.xsdgen;

import java.io.File;

/** The generator of a build: writes the output of every file. */
public class MultiGenerator extends MultiGeneratorBase {

    public MultiGenerator(File inputDir, InputParams params, GeneratorStatusListener listener) {
        super(inputDir, params, listener);
    }

    protected boolean needsGeneration(File in, File out) {
        return true;
    }
}
