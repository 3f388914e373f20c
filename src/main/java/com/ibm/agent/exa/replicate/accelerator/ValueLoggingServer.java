/*
 * Logging server thread for one region: it listens on the region's primary server port plus
 * PORT_OFFSET and starts a ValueLoggingListener thread for each accepted client. The constructor
 * loads entity definitions from the agent definition file and creates and closes an SQLHelper per
 * entity type on a short-lived JDBC connection, so a failure there throws before the thread is
 * started. In asynchronous mode run creates the queue manager and the updater threads before
 * accepting clients; in synchronous mode qManager stays null and each listener writes on commit.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.replicate.SQLHelper;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;

/**
 * The logging server that listens port of regular port + 5000 and treats client's requests.
 * 
 * @see ValueLoggingAccelerator
 * @see ValueLoggingListener
 * @see ValueLoggingServerExtension
 */
public class ValueLoggingServer extends Thread {

    static final String COMPONENT = ValueLoggingServer.class.getName();

    /**
     * Mode values compared with mode; the extension passes one of them.
     */
    static int MODE_SYNC = 0;

    static int MODE_ASYNC = 1;

    String regionName;

    Connection jdbcCon;

    int mode;

    int asyncThreads = 0;

    VLQManager qManager = null;

    HostNameResolver resolver = null;

    public ValueLoggingServer(String regionName, String agentdefFile, int mode, int asyncThreads, HostNameResolver resolver)
            throws Exception {
        this.regionName = regionName;
        this.mode = mode;
        this.asyncThreads = asyncThreads;
        this.resolver = resolver;
        XMLAgentConfig config = XMLAgentConfig.getInstance(agentdefFile);
        config.defineEntityOnly();
        config.defineMetaData();
        Connection jdbcCon = null;
        try {
            RegionCatalog catalog = RegionCatalog.getInstance();
            String solidDBUser = catalog.getSolidDBUser();
            String solidDBPassword = catalog.getSolidDBPassword();
            String url = "jdbc:solid://localserver:0/" + solidDBUser + "/" + solidDBPassword;
            jdbcCon = DriverManager.getConnection(url, solidDBUser, solidDBPassword);

            EntityMetaDataCatalog ec = EntityMetaDataCatalog.getInstance();
            Collection<EntityMetaData> col = ec.getAllMetaData();
            // Each helper is built against a live connection and closed at once; only the
            // construction matters here, so errors in the metadata surface now.
            for (EntityMetaData md : col) {
                SQLHelper helper = new SQLHelper(md, jdbcCon);
                helper.close();
            }
        } catch (Exception e) {
            Log.error("EXA00240E", COMPONENT, "ValueLoggingServer", e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            // The connection is closed on success and failure alike; each listener opens its own.
            if (jdbcCon != null) {
                jdbcCon.close();
            }
        }
    }

    public void run() {
        ServerSocket serverSock = null;
        try {
            RegionCatalog catalog = RegionCatalog.getInstance();
            RegionInfo rinfo = catalog.getRegion(regionName);
            ServerInfo sinfo = rinfo.getPrimaryServerInfo();

            int port = sinfo.getPort();
            String bindHost = null;
            if (resolver != null) {
                bindHost = resolver.getBindName();
            }
            // A bind name from the resolver restricts listening to that address; otherwise the
            // socket listens on all local addresses.
            if (bindHost != null) {
                InetAddress bindAddr = InetAddress.getByName(bindHost);
                Log.info("EXA00211I", COMPONENT, "run", bindAddr);
                // A backlog of 0 lets the socket use its default queue length.
                serverSock = new ServerSocket(port + ValueLoggingAccelerator.PORT_OFFSET, 0, bindAddr);
            } else {
                serverSock = new ServerSocket(port + ValueLoggingAccelerator.PORT_OFFSET);
            }
            String solidDBUser = catalog.getSolidDBUser();
            String solidDBPassword = catalog.getSolidDBPassword();

            String modeName;
            if (mode == MODE_ASYNC) {
                modeName = "asynchronous mode";
                // Created before the accept loop so every listener sees it; with asyncThreads 0 no
                // updater thread is started.
                qManager = new VLQManager();
                for (int i = 0; i < asyncThreads; ++i) {
                    ValueLoggingUpdater updater = new ValueLoggingUpdater(qManager);
                    updater.start();
                }
            } else {
                modeName = "synchronouse mode";

            }
            Log.info("EXA00210I", COMPONENT, "run", regionName, modeName);
            // Runs until accept or socket setup throws; each client gets its own listener thread
            // with TCP no-delay set.
            for (;;) {
                Socket sock = serverSock.accept();
                sock.setTcpNoDelay(true);
                ValueLoggingListener listener = new ValueLoggingListener(this, sock, solidDBUser, solidDBPassword, mode);
                listener.start();
            }
        } catch (Exception e) {
            Log.error("EXA00240E", COMPONENT, "run", e.getMessage());
            e.printStackTrace();
        } finally {
            if (serverSock != null) {
                try {
                    serverSock.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
