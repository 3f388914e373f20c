package com.ibm.agent.manager;

import com.ibm.agent.AgentKey;
import com.ibm.agent.AgentNotFoundException;
import com.ibm.agent.Message;
import com.ibm.agent.MessageFactory;
import com.ibm.agent.MessageListener;
import com.ibm.agent.Place;
import com.ibm.agent.Resolver;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.MessageImpl;
import com.ibm.agent.impl.MessageReply;
import com.ibm.agent.impl.RecordCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * AgentManager manages all Agents in a partition.
 */

public class AgentManager {
	private static final String COMPONENT = AgentManager.class.getName();

	/**
	 * The most recently constructed AgentManager. Each constructor call replaces it, so
	 * getAgentManager returns null until one has been built.
	 */
	static AgentManager manager;
	public static AgentManager getAgentManager(){
		return manager;
	}
	


	protected AgentContainer container;

	/**
	 * Creates the container and registers this instance as the one getAgentManager returns.
	 */
	public AgentManager(QueueManager qm, RecordCache recordCache) 
	{
		container =  new AgentContainer(this, qm, recordCache);
		manager = this;
	}

	/**
	 * This setter and the other default setters below are ignored once the manager is started, so
	 * the earlier value stays in effect.
	 */
	public void setDefaultDataSourceName(String dsName) 
	{
		if(! isStarted() ){
			container.setDefaultDataSourceName(dsName);
		}
	}
	

	public void setPartitionID(int pid)
	{
		container.setPartitionID(pid);
	}

	public int getPartitionID(){
		return container.getPartitionID();
	}

	public String getDefaultDataSource(){
		return container.getDefaultDataSourceName();
	}

	public void setDefaultSchemaName(String schema)
	{
		if(! isStarted() ){
			container.setDefaultSchemaName(schema);
		}
	}

	public String getDefaultSchemaName(){
		return container.getDefaultSchemaName();
	}

	public void setDefaultStatementClass(Class<? extends Statement> cls)
	{
		if(! isStarted() ){
			container.setDefaultStatementClass(cls);
		}
	}

	public void setDefauleQueryStatementClass(Class<? extends QueryStatement> cls)
	{
		if(! isStarted() ){
			container.setDefaultQueryStatementClass(cls);
		}
	}
	
	public void setAgentMetaInfoPersistency(PersistentType pt)
	{
		if(! isStarted() ){
			container.setAgentMetaInfoPersistentType(pt);
		}
	}

	public AgentFactory getAgentFactory(String agentType)
	{
		return container.getAgentFactory(agentType);
	}
	
	public AgentTypeMetaInfo getAgentTypeMetaInfo(String agentType)
	{
		return container.getAgentTypeMetaInfo(agentType);
	}
		
	public Set<String> getAllAgentTypes()
	{
		return container.getAllAgentTypes();
	}
	
	public RecordMetaInfo getRecordMetaInfo(String type)
	{
		return container.getRecordMetaInfo(type);
	}
	
	public Collection<RecordMetaInfo> getAllRecordMetaInfo()
	{
		return container.getAllRecordMetaInfo();
	}
	
	
	public MessageFactory getMessageFactory()
	{
		return container.getMessageFactory();
	}
	
	public Place getPlace(String packageName)
	{
		return container.getPlace(packageName);
	}

	public void installPackage(AgentPackage p)
	{
		String agentType = p.getAgentType();
		container.addAgentTypeMetaInfo(agentType, p.getAgentTypeMetaInfo());
		container.addAgentFactory(agentType, p.getAgentFactory());
	}

	public void installPackage(RecordPackage p)
	{
		container.addRecordMetaInfo(p.getRecordMetaInfo());
	}
	
	/**
	 * Registers everything a handler package contributes, keyed by the package name. Selector and
	 * send-message registration throw IllegalStateException once the manager is started, so
	 * install handler packages before start().
	 */
	public void installPackage(AgentHandlerPackage p)
	{
		Map<String, Resolver> resolvers = p.getResolvers();
		for(String messageType: resolvers.keySet()){
			Resolver r = resolvers.get(messageType);
			container.addResolver(p.getName(), messageType, r);
		}
		
		if( p.getDefaultResolver() != null){
			container.addDefaultResolver(p.getName(), p.getDefaultResolver());		
		}
	
		Map<String, AgentHandlerSelector> selectors = p.getAgentHandlerSelectors();
		for(String agentType:  selectors.keySet()) {
			AgentHandlerSelector s = selectors.get(agentType);
			AgentTypeMetaInfo metaInfo = container.getAgentTypeMetaInfo(agentType);
			// Selectors for agent types that are not installed are skipped, so install the
			// AgentPackage before the handler package that refers to it.
			if(metaInfo != null){
				metaInfo.addAgentHanderSelector(p.getName(), agentType, s);
			}
		}

		Properties prop = p.getProperties();
		container.setProperties(p.getName(), prop);
			
		Map<String, Map<String, Map<String, Set<String>>>> sendMessages = p.getSendMessages();
		for(String agentType: sendMessages.keySet()){
			Map<String, Map<String, Set<String>>> hm = sendMessages.get(agentType); 
			// Send-message rules, delegatable entries and delegates all require the agent type to
			// be installed already.
			AgentTypeMetaInfo metaInfo = container.getAgentTypeMetaInfo(agentType);
			metaInfo.addSendMessages(p.getName(), hm);
		}

		String packageName = p.getName();

			
		Map<String, QueryProvider> queryProviders = p.getQueryProviders();
		for(String name: queryProviders.keySet()){
			QueryProvider qp = queryProviders.get(name);
			container.addQueryProvider(packageName, name, qp);
		}

		Set<MessageMetaInfo> metaInfos = p.getMessageMetaInfo();
		for(MessageMetaInfo m: metaInfos){
			// define() freezes the column list, which makes the getters usable; after this, add()
			// throws.
			m.define();
			container.addMessageMetaInfo(m);
		}
	
		Map<String, Set<String>> agentDelegatable = p.getAgentDelegatable();
		for(String agentType: agentDelegatable.keySet()){
			Set<String> dhs = agentDelegatable.get(agentType);
			for(String pName: dhs){
				AgentTypeMetaInfo agentTypeMetaInfo = container.getAgentTypeMetaInfo(agentType);
				agentTypeMetaInfo.setDelegatable(pName);
			}
		}

		Map<String, Map<String, List<String[]>>> delegate = p.getDelegate();
		for(String agentType: delegate.keySet()){
			Map<String, List<String[]>> hm = delegate.get(agentType); 
			for(String childType: hm.keySet()){
				List<String[]> list = hm.get(childType);
				for(String[] s: list) {
					AgentTypeMetaInfo agentTypeMetaInfo = container.getAgentTypeMetaInfo(agentType);
					// Each entry is {packageName, messageType}. addDelegate also marks the package
					// as delegatable.
					agentTypeMetaInfo.addDelegate(childType, s[0], s[1]);
				}
			}
		}
	}
	
	
	public Resolver getResolver(String packageName, String msgType)
	{
		return container.getResolver(packageName, msgType);
	}
		
	public void setTransactionListener(TransactionListener txListener)
	{
		container.setTransactionListener(txListener);
	}
	
	public TransactionListener getTransactionListener()
	{
		return container.getTransactionListner();
	}
	/**
	 * Starts AgentManager.
	 * @throws Exception
	 */
	public void start() throws Exception
	{
		// The built-in "create" message type is registered under package "system" before the
		// container starts.
		MessageMetaInfo mi = new MessageMetaInfo("create");
		mi.setPackageName("system");
		mi.define();
		container.addMessageMetaInfo(mi);

		container.start();
	}

	public boolean isStarted(){
		return container.isStarted();
	}

	public void invokeAgent(AgentKey key, Message msg, MessageListener listener)
	{
		container.invokeAgent(key, msg, listener);
	}

	/**
	 * Looks up the root key in its own transaction. The commit in finally runs even when the
	 * lookup throws.
	 */
	public AgentKey getRootAgentKey(AgentKey key) throws TransactionFailedException, TransactionException, AgentNotFoundException
	{
		Transaction tx = null;
		try {
			tx = container.beginTransaction();
			return container.getAgentRootKey(key, tx);
			
		} finally {
			container.commitTransaction(tx);
		}
	}

	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * @param destination the destination of the message.
	 * @param msg the message to be resolved.
	 */
	public void post(AgentKey destination, Message msg)
	{
		container.postWithNewTransaction(null, destination, msg, null);
	}
	
	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * @param destination the destination of the message. 
	 * @param msg the message to be resolved.
	 * @param agentType agent type of the destination agent passed in the destination AgentKey.
	 * @param creationParams the parameters to create a destination agent.
	 */
	public void post(AgentKey destination, Message msg, String agentType, Object[] creationParams)
	{
		((MessageImpl)msg).setDestinationAgentCreationType(agentType);
		((MessageImpl)msg).setDestinationAgentCreationParams(creationParams);

		// The creation type and parameters are stored on msg above. msg must be a MessageImpl or
		// the casts throw ClassCastException.
		container.postWithNewTransaction(null, destination, msg, null);
	}

	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * @param destination the destination of the message. 
	 * @param msg the message to be resolved.
	 * @param agentType agent type of the destination agent passed in the destination AgentKey.
	 */
	public void post(AgentKey destination, Message msg, String agentType)
	{
		((MessageImpl)msg).setDestinationAgentCreationType(agentType);
		container.postWithNewTransaction(null, destination, msg, null);
	}
	
	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * The listener is a MessagerListner.
	 * @param destination the destination of the message.
	 * @param msg the message to be resolved.
	 * @param listener a call back listener.
	 */
	public void post(AgentKey destination, Message msg, MessageListener listener)
	{
		container.postWithNewTransaction(null, destination, msg, listener);
	}
		
	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * The listener is a MessagerListner.
	 * @param destination the destination of the message.
	 * @param msg the message to be resolved.
	 * @param agentType agent type of the destination agent passed in the destination AgentKey.
	 * @param creationParams the parameters to create a destination agent.
	 * @param listener a call back listener.
	 */
	public void post(AgentKey destination, Message msg, String agentType, Object[] creationParams, MessageListener listener)
	{
		((MessageImpl)msg).setDestinationAgentCreationType(agentType);
		((MessageImpl)msg).setDestinationAgentCreationParams(creationParams);
	
		container.postWithNewTransaction(null, destination, msg, listener);
	}

	/**
	 * Post the message msg to the agent whose agent key is destination.
	 * This method creates a new transaction.  
	 * Therefore, this method may be called in or outside of a transaction.
	 * The listener is a MessagerListner.
	 * @param destination the destination of the message.
	 * @param msg the message to be resolved.
	 * @param agentType agent type of the destination agent passed in the destination AgentKey.
	 * @param listener a call back listener.
	 */
	public void post(AgentKey destination, Message msg, String agentType, MessageListener listener)
	{
		((MessageImpl)msg).setDestinationAgentCreationType(agentType);

		container.postWithNewTransaction(null, destination, msg, listener);
	}
	

	/**
	 * Post the message msg to the agents resolved for the msg.
	 * @param msg the message to be resolved.
	 */
	public void post(Message msg) throws TransactionException, TransactionFailedException
	{
		post(msg, null);
	}
	
	/**
	 * Post the message msg to the agents resolved for the msg.
	 * @param msg the message to be resolved.
	 * @param listener a call back listener.
	 */
	public void post(Message msg, MessageListener listener) throws TransactionException, TransactionFailedException
	{
		// Receivers are resolved in this transaction. Each post below then runs in a transaction
		// of its own.
		Transaction tx = container.beginTransaction();
		try {

		Collection<AgentKey> col = container.resolve(msg, tx);

		// A null or empty resolution posts nothing.
		if (col == null || col.isEmpty()) {
			return;
		}
		
		for(AgentKey k: col){
			// Every receiver is given the same Message instance and the same listener.
			post(k, msg, listener);
		}
		} finally {
			container.commitTransaction(tx);
		}
	}

	public Message send(AgentKey destination, Message msg)  throws Exception
	{
		return send(destination, msg, (MessageListener)null);
	}

	public Message send(AgentKey destination, Message msg, MessageListener listener)  throws Exception
	{
		try {
			// The reply holder is attached before posting so that the receiver's reply can be
			// collected through it.
			MessageReply reply = new MessageReply();
			((MessageImpl)msg).setMessageReply(reply);
	
			post(destination, msg, listener);
			
			return reply.getReplyMessage(); 
		}
		catch(Exception e){
			// Exceptions propagate unchanged. Only non-Exception throwables, such as Errors, are
			// wrapped in TransactionFailedException.
			throw e;
		}
		catch(Throwable t){
			throw new TransactionFailedException(t);
		}
	}

	public Message send(AgentKey destination, Message msg, String agentType, Object[] creationParams, MessageListener listener)  throws Exception
	{
		try {
			MessageReply reply = new MessageReply();
			((MessageImpl)msg).setMessageReply(reply);
	
			post(destination, msg, agentType, creationParams, listener);
			
			return reply.getReplyMessage(); 
		}
		catch(Exception e){
			throw e;
		}
		catch(Throwable t){
			throw new TransactionFailedException(t);
		}
	}
	
	public Message send(AgentKey destination, Message msg, String agentType, MessageListener listener)  throws Exception
	{
		try {
			MessageReply reply = new MessageReply();
			((MessageImpl)msg).setMessageReply(reply);
	
			post(destination, msg, agentType,  listener);
			
			return reply.getReplyMessage(); 
		}
		catch(Exception e){
			throw e;
		}
		catch(Throwable t){
			throw new TransactionFailedException(t);
		}
	}
	
	public Message send(AgentKey destination, Message msg, String agentType, Object[] creationParams) throws Exception
	{
		try {
			MessageReply reply = new MessageReply();
			((MessageImpl)msg).setMessageReply(reply);
	
			post(destination, msg, agentType,  creationParams, 	null);
			
			return reply.getReplyMessage(); 
		}
		catch(Exception e){
			throw e;
		}
		catch(Throwable t){
			throw new TransactionFailedException(t);
		}
	}

	public Message send(AgentKey destination, Message msg, String agentType) throws Exception
	{
		try {
			MessageReply reply = new MessageReply();
			((MessageImpl)msg).setMessageReply(reply);
	
			post(destination, msg, agentType,  (MessageListener)null);
			
			return reply.getReplyMessage(); 
		}
		catch(Exception e){
			throw e;
		}
		catch(Throwable t){
			throw new TransactionFailedException(t);
		}
	}


	
	/**
	 * Only known, non-service agent types can be created here. Unknown or service types throw
	 * IllegalArgumentException before any transaction begins.
	 */
	public void createAgent(AgentKey key, String agentType, Object[] args)  throws TransactionException, TransactionFailedException
	{
		AgentTypeMetaInfo atmi = getAgentTypeMetaInfo(agentType);
		if(atmi == null){
			throw new IllegalArgumentException("Unknown agent type: " + agentType);	
		}

		if(atmi.isService()){
			throw new IllegalArgumentException("Service agent: " + agentType);			
		}
		
		Transaction tx = container.beginTransaction();
		try {
			container.createIndependentAgent(key, agentType, args, tx);
		} catch (RuntimeException | TransactionException e) {
			container.rollbackTransaction(tx);
			throw e;
		}
		container.commitTransaction(tx);
	}
	
	
	public boolean exists(AgentKey key) throws TransactionException, TransactionFailedException	
	{
		boolean b = false;
		Transaction tx = container.beginTransaction();
		try {
			b = container.exists(key, tx);
		} finally {
			container.commitTransaction(tx);
		}
		return b;
	}

	public void startServices(HashMap<String, Properties> list) throws TransactionException
	{
		for(String type: list.keySet()){
			Properties attr = list.get(type);

			AgentTypeMetaInfo atmi = container.getAgentTypeMetaInfo(type);
			if(atmi == null){
				Log.warning("CET00015W", COMPONENT, "startService", new Object[]{type});
				continue;
			}

			// The key value is read from the property named by the record's agent-key column. If
			// it is missing, a warning is logged and this type is skipped.
			RecordMetaInfo mi = atmi.getAgentRecordMetaInfo();
			String keyName = mi.getAgentKey();
			String key = attr.getProperty(keyName); 
			if(key == null){
				Log.warning("CET00016W", COMPONENT, "startService", new Object[]{type});
				continue;
			}
			AgentKey k = new AgentKey(key);

			// There is one argument per record column: the property value if it is set, otherwise
			// the initial value at the same index. With columns [id, count] and only id set, args
			// is [idValue, initValues[1]]. Property values are Strings.
			Object[] args = new Object[mi.getColumnSize()];
			Object[] initArgs = atmi.getInitailArgs();
			for(int i = 0; i < mi.getColumnSize(); i++){
				String n = mi.getColumnName(i);
				Object v = attr.getProperty(n);
				if(v == null){
					v = initArgs[i];
				}
				args[i] = v;
			}

			startService(k, type, args);
		}
	}
	
	public void startService(AgentKey key, String agentType, Object[] args) throws TransactionException
	{
		container.startService(key, agentType, args);
		Log.info(container.getPartitionID(), "CET00066I", COMPONENT, "startService", new Object[]{agentType, key});
	}
	
	public void dump()
	{
		container.dump();
	}

	public boolean isOpened()
	{
		// This method always reports false.
		return false;
	}
}
