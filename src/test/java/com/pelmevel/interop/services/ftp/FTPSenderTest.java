/*
 * Checks that an FTP context reports itself busy while a send is blocked on its server, and idle
 * before and after. A loopback server socket accepts the control connection but never writes, so
 * the sending thread stalls waiting for the greeting. The test thread probes isIdle(0) before the
 * send, during the stall and after the thread ends. Accepting the connection fixes the order, so
 * the busy probe cannot run before the send has connected.
 */
package com.pelmevel.interop.services.ftp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPSenderTest {

    @TempDir
    Path dir;

    /** The auto exit asks the context whether it is idle: not while a send waits on the FTP server. */
    @Test
    void contextIsBusyWhileASendRuns() throws Exception {
        // Port 0 takes any free port, and a backlog of one is enough for the single control
        // connection.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FTPConfigurationDescriptor.SenderConfig sc = new FTPConfigurationDescriptor.SenderConfig();
            sc.setSubFlowName("FtpOut");
            sc.setServerName("localhost");
            sc.setPort(silent.getLocalPort());
            sc.setLocalStagingDir(dir.toString());
            FTPConfigurationDescriptor d = new FTPConfigurationDescriptor();
            d.addSenderConfig(sc);
            FTPContext ctx = new FTPContext(d);
            ctx.configure();
            // Proxy context that answers false to every boolean method and null to every other
            // call.
            YFSContext env = (YFSContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { YFSContext.class },
                    (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
            assertTrue(ctx.isIdle(0));

            Thread send = new Thread(() -> {
                try {
                    ctx.createCallback().sendMessage(sc, YFCDocument.parse("<Order OrderNo='1'/>").getDocument(), env);
                } catch (Exception expected) {
                    // the server closes the connection without a greeting
                }
            });
            send.start();
            // accept returns only after the sender has connected. Closing the socket at the end of
            // the block ends the sender's wait with an exception.
            try (Socket control = silent.accept()) {
                // the sender now waits for the server's greeting
                assertFalse(ctx.isIdle(0));
            }
            // The join is bounded, so a sender still stuck after ten seconds fails the idle check
            // below instead of hanging the test.
            send.join(10000);
            assertTrue(ctx.isIdle(0));
        }
    }
}
