/*
 * Holds two shared string constants, "system" and "create".
 */
package com.ibm.agent.manager;

public class SystemPackage {
	public static final String       SYSTEM         = "system";
	public static final String       CREATE         = "create";
}
