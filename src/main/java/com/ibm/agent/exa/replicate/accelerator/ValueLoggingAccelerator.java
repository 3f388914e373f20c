/*
 * Client side of a value-logging protocol: it streams the entities of a transaction's resources
 * over a socket to a logging server, then asks that server to write them on commit or drop them on
 * abort. The region name given to setRegionName drives connect, which looks up the region's
 * primary server in the catalog and opens an AcConnection at its port plus PORT_OFFSET, confirmed
 * by a CHECK round trip. handle, commit and abort share the connection and the handled flag, so
 * commit or abort only talks to the server after handle has run. Network failures close the
 * connection and reconnect, retrying up to maxRetry times with retryWait between attempts.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageFactory;
import com.ibm.agent.exa.impl.HPAEntity;
import com.ibm.agent.exa.impl.TrxResource;
import com.ibm.agent.exa.replicate.Accelerator;
import com.ibm.agent.exa.spi.Replicator;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Provides functionalities that write logs to a logging server. This class is for a client side.
 * <p>
 * Entities of the handled resources are serialized and sent to the logging server, which writes them on commit and
 * discards them on abort. In standalone mode, connection failures are not retried.
 * 
 * @see ValueLoggingListener
 * @see ValueLoggingServer
 * @see ValueLoggingServerExtension
 */
public class ValueLoggingAccelerator implements Accelerator {

    static final String COMPONENT = ValueLoggingAccelerator.class.getName();

    /** Entity command */
    static final byte ENTITY = 0;

    /** Commit command */
    static final byte COMMIT = 1;

    /** Abort command */
    static final byte ABORT = 2;

    /** command to check the logging server */
    static final byte CHECK = 3;

    /**
     * Reply byte the server sends when a command worked; any other byte is followed by an error
     * code and two UTF strings.
     */
    static final byte SUCCESS = 0;

    static final byte FAIL = 1;

    /**
     * Prefix of the error state the server sends when the failure was not an SQLException; commit
     * turns such replies into an AgentException instead of an SQLException.
     */
    static final String NOSQLERR = "NOSQLERR@";

    /**
     * The logging server listens on the region's primary server port plus this offset, so a
     * primary on port 1315 is reached at 6315.
     */
    static final int PORT_OFFSET = 5000;

    /**
     * Milliseconds to sleep between connect attempts; it is static, so setProperties on any
     * instance changes it for all instances.
     */
    static long retryWait = 1000L;

    /**
     * Attempts made by each connect and handle loop; static and shared like retryWait.
     */
    static int maxRetry = 10;

    String regionName;

    AcConnection connection = null;

    /**
     * Set once handle has run for the current transaction and cleared by commit or abort, so those
     * two send nothing when handle was not called.
     */
    boolean handled = false;

    /**
     * When true, a failed connect or send is not retried.
     */
    boolean standaloneMode = false;

    HostNameResolver resolver = null;

    /**
     * Reads the optional standalone, retrywait, maxretry and netbind properties; an absent
     * property keeps the current value, and a number that does not parse throws
     * NumberFormatException. A netbind value that HostNameResolver rejects is only logged, leaving
     * resolver null so connect uses the catalog host name.
     */
    public void setProperties(Properties param) {
        String value = param.getProperty("standalone");
        if (value != null) {
            standaloneMode = Boolean.parseBoolean(value);
        }

        value = param.getProperty("retrywait");
        if (value != null) {
            retryWait = Long.parseLong(value);
        }

        value = param.getProperty("maxretry");
        if (value != null) {
            maxRetry = Integer.parseInt(value);
        }

        value = param.getProperty("netbind");
        if (value != null) {
            try {
                resolver = new HostNameResolver(value);
            } catch (Exception e) {
                Log.error("EXA00280E", COMPONENT, "setProperties", value, e.getMessage());
            }
        }
    }

    /**
     * Set an accelerated data region name.
     * 
     * @param regionName
     *            accelerated data region name
     */
    public void setRegionName(String regionName) {
        this.regionName = regionName;
        // Connects right away so the first handle call normally finds an open connection; a
        // failure here is ignored and handle connects again later.
        try {
            connect();
        } catch (Exception e) {}
    }

    /**
     * Returns every message type known to the MessageFactory plus the replicator create and remove
     * types, so the accelerator is invoked for all of them.
     */
    public Set<String> getOperations() {
        HashSet<String> operations = new HashSet<String>();
        MessageFactory factory = MessageFactory.getFactory();
        Set<String> messages = factory.getAllMessageTypes();
        for (String messageType : messages) {
            operations.add(messageType);
        }
        operations.add(Replicator.CREATE.getType());
        operations.add(Replicator.REMOVE.getType());
        return operations;
    }

    /**
     * Sends the entities of the resources to the logging server, which keeps them until it receives commit or abort.
     */
    public boolean handle(Message msg, AgentKey ak, Set<TrxResource> resources) throws Exception {

        Exception exp = null;
        // Each pass sends on the current connection; after a failure outside standalone mode it
        // reconnects and tries again, and an exception thrown by that reconnect leaves the loop at
        // once. With maxRetry 10, if every reconnect succeeds but every send fails, the tenth
        // send's exception is rethrown.
        for (int i = 0; i < maxRetry; ++i) {
            try {
                if (connection == null) {
                    connect();
                }
                connection.send(ak, resources);
                handled = true;
                return true;
            } catch (Exception e) {
                // In standalone mode the first failure marks the transaction handled and leaves
                // the loop before exp is set, so the IOException below is thrown.
                if (standaloneMode) {
                    handled = true;
                    break;
                }
                connect();
                exp = e;
            }
        }
        if (exp != null) {
            throw exp;
        }
        throw new IOException("failed to connect to the server");
    }

    public boolean commit() throws Exception {
        try {
            if (!handled) {
                return false;
            }
            if (connection == null) {
                connect();
            }
            // The flag is cleared before the round trip, so a failed commit is not repeated by a
            // later commit call.
            handled = false;
            connection.commit();
            return true;
        } catch (SQLException e) {
            // An SQLException means the server replied with a complete error frame that has been
            // fully read, so the stream is still in step and the connection is kept.
            throw e;
        } catch (Exception e) {
            // Any other failure may leave unread bytes on the socket, so the connection is
            // replaced before the exception is passed on.
            connect();
            throw e;
        }
    }

    public boolean abort() throws Exception {
        try {
            if (!handled) {
                return false;
            }
            handled = false;
            if (connection == null) {
                connect();
            }
            connection.abort();
            return true;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            connect();
            throw e;
        }
    }

    void connect() throws Exception {
        // The previous connection is closed before any new one is opened.
        if (connection != null) {
            connection.close();
        }
        Exception exp = null;
        // Declared outside the loop, so an address resolved in one attempt is reused by later
        // attempts and shown in the final warning.
        InetAddress bindAddr = null;
        for (int i = 0; i < maxRetry; ++i) {
            try {
                RegionInfo rinfo = RegionCatalog.getInstance().getRegion(regionName);
                ServerInfo sinfo = rinfo.getPrimaryServerInfo();
                // Without a primary server there is nothing to connect to, so connect returns
                // without a new connection and without an error.
                if (sinfo == null) {
                    return;
                }
                String hostName = sinfo.getHostName();
                int port = sinfo.getPort();
                if (resolver != null) {
                    String bindName = resolver.getBindName(hostName);
                    if (bindName != null) {
                        bindAddr = InetAddress.getByName(bindName);
                        Log.info("EXA00191I", COMPONENT, "connect", bindAddr);
                    }
                }
                if (bindAddr == null) {
                    bindAddr = InetAddress.getByName(hostName);
                }
                connection = new AcConnection(bindAddr, port + PORT_OFFSET);
                // The CHECK round trip proves the server answers before the connection is kept.
                connection.check();
                Log.info("EXA00190I", COMPONENT, "connect");
                return;
            } catch (Exception e) {
                exp = e;
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                // Standalone mode gives up after the first failed attempt instead of sleeping and
                // retrying.
                if (standaloneMode) {
                    break;
                }
                Thread.sleep(retryWait);
            }
        }
        Log.warning("EXA00190W", COMPONENT, "connect", bindAddr, exp.getMessage());
        connection = null;
        throw exp;
    }

    /**
     * One TCP connection to the logging server with data streams over it; each command is a single
     * byte, an ENTITY byte is followed by the serialized entity, and COMMIT, ABORT and CHECK wait
     * for a reply byte.
     */
    static class AcConnection {

        Socket sock;

        OutputStream sockOut;

        InputStream sockIn;

        DataOutputStream dOut;

        DataInputStream dIn;

        AcConnection(InetAddress host, int port) throws UnknownHostException, IOException {
            sock = new Socket(host, port);
            sock.setTcpNoDelay(true);
            sockOut = sock.getOutputStream();
            sockIn = sock.getInputStream();
            // Output is buffered, so entities written by send stay local until the next flush by
            // commit, abort or check, or until the buffer fills.
            dOut = new DataOutputStream(new BufferedOutputStream(sockOut));
            dIn = new DataInputStream(sockIn);
        }

        /**
         * Writes an ENTITY byte and the entity's own serialization for each HPAEntity in the set;
         * other resource types are skipped, and the server sends no reply.
         */
        void send(AgentKey key, Set<TrxResource> resources) throws IOException {
            for (TrxResource res : resources) {
                if (res instanceof HPAEntity) {
                    HPAEntity entity = (HPAEntity) res;
                    dOut.writeByte(ENTITY);
                    entity.write(dOut);
                }
            }
        }

        void commit() throws Exception {
            dOut.writeByte(COMMIT);
            dOut.flush();
            // On a non-SUCCESS reply the error code, state and message are read in that order,
            // matching the frame the server writes.
            byte ack = dIn.readByte();
            if (ack != SUCCESS) {
                int errCode = dIn.readInt();
                String errState = dIn.readUTF();
                String msg = dIn.readUTF();
                if (errState.startsWith(NOSQLERR)) {
                    throw new AgentException(msg + ":" + errState);
                } else {
                    throw new SQLException(msg, errState, errCode);
                }
            }
        }

        /**
         * Same reply format as commit; the message string is read only to keep the stream aligned.
         */
        void abort() throws Exception {
            dOut.writeByte(ABORT);
            dOut.flush();
            int ack = dIn.readByte();
            if (ack != SUCCESS) {
                int errCode = dIn.readInt();
                String errState = dIn.readUTF();
                // the message is read and discarded
                dIn.readUTF();
                if (errState.startsWith(NOSQLERR)) {
                    throw new AgentException(errState);
                } else {
                    throw new SQLException("failed to commit", errState, errCode);
                }
            }
        }

        void check() throws IOException {
            dOut.writeByte(CHECK);
            dOut.flush();
            byte ack = dIn.readByte();
            if (ack != SUCCESS) {
                throw new IOException("failed to check at a server side");
            }
        }

        /**
         * Each stream is closed on its own and errors are swallowed, so one failing close does not
         * stop the rest.
         */
        void close() {
            if (dOut != null) {
                try {
                    dOut.close();
                } catch (IOException e) {}
            }
            if (dIn != null) {
                try {
                    dIn.close();
                } catch (IOException e) {}
            }
            if (sockOut != null) {
                try {
                    sockOut.close();
                } catch (IOException e) {}
            }
            if (sockIn != null) {
                try {
                    sockIn.close();
                } catch (IOException e) {}
            }
            if (sock != null) {
                try {
                    sock.close();
                } catch (Exception e) {}
            }
        }
    }
}
