/*
 * Record metadata subclass exposing the inherited setInvalidationTime0 as public
 * setInvalidationTime.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.RecordMetaInfo;

public class RecordMetaInfoImpl  extends RecordMetaInfo{
  public RecordMetaInfoImpl(
      String recordType) {
    super(
        recordType);
  }
  public void setInvalidationTime(){
    setInvalidationTime0();
  }
}
