package com.pelmevel.yfc.ui.backend.util;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;
import com.ibm.sterling.G11N;

/**
 * This is a simple Java program that does just two things:
 * 1/ attempts to connect to Queue using provided parameters 2/ Returns the queue depth of the queue that was connected
 * to.
 */

public class MQConnVerifierUtil {

    /**
     * Returns the current depth of the queue. The connection settings go into static MQEnvironment
     * fields, so they also apply to later connections in the same JVM that rely on MQEnvironment.
     */
    public static long connect(String hostname, int port, String channel, String queuename, String qmgrName,
            String ciphersuite) throws Exception {
        long qDepth = 0;

        MQEnvironment.hostname = hostname;
        MQEnvironment.port = port;
        MQEnvironment.channel = channel;
        MQEnvironment.sslCipherSuite = ciphersuite;

        MQQueueManager qmgr = new MQQueueManager(qmgrName);
        try {
            // The queue is opened for inquiry only, so no messages are read or written.
            MQQueue q = qmgr.accessQueue(queuename, CMQC.MQOO_INQUIRE, qmgrName, "", "");
            try {
                qDepth = q.getCurrentDepth();
            } finally {
                q.close();
            }
        } finally {
            qmgr.close();
        }

        return qDepth;
    }

    // A simple Java program to test Queue connectivity
    public static void main(String[] args) {

        // Expects host, port, channel, queue, queue manager and cipher suite, in that order. Extra
        // arguments are ignored.
        if (args.length < 6) {

            G11N.printErrString("resources/afc", "Missing Required Args");

        } else {

            try {

                // A non-numeric port throws NumberFormatException, which the catch below reports.
                long qDepth = connect(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5]);

                G11N.printErrString("resources/afc",
                        "Successfully connected to the Queue and obtained following Queue Depth: {1}",
                        new String[] { qDepth + "" });

            } catch (Exception e) {

                G11N.printErrString("resources/afc", "Exception while connecting to the Queue");

                e.printStackTrace();
            }
        }
    }
}
