/*
 * Manager-side thread that serves one client socket, answering each Request on the same stream and
 * closing everything on the first error. A CommandAliasRequest logs the client in through DManager
 * and is answered with aliases and help text. Any other request carries an Action, which either
 * runs in the manager itself when it is a DMAction, or is sent to every node agent or to the named
 * hosts; results are attached to the request before it is written back. The user and password from
 * the latest login are set on every later action.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

public class ClientConnection extends Thread {
    /**
     * Host name meaning every node agent; "all" is accepted as well, ignoring case.
     */
    final static String ALL_HOST = "@@@";
    DManager dManager;
    Socket sock;
    ObjectInputStream in;
    ObjectOutputStream out;
    String user;
    String password;

    /**
     * The input stream is opened first, and ObjectInputStream reads the client's stream header
     * while it is built, so the client must write first. If any stream fails to open, whatever was
     * opened is closed and the error is rethrown.
     */
    ClientConnection(DManager dManager, Socket sock) throws IOException, ClassNotFoundException {
        try {
            this.dManager = dManager;
            this.sock = sock;
            this.in = new ObjectInputStream(sock.getInputStream());
            this.in.setObjectInputFilter(Connection.ALLOWED_CLASSES);
            this.out = new ObjectOutputStream(sock.getOutputStream());
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    void startListen() {
        start();
    }

    /**
     * Each close ignores its own failure so the later ones still run; the logged user is null if
     * no login happened.
     */
    void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
            }
        }
        dManager.logWriter.printlnTime("a client was disconnected:" + user);
        dManager.logWriter.flush();
    }

    public void run() {
        try {
            while (true) {
                Request req = (Request)in.readObject();
                if (req instanceof CommandAliasRequest) {
                    CommandAliasRequest car = (CommandAliasRequest)req;
                    user = car.getUser();
                    password = car.getPassword();
                    // A failed login throws AccessException, which the outer catch turns into
                    // closing the connection.
                    boolean authorized = dManager.checkUserPassword(user, password);

                    InetAddress addr = sock.getInetAddress();
                    String clientHost = addr.getCanonicalHostName();
                    String clientAddr = addr.getHostAddress();
                    if (!authorized) {
                        dManager.logWriter.printlnTime("invalid connect request:" + user + " from " + clientHost + "[" + clientAddr + "]");
                        dManager.logWriter.flush();
                        throw new AccessException("invalid user or password:" + user + " from " + clientHost + "[" + clientAddr + "]");
                    }
                    dManager.logWriter.printlnTime("a client was connected:" + user + " from " + clientHost + "[" + clientAddr + "]");
                    dManager.logWriter.flush();
                    car.setAlias(dManager.getCommandAlias());
                    car.setHelp(dManager.getHelpMessages());
                } else {
                    String[] hostnames = req.getHostnames();
                    Action p = null;
                    try {
                        p = req.getCommand();
                        // A null command and an InvalidActionException both get a reply carrying
                        // the exception, and the session continues.
                        if (p == null) {
                            throw new InvalidActionException("unknown command");
                        }
                        p.setUser(user);
                        p.setPassword(password);
                        if (p instanceof DMAction) {
                            ((DMAction)p).process(dManager);
                            Object result = p.getResult();
                            if (result != null) {
                                // A DMAction's non-null result is filed under the key "dmanager".
                                req.addResult("dmanager", result);
                            }
                            out.writeObject(req);
                            out.flush();
                            continue;
                        }
                    } catch (InvalidActionException e) {
                        req.setInvalidCommandException(e);
                        out.writeObject(req);
                        out.flush();
                        continue;
                    }
                    // A null host list, or a first entry of ALL_HOST or "all", broadcasts to every
                    // node agent and ignores any further entries; for example, {"all", "h1"} still
                    // goes to all hosts.
                    if (hostnames == null || hostnames[0].equalsIgnoreCase(ALL_HOST) || hostnames[0].equalsIgnoreCase("all")) {
                        HashMap<String, Object> h = dManager.sendAll(p);
                        req.setResults(h);
                    } else {
                        for (int i = 0; i < hostnames.length; i++) {
                            Object r = dManager.sendByHostname(hostnames[i], p);
                            // Hosts that returned null are left out of the results.
                            if (r != null) {
                                req.addResult(hostnames[i], r);
                            }
                        }
                    }
                }
                out.writeObject(req);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }
}
