/*
 * Holds the spare servers of one server type, starting from an empty list that callers fill
 * through getSpareList. Its dump prints those servers under the owning ServerTypeInfo's name.
 */
package com.ibm.agent.region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerTypeInfoEntity implements Serializable {
	private static final long serialVersionUID = 9100024093956667483L;

	private final ServerTypeInfo serverTypeInfo;
	private final ArrayList<OGServerInfo> spareList = new ArrayList<OGServerInfo>();

	public ServerTypeInfoEntity(ServerTypeInfo serverTypeInfo) {
		this.serverTypeInfo = serverTypeInfo;
	}

	public List<OGServerInfo> getSpareList() {
		return spareList;
	}

	public synchronized int getNumberOfSpareServers() {
		return spareList.size();
	}

	public void dump() {
		System.out.println("ServerType[" + serverTypeInfo.getServerTypeName()
				+ "] {");
		// With no spares, only the header line and the closing brace are printed.
		if (getNumberOfSpareServers() > 0) {
			System.out.println("    spare: {");
			for (OGServerInfo si : getSpareList()) {
				System.out.println("        " + si);
			}
			System.out.println("    }");
		}
		System.out.println("}");
	}
}
