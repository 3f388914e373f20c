/*
 * Holder for a list of HPAEntity objects passed through a VLQueue; the list starts as null.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.exa.impl.HPAEntity;

import java.util.ArrayList;

class VLQueueEntry {
	
	ArrayList<HPAEntity> entries = null;

}
