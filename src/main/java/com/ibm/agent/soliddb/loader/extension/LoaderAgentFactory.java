/*
 * Builds a LoaderAgent for a region's data, partition keys and region manager version.
 */
package com.ibm.agent.soliddb.loader.extension;

import java.util.List;

public interface LoaderAgentFactory {
   public LoaderAgent createAgent(final String regionName,  final List<LoadedData> loadDataSet,final Object[] partitionKeys, final long version);
}
