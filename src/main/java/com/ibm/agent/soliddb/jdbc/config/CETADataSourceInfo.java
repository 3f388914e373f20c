/*
 * Holds one data source's name, driver class, URL and connection properties, all fixed at
 * construction, plus an optional region key and key transform that can be attached later.
 */
package com.ibm.agent.soliddb.jdbc.config;

import com.ibm.agent.soliddb.jdbc.ext.RegionKeyTransform;

import java.util.Properties;

public class CETADataSourceInfo {
        private final String name;
        private final String driver;
        private final String url;
        private final Properties info;
        /**
         * Both stay null until their setters run, so callers reading them must handle a data
         * source without region settings.
         */
        private RegionKey regionKey = null;
        private RegionKeyTransform transform = null;
	public CETADataSourceInfo(String name, String driver, String url, Properties info) {
	        this.name = name;
                this.driver = driver;
                this.url = url;
                // The Properties object is kept as passed and returned as is by getProperties, so
                // changes made through either reference are seen by both.
                this.info= info;
	}

        public String getName() {
           return name;
        }

        public String getDriver() {
           return driver;
        }

        public String getUrl() {
           return url;
        }

        public Properties getProperties() {
           return info;
        }

        public void setRegionKey(RegionKey rk) {
          regionKey = rk;
        }

        public RegionKey getRegionKey() {
          return regionKey;
        }

        public void setTransform(RegionKeyTransform t) {
          transform = t;
        }

        public RegionKeyTransform getTransform() {
          return transform;
        }
}
