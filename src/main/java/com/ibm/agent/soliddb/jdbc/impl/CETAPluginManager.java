/*
 * Builds a plugin from its configuration: loads the named class, checks its type, creates an
 * instance with the no-argument constructor, passes the parameters, then initializes it for the
 * region.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import com.ibm.agent.soliddb.jdbc.config.CETAPluginInfo;
import com.ibm.agent.soliddb.jdbc.plugin.CETAPlugin;
import com.ibm.agent.soliddb.jdbc.plugin.CETAPluginException;

public class CETAPluginManager
{
  public static CETAPlugin createPlugin(CETAPluginInfo pluginInfo, String region)
    throws CETAPluginException, ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    String className = pluginInfo.getClassName();
    if (className == null) {
      throw new CETAPluginException("no classname is defined for region:" + region);
    }
    // asSubclass throws ClassCastException when the class is not a CETAPlugin.
    Class<? extends CETAPlugin> cls = Class.forName(pluginInfo.getClassName()).asSubclass(CETAPlugin.class);
    CETAPlugin plugin = cls.newInstance();
    plugin.setParameters(pluginInfo.getParams());
    plugin.initialize(region);
    return plugin;
  }
}
