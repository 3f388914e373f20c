package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

/**
 * A SolidDB extension. Once a SolidDB server hosting primary data of a region is started, this extension starts
 * OpeLoggingServer, the peer of OpeLoggingAccelerator, with the DBAcHandler class of each operation named in its
 * params as handler.&lt;message type&gt;=&lt;class&gt;.
 */
public class OpeLoggingServerExtension implements Extension {

    Properties params;

    String regionName;

    OpeLoggingServer server = null;

    public void initialize(String serverTypeName, Properties params) throws Exception {
        this.params = params;
    }

    public void start(int serverRole, String regionName) throws Exception {
        this.regionName = regionName;
        // the logging server is started only for the primary role, once
        if (serverRole != ROLE_PRIMARY || server != null) {
            return;
        }
        server = new OpeLoggingServer(regionName);
        for (String name : params.stringPropertyNames()) {
            if (name.startsWith("handler.")) {
                server.addHandler(name.substring("handler.".length()), Class.forName(params.getProperty(name)));
            }
        }
        server.start();
    }

    public void regionChanged(int serverRole, String regionName) throws Exception {
        start(serverRole, regionName);
    }

    public void roleChanged(int serverRole) throws Exception {
        start(serverRole, regionName);
    }

    public void primaryChanged() throws Exception {
    }

    public void shutdown() {
    }
}
