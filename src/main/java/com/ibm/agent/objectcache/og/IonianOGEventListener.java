/*
 * Grid event listener that only writes an info log line on construction, initialize, transaction
 * begin, transaction end and destroy, ignoring the session, names, commit flags and changes passed
 * in.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.config.Log;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.plugins.ObjectGridEventListener;

import java.util.Collection;

public class IonianOGEventListener implements ObjectGridEventListener {

     private static final String COMPONENT = IonianOGEventListener.class.getName();

    public IonianOGEventListener() {
        Log.info("CET00097I", COMPONENT, "constructor");
    }

    @Override
    public void destroy() {
        Log.info("CET00098I", COMPONENT, "destroy");
    }

    @Override
    public void initialize(Session session) {
        Log.info("CET00099I", COMPONENT, "initialize");
    }

    @Override
    public void transactionBegin(String transactionName, boolean globalTransaction) {
        // Logs at info level for every transaction, so each begin and end adds a log line.
        Log.info("CET00100I", COMPONENT, "transactionBegin");
    }

    @Override
    public void transactionEnd(String transactionName, boolean isCommit, boolean isGlobal, Collection changes) {
        Log.info("CET00101I", COMPONENT, "transactoinEnd");
    }
}
