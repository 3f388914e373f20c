/*
 * Holds the launcher's build and release strings in a replaceable static instance: the constructor
 * fills the fields and joins them into one printable line, and the static getters delegate to
 * whichever instance setVersion last installed.
 */
package com.ibm.agent.exa.launcher;

/**
 *<p>
 * this class is version information.
 *</p>
 *
 *
 */
public class Version {

	/**
	 * The default instance, used until setVersion replaces it.
	 */
	static Version version  = new Version();
	static Object lock = new Object();

	/**
	set version information
	@param v version
	*/
	public static void setVersion(Version v) {

		// A subclass instance installed here changes what getInfo and getLongName return.
		synchronized (lock) {
			version = v;
		}
	}

	/**
	get version information as printable string.
	@return version information
	*/
	public static String getInfo() { return version.getInfo0(); }

	public static String getLongName() { return version.getLongName0(); }


	protected String date;
	protected String majorVersion;
	protected String minorVersion;
	protected String name;
	protected String longName;
	protected String buildno;
	protected String info;

	/**
	constructor
	*/
	public Version() {

		date = "20111114";
		majorVersion = "4";
		minorVersion = "1.1";
		name = "AFDG/XTP";
		longName = "Agent Framework for DataGrid XTP edition";
		buildno = "20111114145454";
		makeInfo();
	}

	/**
	 * Builds info only once, so fields changed after construction are not reflected in getInfo
	 * unless this is called again.
	 */
	protected void makeInfo() {

		StringBuffer sb = new StringBuffer();		sb.append(name);
		sb.append(" ");
		sb.append(longName);
		sb.append(" version ");
		sb.append(majorVersion);
		sb.append(".");
		sb.append(minorVersion);
		sb.append(" release date:");
		sb.append(date);
		sb.append(" build no:");
		sb.append(buildno);
		info = sb.toString();
	}

	protected String getInfo0() {
		return info;
	}

	protected String getLongName0() { return longName; }
}
