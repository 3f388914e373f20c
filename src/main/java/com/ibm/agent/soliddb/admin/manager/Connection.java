/*
 * Manager-side link to one node agent. The constructor reads the agent's first Action to learn its
 * hostname and credentials before it opens the output stream. send writes an action on a
 * SendThread and waits up to DManager.SEND_TIMEOUT for the reply, closing the link if the reply
 * times out. sendAsync returns the started thread as a Sender so the caller can collect the reply
 * later, and isClosed probes the link with a PingAction.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.action.PingAction;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Connection {
    // what the hub's object streams take: the project's and the JDK's classes
    static final ObjectInputFilter ALLOWED_CLASSES = ObjectInputFilter.Config.createFilter("com.ibm.agent.**;java.**;!*");

    Socket sock;
    ObjectInputStream in;
    ObjectOutputStream out;
    String hostname;
    String user;
    String password;

    /**
     * Any failure while reading the first action closes the socket before the error is rethrown.
     */
    Connection(Socket sock) throws IOException, ClassNotFoundException {
        try {
            this.sock = sock;
            this.in = new ObjectInputStream(sock.getInputStream());
            this.in.setObjectInputFilter(ALLOWED_CLASSES);
            Action p = (Action)in.readObject();
            this.hostname = p.getSenderHostname();
            this.user = p.getUser();
            this.password = p.getPassword();
            out = new ObjectOutputStream(sock.getOutputStream());
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            close();
            throw e;
        }
    }

    String getUser() {
        return user;
    }

    String getPassword() {
        return password;
    }

    String getHostname() {
        return hostname;
    }

    /**
     * Any failure of the ping, a timeout included, reports the link as closed.
     */
    boolean isClosed() {
        try {
            PingAction action = new PingAction();
            send(action);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that only one send on this connection writes and waits at a time.
     */
    synchronized Action send(Action p) throws Exception {
        SendThread th = new SendThread(this, p);
        th.start();
        try {
            p = th.getReply(DManager.SEND_TIMEOUT);
        } catch (TimeoutException e) {
            close();
            throw e;
        }
        return p;
    }

    synchronized Sender sendAsync(Action p) throws Exception {
        SendThread th = new SendThread(this, p);
        th.start();
        return th;
    }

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
    }

    static class SendThread extends Thread implements Sender {
        Connection con = null;
        Action sendAction = null;
        Action receivedAction = null;
        boolean done = false;

        SendThread(Connection con, Action p) {
            this.con = con;
            this.sendAction = p;
        }

        /**
         * Waits at most once, and only if the reply has not yet arrived. It throws
         * TimeoutException whenever no reply is present, which includes a read failure or an
         * interrupt, not only an expired wait.
         */
        public synchronized Action getReply(long timeout) throws TimeoutException {
            try {
                if (!done)
                    wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (receivedAction == null) {
                throw new TimeoutException("No responce from the NodeAgent. timeout");
            }
            return receivedAction;
        }

        public void run() {
            try {
                con.out.writeObject(sendAction);
                con.out.flush();
                // Resetting clears the stream's table of written objects, so an action sent again
                // is written in full instead of as a back-reference to its first state.
                con.out.reset();
                receivedAction = (Action)con.in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // done is set under the lock even after a failure, so a waiting getReply always wakes.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }

        public String getHostname() {
            return con.getHostname();
        }
    }
}
