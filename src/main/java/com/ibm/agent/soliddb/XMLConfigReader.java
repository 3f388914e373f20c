package com.ibm.agent.soliddb;

import com.ibm.agent.exa.config.XMLAgentConfigReader;

/**
 * Finds the cluster config file the way XMLAgentConfigReader does: as a file, a URL or a class
 * path resource.
 */
public abstract class XMLConfigReader extends XMLAgentConfigReader {
}
