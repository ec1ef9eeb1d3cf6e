package com.pelmevel.ycp.core;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.IOException;

/**
 * class responsible for export server state files to the configured location.. 
 * upon registration completion: a file of name "serverName--serverId" is created (replacing 
 * any existing file of that name) in the location specified via system property: server.state.dir.
 * upon shutdown, the file is removed by JVM..
 * @see property: server.state.dir 
 *
 */
public class ServerStateExporter implements ServerEventListerner {
  private static YFCLogCategory _cat = YFCLogCategory.instance(ServerStateExporter.class);
  
  public ServerStateExporter() {
  }

  @Override
  public void onServerRegistrationCompletion(YCPSystem.ServerMode serverMode, String serverName) {
    try {
      String serverId = YFCRemoteManager.getInstance().getServerId();
      // Nothing is written unless the system property server.state.dir is set.
      String serverStateDirStr = System.getProperty("server.state.dir");
      if (YFCCommon.isVoid(serverStateDirStr)) {
        return;
      }
      File serverStateDir = new File(serverStateDirStr);
      if (!serverStateDir.exists()) {
        serverStateDir.mkdirs();
      }
      // The result of mkdirs is not checked; this test catches both a failed creation and a path
      // that is an ordinary file.
      if (!serverStateDir.isDirectory()) {
        throw new IllegalArgumentException("invalid server state directory supplied. Not a directory: "
            + serverStateDir);
      }
      // For server "S1" with id "42" the file name is "S1--42".
      final File file = new File(serverStateDir, serverName + "--" + serverId);
      // A file left from an earlier run is removed first so createNewFile creates it anew. A
      // failed delete aborts registration.
      if (file.exists()) {
        boolean deletedExisting = file.delete();
        if (!deletedExisting) {
          throw new RuntimeException("existing server state file found and could not be deleted:"
              + file.getAbsolutePath());
        }
      }
      boolean created = file.createNewFile();
      if (created) {
        _cat.info(G11N.getString("resources/afc", "server state file {1} created.", new String[] {
          file.getAbsolutePath()
        }));
        // deleteOnExit runs only on normal JVM shutdown; after a crash the file remains.
        file.deleteOnExit();
      }
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public void onServerInitializationCompletion(YCPSystem.ServerMode serverMode, String serverName) {    
  }

}
