package com.pelmevel.tools.xsdgen;

import java.io.File;

/**
 * The generator of a developer's run (-DEVMODE Y): writes the XSD of a file only when the file is
 * newer than the XSD written before.
 */
public class DevMultiGenerator extends MultiGeneratorBase {

    public DevMultiGenerator(File inputDir, InputParams params, GeneratorStatusListener listener) {
        super(inputDir, params, listener);
    }

    protected boolean needsGeneration(File in, File out) {
        return !out.exists() || out.lastModified() < in.lastModified();
    }
}
