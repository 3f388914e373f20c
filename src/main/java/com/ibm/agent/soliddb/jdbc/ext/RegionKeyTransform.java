package com.ibm.agent.soliddb.jdbc.ext;

import java.util.Properties;

/**
 * This is an interface to support user-defined region key transformation.
 * An implementation class of this interface is specified in the configuration file.
 */
public interface RegionKeyTransform {
	/**
	 * Transforms a value of the region key column.
	 * 
	 * @param val
	 *            the string value of the region key column
	 * @return the transformed column value.
	 */
	public String transform(String val);

	/**
	 * Called to initialize the transformation with its configuration properties.
	 * 
	 * @param properties
	 *            the configuration properties
	 */
	public void initialize(Properties properties);
}
