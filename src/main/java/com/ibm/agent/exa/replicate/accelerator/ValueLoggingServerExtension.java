/*
 * Server extension that starts a ValueLoggingServer whenever the host server starts, enters a
 * region or changes role as primary. initialize reads the agentdef, mode, asyncthreads and netbind
 * properties once, and every later start reuses them. start and regionChanged record the region
 * name that roleChanged then relies on; a role other than ROLE_PRIMARY starts nothing.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.launcher.Version;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

/**
 * A SolidDB extension. Once a SolidDB server hosting primary data of a region is started, this extension starts
 * ValueLoggingServer.
 * 
 * @see ValueLoggingAccelerator
 * @see ValueLoggingListener
 * @see ValueLoggingServer
 */
public class ValueLoggingServerExtension implements Extension {

    static final String COMPONENT = ValueLoggingServerExtension.class.getName();

    String regionName;

    String agentdefFile = "agentdef.xml";

    int mode = ValueLoggingServer.MODE_SYNC;

    int asyncThreads = 1;

    HostNameResolver resolver = null;

    public void initialize(String serverTypeName, Properties params) throws Exception {
        Log.info("EXA00222I",COMPONENT, "initialize", Version.getInfo());
        String n = params.getProperty("agentdef");
        if (n != null) {
            agentdefFile = n;
        }
        // Any mode value other than async, in any letter case, selects synchronous mode;
        // asyncthreads is read only in async mode and otherwise stays 1.
        n = params.getProperty("mode");
        if (n != null) {
            if (n.equalsIgnoreCase("async")) {
                mode = ValueLoggingServer.MODE_ASYNC;
                n = params.getProperty("asyncthreads");
                if (n != null) {
                    asyncThreads = Integer.parseInt(n);
                }
            } else {
                mode = ValueLoggingServer.MODE_SYNC;
            }
        }
        n = params.getProperty("netbind");
        if (n != null) {
            try {
                resolver = new HostNameResolver(n);
            } catch (Exception e) {
                Log.error("EXA00270E", COMPONENT, "initialize", n, e.getMessage());
            }
        }
    }

    public void primaryChanged() throws Exception {

    }

    public void regionChanged(int serverRole, String regionName) throws Exception {
        this.regionName = regionName;
        // the logging server is started only for the primary role
        if (serverRole != ROLE_PRIMARY) {
            return;
        }
        startAc();
    }

    public void roleChanged(int serverRole) throws Exception {
        if (serverRole != ROLE_PRIMARY) {
            return;
        }
        startAc();
    }

    public void shutdown() {

    }

    public void start(int serverRole, String regionName) throws Exception {
        this.regionName = regionName;
        if (serverRole != ROLE_PRIMARY) {
            return;
        }
        startAc();
    }

    /**
     * Each call builds and starts a new server thread; constructor failures reach the caller
     * before the thread starts.
     */
    private void startAc() throws Exception {

        ValueLoggingServer server = new ValueLoggingServer(regionName, agentdefFile, mode, asyncThreads,resolver);
        if (mode == ValueLoggingServer.MODE_ASYNC) {
            Log.info("EXA00220I", COMPONENT, "startAc", regionName, asyncThreads);
        } else {
            Log.info("EXA00221I", COMPONENT, "startAc", regionName);
        }
        server.start();
    }

}
