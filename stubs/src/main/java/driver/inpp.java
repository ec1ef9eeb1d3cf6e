// A stand-in for the properties munging tool inpp, not the product: merges same-named properties files into an output folder.
package driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class inpp
{
    /** Names of config files that mungeFiles skips. */
    protected static Set<String> excludeFiles = new HashSet<String>();

    private final List<String> configFiles;

    protected inpp()
    {
        this(new Vector<String>());
    }

    public inpp(Vector<String> configFiles)
    {
        this.configFiles = configFiles;
    }

    /**
     * For each config file not excluded that stands in inDir, lays its properties over those of the
     * same-named file in outDir (if any) and writes the result there, so a later pass overrides an
     * earlier one key by key.
     */
    public void mungeFiles(String inDir, String outDir)
    {
        new File(outDir).mkdirs();
        for (String name : configFiles) {
            File in = new File(inDir, name);
            if (excludeFiles.contains(name) || !in.isFile()) {
                continue;
            }
            File out = new File(outDir, name);
            Properties merged = new Properties();
            try {
                if (out.isFile()) {
                    load(merged, out);
                }
                load(merged, in);
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    merged.store(os, null);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot munge " + in + " into " + out, e);
            }
        }
    }

    private static void load(Properties props, File file) throws IOException
    {
        try (InputStream is = new FileInputStream(file)) {
            props.load(is);
        }
    }
}
