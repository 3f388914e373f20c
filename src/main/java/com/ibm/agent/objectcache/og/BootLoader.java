/*
 * Loader plugin that boots the agent server for a partition when ObjectGrid preloads its map, and
 * afterwards serves that boot object as the value for lookups. preloadMap looks up the grid's
 * AgentServerBoot, initializes it with the map's partition id, logs, then starts its services. On
 * any failure it clears the boot through clearAgentServerBoot and rethrows as a LoaderException
 * carrying only the message. get returns the boot stored by preloadMap, and batchUpdate writes
 * nothing.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.config.Log;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;
import com.ibm.websphere.objectgrid.plugins.Loader;
import com.ibm.websphere.objectgrid.plugins.LoaderException;
import com.ibm.websphere.objectgrid.plugins.LogSequence;
import com.ibm.websphere.objectgrid.plugins.OptimisticCollisionException;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class BootLoader implements Loader {

    private static final String COMPONENT = BootLoader.class.getName();
    /**
     * Set only by preloadMap and null until then, so getPartitionID reports -1 and get returns a
     * list holding null.
     */
    private AgentServerBoot boot = null;

    public BootLoader() {

    }

    public int getPartitionID() {
        if (boot == null) return -1;
        return boot.getPartitionID();
    }

    @Override
    public void preloadMap(Session session, BackingMap backingMap) throws LoaderException {
        try {
            // If this lookup throws, boot keeps its earlier value (null on the first call), and
            // that value is what the catch blocks pass to clearAgentServerBoot.
            boot = AgentServerBoot.getAgentServerBoot(session.getObjectGrid());
            boot.initialize(backingMap.getPartitionId());
            Log.info(getPartitionID(), "CET00095I", COMPONENT, "preloadMap", backingMap.getPartitionId());
            boot.startServices();
        }
        catch(SQLException e) {
            e.printStackTrace();
            Log.error(getPartitionID(), "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            AgentServerBoot.clearAgentServerBoot(boot, false, e);
            throw new LoaderException(e.getMessage());   
        }
        catch(NamingException e) {
            e.printStackTrace();
            Log.error(getPartitionID(), "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            AgentServerBoot.clearAgentServerBoot(boot, false, e);
            throw new LoaderException(e.getMessage());   
        }
        catch(TransactionCallbackException e) {
            e.printStackTrace();
            Log.error(getPartitionID(), "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            AgentServerBoot.clearAgentServerBoot(boot, false, e);
            throw new LoaderException(e.getMessage());   
        }
        catch(Throwable e) {
            e.printStackTrace();
            Log.error(getPartitionID(), "CET00019E", COMPONENT, "preloadMap", e.getMessage());
            AgentServerBoot.clearAgentServerBoot(boot, false, e);
            throw new LoaderException(e.getMessage());   
        }
    }

    @Override
    public List<Object> get(TxID txid, List keyList, boolean forUpdate) throws LoaderException {
        if (Log.debugEnabled()) Log.debug(getPartitionID(), "CET00102D", COMPONENT, "get", keyList, boot, this);
        // The result always has exactly one element, the boot, whatever keyList holds: for keys
        // [a, b] it is [boot].
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(boot);
        return list;
    }

    @Override
    public void batchUpdate(TxID txid, LogSequence sequence) throws LoaderException, OptimisticCollisionException {
        if (Log.debugEnabled()) Log.debug(getPartitionID(), "CET00103D", COMPONENT, "batchUpdate");
    }

    public AgentServerBoot getAgentServerBoot() {
        return boot;
    }
}
