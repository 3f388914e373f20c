/*
 * Server side of one client connection: a thread that reads single-byte commands from the socket,
 * buffers the entities sent with ENTITY commands and answers COMMIT, ABORT and CHECK with a reply
 * byte. It opens its own local solidDB JDBC connection with auto-commit off and builds one
 * SQLHelper per entity type from the metadata catalog. When the server has a queue manager, COMMIT
 * hands the buffered list to this listener's VLQueue and replies at once, for a
 * ValueLoggingUpdater thread to write later through writeEntities; otherwise COMMIT writes the
 * entities in one JDBC transaction before replying. Any exception, including end of stream when
 * the client closes, ends the loop and closes the socket, helpers and connection.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.HPAEntity;
import com.ibm.agent.exa.replicate.SQLHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import solid.ssc.SolidServerControl;

/**
 * Receive log entries from a logging accelerator client.
 */
public class ValueLoggingListener extends Thread {

    static final String COMPONENT = ValueLoggingListener.class.getName();

    int mode;

    ValueLoggingServer server;

    Socket sock;

    Connection jdbcCon;

    String user;

    String password;

    /**
     * Entities received since the last COMMIT or ABORT, in arrival order.
     */
    ArrayList<HPAEntity> readEntities = new ArrayList<HPAEntity>(10000);

    /**
     * SQL helpers keyed by entity type name, used by writeEntities to pick the statements for each
     * entity.
     */
    HashMap<String, SQLHelper> helpers = new HashMap<String, SQLHelper>();

    /**
     * Non-null only when the server has a queue manager; this choice decides which path
     * handleCommit takes.
     */
    VLQueue queue = null;

    public ValueLoggingListener(ValueLoggingServer server, Socket sock, String user, String password, int mode) {
        this.server = server;
        this.sock = sock;
        this.user = user;
        this.password = password;
        this.mode = mode;
    }

    public void run() {

        OutputStream sockOut = null;
        InputStream sockIn = null;
        DataOutputStream dOut = null;
        DataInputStream dIn = null;

        try {
            SolidServerControl ssc = null;
            ssc = SolidServerControl.instance(System.out);
            SolidServerControl control = ssc;
            // Registers this thread with the embedded server control before the JDBC connection is
            // opened on it.
            SolidServerControl.registerThread();
            String url = "jdbc:solid://localserver:0/" + user + "/" + password;
            jdbcCon = DriverManager.getConnection(url, user, password);
            // Auto-commit is off so writeEntities can commit or roll back the entities of one
            // client commit together.
            jdbcCon.setAutoCommit(false);
            Log.info("EXA00200I", COMPONENT, "run", user, "****");

            // The server creates qManager before it accepts any client, so in asynchronous mode it
            // is already set here.
            if (server.qManager != null) {
                queue = new VLQueue(this);
                server.qManager.add(queue);
            }

            EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
            Collection<EntityMetaData> col = catalog.getAllMetaData();
            for (EntityMetaData md : col) {
                SQLHelper helper = new SQLHelper(md, jdbcCon);
                helpers.put(md.getType(), helper);
            }
            sockOut = sock.getOutputStream();
            sockIn = sock.getInputStream();
            dOut = new DataOutputStream(sockOut);
            dIn = new DataInputStream(new BufferedInputStream(sockIn));

            // Command bytes other than the four known ones fall through the switch and are
            // ignored.
            for (;;) {
                byte command = dIn.readByte();
                switch (command) {
                    case ValueLoggingAccelerator.ENTITY:
                        handleEntity(dOut, dIn);
                        break;
                    case ValueLoggingAccelerator.COMMIT:
                        handleCommit(dOut, dIn);
                        break;
                    case ValueLoggingAccelerator.ABORT:
                        handleAbort(dOut, dIn);
                        break;
                    case ValueLoggingAccelerator.CHECK:
                        handleCheck(dOut, dIn);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("EXA00201E", COMPONENT, "run", e.getMessage());
        } finally {
            readEntities.clear();
            if (dIn != null) {
                try {
                    dIn.close();
                } catch (IOException e) {}
            }
            if (dOut != null) {
                try {
                    dOut.close();
                } catch (IOException e) {}
            }
            if (sockIn != null) {
                try {
                    sockIn.close();
                } catch (IOException e) {}
            }
            if (sockOut != null) {
                try {
                    sockOut.close();
                } catch (IOException e) {}
            }
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {}
            }
            for (SQLHelper h : helpers.values()) {
                h.close();
            }
            if (jdbcCon != null) {
                try {
                    jdbcCon.close();
                } catch (SQLException e) {}
            }
        }
    }

    /**
     * Applies each entity according to its accessed type and commits once at the end; entities
     * whose type has no helper, or whose accessed type is not 1, 2 or 3, are skipped. On failure
     * it rolls back and returns the error instead of throwing, preferring a wrapped SQLException
     * cause when there is one; only a failing rollback is thrown. Called on this thread in
     * synchronous mode and on an updater thread in asynchronous mode, both times using this
     * listener's connection and helpers.
     */
    Exception writeEntities(ArrayList<HPAEntity> entities) throws Exception {
        HPAEntity entity = null;
        try {
            for (HPAEntity item : entities) {
                // Kept outside the loop so the log messages name the entity that failed.
                entity = item;
                SQLHelper helper = helpers.get(entity.getMetaData().getType());
                if (helper != null) {
                    int count;
                    switch (entity.getAccessedType()) {
                        case 1:
                            // update, or insert if no row was updated
                            count = helper.executeUpdate(entity);
                            if (count == 0) {
                                helper.executeInsert(entity);
                            }
                            break;
                        case 2:
                            // insert, or update if the insert failed
                            count = 0;
                            // An insert failure such as a duplicate key is swallowed and leaves
                            // count at 0, which sends the entity to the update path.
                            try {
                                count = helper.executeInsert(entity);
                            } catch (Exception e) {}
                            if (count == 0) {
                                helper.executeUpdate(entity);
                            }
                            break;
                        case 3:
                            helper.executeDelete(entity.getEntityKey());
                            break;
                    }
                }
            }
            jdbcCon.commit();
            return null;
        } catch (Exception e) {
            Exception error = e;
            Throwable cause = error.getCause();
            if (cause instanceof SQLException) {
                error = (Exception) cause;
                Log.warning("EXA00230W", COMPONENT, "writeEntities", entity, error.getMessage());
            } else {
                Log.error("EXA00200E", COMPONENT, "writeEntities", entity, error.getMessage());
                error.printStackTrace();
            }
            try {
                jdbcCon.rollback();
            } catch (Exception ee) {
                throw ee;
            }
            return error;
        }
    }

    private void handleCommit(DataOutputStream dOut, DataInputStream dIn) throws Exception {
        // Synchronous path: the reply is written in finally, so the client gets SUCCESS or a FAIL
        // frame even when writeEntities throws, after which the exception ends this connection.
        if (queue == null) {
            Exception exp = null;
            try {
                exp = writeEntities(readEntities);
            } catch (Exception e) {
                exp = e;
                throw e;
            } finally {
                readEntities.clear();
                if (exp == null) {
                    dOut.writeByte(ValueLoggingAccelerator.SUCCESS);
                } else {
                    // SQL errors pass their code, state and message so the client can rebuild an
                    // SQLException; other errors send code 0 and the NOSQLERR state, which the
                    // client maps to an AgentException.
                    if (exp instanceof SQLException) {
                        dOut.writeByte(ValueLoggingAccelerator.FAIL);
                        SQLException sqle = (SQLException) exp;
                        int sqlErr = sqle.getErrorCode();
                        String sqlState = sqle.getSQLState();
                        dOut.writeInt(sqlErr);
                        dOut.writeUTF(sqlState);
                        dOut.writeUTF(sqle.getMessage());
                    } else {
                        dOut.writeByte(ValueLoggingAccelerator.FAIL);
                        dOut.writeInt(0);
                        dOut.writeUTF(ValueLoggingAccelerator.NOSQLERR);
                        dOut.writeUTF(exp.getMessage());
                    }
                }
                dOut.flush();
            }
        } else {
            // Asynchronous path: the success reply does not wait for the database write, and an
            // empty commit queues nothing.
            if (readEntities.size() > 0) {
                VLQueueEntry qe = new VLQueueEntry();
                qe.entries = readEntities;
                queue.put(qe);
                // The queued list now belongs to the queue, so a new list is made instead of
                // clearing it; its capacity is 10000 or the last batch size if larger, e.g. 25000
                // after a batch of 25000.
                readEntities = new ArrayList<HPAEntity>(Math.max(10000, readEntities.size()));
            }
            dOut.writeByte(ValueLoggingAccelerator.SUCCESS);
            dOut.flush();
        }
    }

    private void handleAbort(DataOutputStream dOut, DataInputStream dIn) throws Exception {
        /**
         * So far there is no processing, because we do not write data unless we receive commit command.
         */
        boolean success = false;
        success = true;
        // Entities are only written on commit, so dropping the buffer is all an abort needs, and
        // the reply is SUCCESS.
        readEntities.clear();
        if (success) {
            dOut.writeByte(ValueLoggingAccelerator.SUCCESS);
        } else {
            dOut.writeByte(ValueLoggingAccelerator.FAIL);
            dOut.writeInt(0);
            dOut.writeUTF("ABORTED");
            dOut.writeUTF("");
        }
        dOut.flush();
    }

    private void handleCheck(DataOutputStream dOut, DataInputStream dIn) throws Exception {
        // Answers the probe the client sends right after connecting.
        dOut.writeByte(ValueLoggingAccelerator.SUCCESS);
        dOut.flush();
    }

    /**
     * Reads one serialized entity into the buffer; a read error is rethrown unchecked, which run
     * catches, ending the connection.
     */
    private void handleEntity(DataOutputStream dOut, DataInputStream dIn) {
        try {
            HPAEntity entity = new HPAEntity();
            entity.read(dIn);
            readEntities.add(entity);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
