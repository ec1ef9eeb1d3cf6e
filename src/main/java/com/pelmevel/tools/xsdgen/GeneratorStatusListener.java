package com.pelmevel.tools.xsdgen;

import java.io.File;

/**
 * Hears of each file a generator processes: its start, its end (with the exception it failed
 * with, or null) and the warnings in between.
 */
public interface GeneratorStatusListener {

    public void startFile(File f);

    public void endFile(File f, Exception e);

    public void warn(String s);
}
