package com.ibm.agent.soliddb.jdbc.config;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * CETAPluginInfo contains Plugin information.
 * CETAPlugin info holds region-pattern and class-name.
 */ 
public class CETAPluginInfo {
  /**
   * region-pattern field. 
   */
  private final Pattern regionPattern;
  /**
   * class-name. This class-name specifies CETAPlugin class.
   */
  private final String className;
  
  private final Properties params;
  
  /**
   * constructor.
   * @param regionPattern region-pattern. 
   * @param className class-name
   */
  public CETAPluginInfo(Pattern regionPattern, String className, Properties params) {
    this.regionPattern = regionPattern;
    this.className = className;
    this.params = params;
  }

  /**
   * returns this region-pattern.
   * @return region-pattern. 
   */
  public Pattern getRegionPattern() {
      return regionPattern;
  }

  /**
   * returns this class-name.
   * @return class-name
   */
  public String getClassName() {
      return className;
  }
  
  public Properties getParams() {
    return params;
  }
}
