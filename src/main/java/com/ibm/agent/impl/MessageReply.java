package com.ibm.agent.impl;

import com.ibm.agent.Message;

/**
 * One-shot result holder. A thread blocks in getReplyMessage until a reply, an application
 * exception or a commit failure is recorded and released by notifyResult or notifyCommitFailed.
 */
public class MessageReply{
    Message reply=null;
    boolean waiting=false;
    boolean resultAvailable=false;
    boolean released=false;
    Throwable appException=null;
    Throwable systemException=null;
    
    public MessageReply() {
    }
    
    public synchronized boolean replied(){
        return resultAvailable;
    }

    public synchronized void setReplyMessage(Message msg){
        // The first reply wins and later ones are ignored.
        if(reply!=null)return;// The first result is effective
        reply=msg;
        resultAvailable=true;
    }
    
    public synchronized void setException(Exception e){
        if(appException!=null)return;// The first result is effective
        appException=e;
        // Does not notify waiters. They wake only through notifyResult or notifyCommitFailed.
        resultAvailable=true;
    }
    
    public Throwable getException(){
        return appException;
    }
    
    public synchronized Message getReplyMessage() throws Throwable{
        // The loop re-checks after spurious wakeups. An interrupt ends the wait and is
        // passed to the caller.
        while(!released){
            try {
                waiting=true;
                this.wait();
                waiting=false;
            } catch (InterruptedException e) {
                waiting=false;
                throw e;
            }
        }
        // Precedence: application exception, then commit failure, then the reply message.
        if(appException!=null){
            throw appException;
        }
        if(systemException!=null){
            throw systemException;
        }
        return reply;
    }
    
    synchronized void notifyResult(){
        // Waiters are woken only after some result has been recorded.
        if(!resultAvailable)return;
        released=true;
        if(waiting){
            notifyAll();
        }
    }
    
    synchronized void notifyCommitFailed(Throwable e){
        if(systemException!=null)return;// The first result is effective
        systemException=e;
        resultAvailable=true;
        released=true;
        if(waiting){
            notifyAll();
        }
    }
}
