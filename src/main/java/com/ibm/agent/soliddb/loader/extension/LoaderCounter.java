/*
 * Counts finished loader work units and lets one caller block until the number given at
 * construction have reported, then merges the grid agent results of every agent that reported.
 * Each unit calls done, and waitForAllLoaderWorks returns the combined list.
 */
package com.ibm.agent.soliddb.loader.extension;

import java.util.ArrayList;

public class LoaderCounter {
	int count = 0;
	int numOfConcurrency;
	ArrayList<LoaderAgent> agents = null;
	
	LoaderCounter(int numOfPartitionKeys) {
		numOfConcurrency = numOfPartitionKeys;
	}
	
	synchronized ArrayList<Object> waitForAllLoaderWorks() throws InterruptedException {
		if (count != numOfConcurrency) {
			wait();
		}
		// Stays null when every done call passed a null agent, for example when all work units
		// failed.
		if (agents == null) {
			return null;
		}
		ArrayList<Object> results = new ArrayList<Object>();
		for (LoaderAgent agent : agents) {
			ArrayList<Object> agentResults = agent.getGridAgentResults();
			if (agentResults != null) {
				results.addAll(agentResults);
			}
		}
		return results;
	}
	
	synchronized void done(int num, LoaderAgent loaderAgent) {
		count += num;
		if (loaderAgent != null) {
			if (agents == null) {
				agents = new ArrayList<LoaderAgent>();
			}
			agents.add(loaderAgent);
		}
		if (count == numOfConcurrency) {
			notifyAll();
		}
	}
}
