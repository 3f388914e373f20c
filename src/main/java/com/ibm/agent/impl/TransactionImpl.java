/*
 * Holds the state of one agent transaction and decides what happens to the work collected during
 * it: updated records, messages to post, replies, services to start and whole-type cache
 * invalidations. Commit runs in two phases. First, each updated record commits, invalidations are
 * applied and the listener's commit runs, and a failure there rolls back. Then
 * TransactionManager.commit runs, after which records are told they were committed, invalidations
 * are confirmed, posted messages and services go out through the container, and replies are
 * notified. Rollback notifies pending replies, drops posted messages and rolls back the queue and
 * the manager. Both paths clear most collected state and set completed, so later commit or
 * rollback calls return without repeating the work.
 */
package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.TransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TransactionImpl implements Transaction {

	private static final String COMPONENT = TransactionImpl.class.getName();
	
	TransactionManager txManager;
	TxQueue queue;

	/**
	 * rollback is set only on the rollback path; completed is set by both commit and rollback and
	 * turns later calls into no-ops.
	 */
	boolean rollback = false;
	boolean completed = false;

	/**
	 * Lazily created lists, null until first used; commit and rollback reset them to null.
	 */
	ArrayList<QueueEntry> postedMessages = null;
	ArrayList<MessageReply> repliedMessages = null;
	JDBCConnectionManager connectionManager = null;
	
	Object txContext = null;
	/**
	 * Each entry is {AgentKey, agent type, args}, as stored by startService and unpacked in
	 * commit.
	 */
	ArrayList<Object[]> startService = null;
	/**
	 * Caches the container's partition check; checkPartition forces it true.
	 */
	boolean partitionChecked = false;
	
	/**
	 * Record types whose cached records are all invalidated at commit.
	 */
	HashSet<RecordMetaInfo> invalidateAllRecordMetaInfos = null;
	/**
	 * Per record type and key, overrides of the type's default PersistentType.
	 */
	HashMap<RecordMetaInfo, HashMap<Object, PersistentType>> recordPersistency = null;
	
	HashMap<CachedRecord, TxRecord> txRecords = new HashMap<CachedRecord, TxRecord>();
	HashSet<AgentKey> agentKeys = new HashSet<AgentKey>();
	/**
	 * Records changed in this transaction, in the order updateRecord was called; commit walks them
	 * in that order, and a record added twice is committed twice.
	 */
	ArrayList<TxRecord> updatedRecords = null;
	/**
	 * Records this transaction touched, by type then key; created eagerly and not cleared by
	 * commit or rollback.
	 */
	HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>> accessedRecords = new HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>>();

	TransientRecordSet transientRecordSet = null;
	
	/**
	 * Records read through a record set, each held until it is fetched once.
	 */
	HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>> recordLoadedByRecordSet = null;

	public TransactionImpl(TransactionManager txMan) {
		txManager = txMan;
		queue = new TxQueue();
		transientRecordSet = new TransientRecordSet(this);
		
		// The listener's begin runs inside the constructor, so it sees the transaction before any
		// record work.
		TransactionListener txl = getTransactionListener();
		if (txl != null) {
			txl.begin(this);
		}
	}

	public Object getUserDefinedContext() {
		return txContext;
	}

	public void setUserDefinedContext(Object context) {
		txContext = context;
	}

	public int getPartitionID() {
		return txManager.getPartitionID();
	}

	public void checkPartition() {
		partitionChecked = true;
	}

	public boolean isPartitionActive() {
		// Only a true result is cached; after a false one the container is asked again on the next
		// call.
		if (partitionChecked) {
			return partitionChecked;
		}
		partitionChecked = txManager.getAgentContainer().isPartitionActive(this);
		return partitionChecked;
	}

	public AgentContainer getAgentContainer() {
		return txManager.getAgentContainer();
	}

	public void setJDBCConnectionManager(JDBCConnectionManager cm) throws IllegalStateException {
		// Can be set only once per transaction; commit and rollback reset it to null.
		if (connectionManager != null) {
			throw new IllegalStateException("JDBCConnectionManager is already set: " + connectionManager);
		}
		connectionManager = cm;
	}

	public JDBCConnectionManager getJDBCConnectionManager() {
		return connectionManager;
	}
	
	public TxQueue getQueue() {
		return queue;
	}
	
	public void addRecordLoadedByRecordSet(RecordMetaInfo mi, CachedRecord rec) {
		if (recordLoadedByRecordSet == null) {
			recordLoadedByRecordSet = new HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>>();
		}
		HashMap<Object, CachedRecord> map = recordLoadedByRecordSet.get(mi);
		if (map == null) {
			map = new HashMap<Object, CachedRecord>();
			recordLoadedByRecordSet.put(mi, map);
		}
		// A later record with the same type and key replaces the earlier one.
		map.put(rec.getKey(), rec);
	}
	
	public CachedRecord getRecordLoadedByRecordSet(RecordMetaInfo mi, Object key) {
		if (recordLoadedByRecordSet == null) {
			return null;
		}
		HashMap<Object, CachedRecord> map = recordLoadedByRecordSet.get(mi);
		if (map == null) {
			return null;
		}
		// Uses remove rather than get, so each loaded record is handed out at most once and a
		// second lookup with the same key returns null.
		return map.remove(key);
	}
	
	/**
	 * Only marks the type; the cache invalidation happens in commit, and rollback discards the
	 * mark.
	 */
	public void invalidateAllRecords(RecordMetaInfo mi) {
		if (invalidateAllRecordMetaInfos == null) {
			invalidateAllRecordMetaInfos = new HashSet<RecordMetaInfo>();
		}
		invalidateAllRecordMetaInfos.add(mi);
	}
	
	
	/**
	 * Deferred: the service is started only after the transaction manager commits, and is dropped
	 * on rollback.
	 */
	public void startService(AgentKey key, String agentType, Object[] args) {
		Object[] o = new Object[3];
		o[0] = key;
		o[1] = agentType;
		o[2] = args;
		if (startService == null) {
			startService = new ArrayList<Object[]>(10);
		}
		startService.add(o);
	}
	
	
	public void rollback() throws TransactionFailedException {
		// Pending replies are notified as normal results before the completed check, so they are
		// released even when the transaction has already finished; rollback0 then runs at most
		// once.
		if (repliedMessages != null) {
			for (MessageReply r : repliedMessages) {
				r.notifyResult();
			}
			repliedMessages = null;
		}
		if (completed) {
			return;
		}
		rollback0();
	}

	public void rollbackWithException() throws TransactionFailedException {
		// Same as rollback, except that each pending reply is told the commit failed instead of
		// receiving a result.
		if (repliedMessages != null) {
			for (MessageReply r : repliedMessages) {
				r.notifyCommitFailed(new TransactionFailedException("Transaction is rolled back"));
			}
			repliedMessages = null;
		}
		if (completed) {
			return;
		}
		rollback0();
	}

	private void rollback0() throws TransactionFailedException {
		// The finally block clears state even if the queue, listener or manager throws, so the
		// transaction ends completed and marked rolled back whatever happens.
		try {
			rollback = true;
			completed = true;
			// Posted messages are discarded first, so none of them is ever sent.
			postedMessages = null;
			queue.rollback();
			TransactionListener txl = getTransactionListener();
			// releaseRecords runs only when a listener is present, just before the listener's
			// rollback callback.
			if (txl != null) {
				releaseRecords();
				txl.rollback(this);
			}
			txManager.rollback(this);
		} finally {
			rollback = true;
			completed = true;
			repliedMessages = null;
			postedMessages = null;
			updatedRecords = null;
			transientRecordSet = null;
			recordLoadedByRecordSet = null;
			connectionManager = null;
			txContext = null;
			startService = null;
			recordPersistency = null;
			invalidateAllRecordMetaInfos = null;
			txRecords.clear();
			agentKeys.clear();
		}
	}

	public void commit() throws TransactionFailedException {
		if (completed) {
			return;
		}
		try {
			if (!partitionChecked) {
			}

			try {
				// First phase: a failure anywhere here rolls the transaction back and notifies
				// replies of the failure.
				if (updatedRecords != null) {
					for (TxRecord r : updatedRecords) {
						Log.debug("CET00072D", COMPONENT, "commit", r);
						r.commit();
					}
				}
				if (invalidateAllRecordMetaInfos != null) {
					AgentCache cache = getAgentContainer().getAgentCache();
					for (RecordMetaInfo mi : invalidateAllRecordMetaInfos) {
						cache.invalidateAllRecords(mi, this);
					}
				}
				TransactionListener txl = getTransactionListener();
				if (txl != null) {
					txl.commit(this);
				}
			} catch (Exception ee) {
				Log.warning("CET00013W", COMPONENT, "commit");
				// The rollback marks the transaction completed and consumes the replies before the
				// exception is rethrown.
				rollbackWithException();
				ee.printStackTrace();
				throw new TransactionException(ee.getMessage());
			}

			// Only after the manager's commit returns are records marked committed, invalidations
			// confirmed, and messages, services and replies released.
			txManager.commit(this);
			
			if (updatedRecords != null) {
				for (TxRecord r : updatedRecords) {
					r.committed();
				}
			}
			if (invalidateAllRecordMetaInfos != null) {
				AgentCache cache = getAgentContainer().getAgentCache();
				for (RecordMetaInfo mi : invalidateAllRecordMetaInfos) {
					cache.allRecordsInvalidated(mi);
				}
			}

			if (postedMessages != null) {
				AgentContainer container = txManager.getAgentContainer();
				for (int i = 0; i < postedMessages.size(); i++) {
					QueueEntry qe = postedMessages.get(i);
					// A null entry ends the loop, so entries after it are not posted.
					if (qe == null) {
						break;
					}
					// Each message is posted by the container in its own new transaction, after
					// this one has committed.
					container.postWithNewTransaction(qe.getSender(), qe.getReceiver(), qe.getMessage(), qe.getListener());
				}
			}
			if (startService != null) {
				AgentContainer container = txManager.getAgentContainer();
				for (Object[] o : startService) {
					AgentKey key = (AgentKey)o[0];
					String agentType = (String)o[1];
					Object[] args = (Object[])o[2];
					container.startService(key, agentType, args);
				}
			}
			
			if (repliedMessages != null) {
				for (MessageReply r : repliedMessages) {
					r.notifyResult();
				}
				repliedMessages = null;
			}

		} catch (TransactionFailedException e) {
			e.printStackTrace();

			try {
				txManager.rollback(this);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			if (repliedMessages != null) {
				for (MessageReply r : repliedMessages) {
					r.notifyCommitFailed(e);
				}
				repliedMessages = null;
			}
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();

			if (repliedMessages != null) {
				for (MessageReply r : repliedMessages) {
					r.notifyCommitFailed(e);
				}
				repliedMessages = null;
			}
			throw new TransactionFailedException(e);
		} finally {
			if (updatedRecords != null) {
				for (TxRecord r : updatedRecords) {
					r.clear();
				}
			}

			repliedMessages = null;
			postedMessages = null;
			updatedRecords = null;
			connectionManager = null;
			recordLoadedByRecordSet = null;
			txContext = null;
			startService = null;
			txRecords.clear();
			agentKeys.clear();
			completed = true;
			transientRecordSet = null;
			recordPersistency = null;
			invalidateAllRecordMetaInfos = null;
		}
	}

	/**
	 * Lets replies be notified before commit; since the list is then null, commit does not notify
	 * them again.
	 */
	public void flushRepliedMessages() {
		if (repliedMessages != null) {
			for (MessageReply r : repliedMessages) {
				r.notifyResult();
			}
			repliedMessages = null;
		}
	}

	public boolean isRollback() {
		return rollback;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void checkStatus() {
		if (completed)
			throw new IllegalStateException("Transaction has already been completed");
	}

	public void setRecordPersistency(RecordMetaInfo metaInfo, Object key, PersistentType pt) {
		if (recordPersistency == null) {
			recordPersistency = new HashMap<RecordMetaInfo, HashMap<Object, PersistentType>>();
		}
		HashMap<Object, PersistentType> h = recordPersistency.get(metaInfo);
		if (h == null) {
			h = new HashMap<Object, PersistentType>();
			recordPersistency.put(metaInfo, h);
		}
		h.put(key, pt);
	}

	/**
	 * Falls back to the type's default PersistentType when no override was set for this type and
	 * key.
	 */
	public PersistentType getRecordPersistency(RecordMetaInfo metaInfo, Object key) {
		if (recordPersistency == null) {
			return metaInfo.getPersistentType();
		}
		HashMap<Object, PersistentType> h = recordPersistency.get(metaInfo);
		if (h == null) {
			return metaInfo.getPersistentType();
		}
		PersistentType pt = h.get(key);
		if (pt == null) {
			return metaInfo.getPersistentType();
		}
		return pt;
	}

	/**
	 * Held until commit and never sent if the transaction rolls back.
	 */
	public void putMessage(QueueEntry qe) {
		if (postedMessages == null) {
			postedMessages = new ArrayList<QueueEntry>(20);
		}
		postedMessages.add(qe);
	}

	public void putMessageReply(MessageReply reply) {
		if (repliedMessages == null) {
			repliedMessages = new ArrayList<MessageReply>(3);
		}
		repliedMessages.add(reply);
	}

	/**
	 * In debug mode the record's key, type and persistence are logged.
	 */
	public void updateRecord(TxRecord rec) {
		if (updatedRecords == null) {
			updatedRecords = new ArrayList<TxRecord>(20);
		}
		updatedRecords.add(rec);
		if (Log.debugEnabled()) {
			Log.debug("CET00073D", COMPONENT, "updateRecord", rec.getKey(), rec.getMetaInfo().getRecordType(), rec.getPersistentType());
		}
	}

	public void addAgentKeys(AgentKey k) {
		agentKeys.add(k);
	}

	public Iterator<AgentKey> getAgentKeys() {
		return agentKeys.iterator();
	}

	public void addTxRecord(TxRecord txRecord) {
		// Only a record that has a CachedRecord is indexed and marked accessed; one without it is
		// just logged.
		CachedRecord rec = txRecord.record;
		if (rec != null) {
			txRecords.put(rec, txRecord);
		}
		
		if (Log.debugEnabled()) {
			Log.debug("CET00074D", COMPONENT, "addTxRecord", txRecord.getKey(), txRecord.getMetaInfo().getRecordType(), txRecord.getPersistentType());
		}
		
		if (rec != null) {
			addAccessedRecord(rec);
		}
	}
	
	public TransientRecordSet getTransientRecords() {
		return transientRecordSet;
	}
	
	public void setTransientRecords(TransientRecordSet trset) {
		// Adds the given set's records to this transaction's accessed records; this transaction's
		// own transient set is not replaced.
		trset.setTransientRecordsToTx(this);
	}
	
	public void addTransientRecord(CachedRecord rec) {
		// Valid only before the transaction ends, since commit and rollback set the transient set
		// to null.
		transientRecordSet.addRecord(rec);
	}

	public TxRecord getTxRecord(CachedRecord rec) {
		return txRecords.get(rec);
	}


	public CachedRecord getAccessedRecord(RecordMetaInfo mi, Object key) {
		HashMap<Object, CachedRecord> map = accessedRecords.get(mi);
		if (map == null) {
			return null;
		}
		return map.get(key);
	}
	
	private TransactionListener getTransactionListener() {
		return txManager.getTransactionListener();
	}
	
	/**
	 * A record with the same type and key replaces the earlier entry.
	 */
	void addAccessedRecord(CachedRecord rec) {
		HashMap<Object, CachedRecord> map = accessedRecords.get(rec.getMetaInfo());
		if (map == null) {
			map = new HashMap<Object, CachedRecord>();
			accessedRecords.put(rec.getMetaInfo(), map);
		}
		map.put(rec.getKey(), rec);
	}
	
	private void releaseRecords() {
	}
}
