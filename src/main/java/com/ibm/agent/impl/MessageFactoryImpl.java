/*
 * Creates messages from registered meta information, held in a two-level map from package name to
 * message type. addMessageMetaInfo fills the map. getMessage resolves a package and type and wraps
 * the match in a new MessageImpl bound to the container's agent manager. getChainedMessage builds
 * a follow-up message that takes over the original's reply holder.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Message;
import com.ibm.agent.MessageFactory;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.MessageMetaInfo;

import java.util.HashMap;

/**
 * A factory class to create Message objects from registered message meta information.
 */
public class MessageFactoryImpl implements MessageFactory {
    private final static String COMPONENT=MessageFactoryImpl.class.getName(); //$NON-NLS-1$
    AgentManager manager;
    HashMap<String,HashMap<String,MessageMetaInfo>> metaInfos=new HashMap<String,HashMap<String,MessageMetaInfo>>();
    boolean validate=true;

    MessageFactoryImpl(AgentContainer container){
        this.manager=container.getAgentManager();
    }
    
    /** {@inheritDoc} */
    public Message getMessage(String packageName,String type) {
        // An unregistered package or type logs a warning and throws IllegalArgumentException
        // rather than returning null.
        MessageMetaInfo info=getMetaInfo(packageName,type);
        if(info==null){
            Log.warning("CET00012W",COMPONENT,"getMessage",new Object[]{packageName,type});
            throw new IllegalArgumentException("message type is not found:"+packageName+"/"+type);
        }
        MessageImpl msg=new MessageImpl(manager,packageName,type,info);
        return msg;
    }

    /** {@inheritDoc} */
    public Message getChainedMessage(Message msg,String type) {
        String packageName=msg.getPackageName();
        MessageImpl om=(MessageImpl)msg;
        // The new message is created before anything else changes, so an unknown type throws and
        // leaves the original untouched. The original is then flagged notReply and its
        // MessageReply moves to the new message, leaving the original with none.
        MessageImpl cm=(MessageImpl)getMessage(packageName,type);
        msg.notReply();
        MessageReply reply = om.getMessageReply();
        cm.setMessageReply(reply);
        om.setMessageReply(null);
        return cm;
    }
    
    public MessageMetaInfo getMetaInfo(String packageName,String type){
        HashMap<String,MessageMetaInfo> h=metaInfos.get(packageName);
        if(h==null){
            return null;
        }
        return h.get(type);
    }
    
    synchronized void addMessageMetaInfo(MessageMetaInfo metainfo){
        HashMap<String,MessageMetaInfo> h=metaInfos.get(metainfo.getPackageName());
        if(h==null){
            h=new HashMap<String,MessageMetaInfo>();
            metaInfos.put(metainfo.getPackageName(),h);
        }
        h.put(metainfo.getMessageType(),metainfo);// TODO Check duplications
    }
}
