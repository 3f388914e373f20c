/*
 * Worker thread for asynchronous mode: it repeatedly takes the next queue from the shared
 * VLQManager, removes one batch and writes it through the owning listener's writeEntities, then
 * releases the queue. A write that returns an error ends the thread, with the queue released in
 * finally.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.impl.HPAEntity;

import java.util.ArrayList;

public class ValueLoggingUpdater extends Thread {

    static final String COMPONENT = ValueLoggingUpdater.class.getName();

    VLQManager qManager;

    ValueLoggingUpdater(VLQManager qm) {
        this.qManager = qm;
    }

    public void run() {
        VLQueue q = null;

        try {
            Log.info("EXA00230I", COMPONENT, "run");

            for (;;) {
                q = qManager.getNextQueue();
                VLQueueEntry qe = q.get();
                ArrayList<HPAEntity> list = qe.entries;
                // Runs on the listener's JDBC connection and helpers, not on a connection of its
                // own.
                Exception exp = q.listener.writeEntities(list);
                if (exp != null) {
                    throw new AgentException("failed to write updated entities to solidDB:" + list, exp);
                }
                qManager.releaseQueue(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("EXA00230E", COMPONENT, "run", e.getMessage());
        } finally {
            if (q != null) {
                qManager.releaseQueue(q);
            }
        }
    }

}
