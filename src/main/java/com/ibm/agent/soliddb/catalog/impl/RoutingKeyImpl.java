/*
 * Carries a catalog version, a list of routing keys and a map from key to KeyInfo. add merges the
 * keys of another routing key, but only when both carry the same version; the key-info map is set
 * whole or filled one entry at a time.
 */
package com.ibm.agent.soliddb.catalog.impl;

import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * @docLabel Routing Key
 */
public class RoutingKeyImpl implements Serializable, RoutingKey {
	private static final long serialVersionUID = -1784161817573253296L;

	private long version;

	private ArrayList<Object> routingKey;

	private HashMap<Object, KeyInfo> keyInfo;

	/**
	 * Keeps the given list and map as they are, without copying them.
	 */
	public RoutingKeyImpl(long version, ArrayList<Object> keys, HashMap<Object, KeyInfo> info) throws Exception {
		this.version = version;

		this.routingKey = keys;

		keyInfo = info;
	}

	public Collection<Object> getKeys() {
		return routingKey;
	}

	public long getVersion() {
		return version;
	}

	public void add(RoutingKey rk) throws CETACatalogException {
		// Any RoutingKey that is not a RoutingKeyImpl throws ClassCastException here.
		RoutingKeyImpl rki = (RoutingKeyImpl) rk;

		if (version != rki.getVersion())
			throw new CETACatalogException("Version of the routing keys are different");

		// With no list of its own, this object adopts the other's list, so later merges also
		// change that list.
		if (routingKey == null)
			routingKey = rki.routingKey;
		else
			routingKey.addAll(rki.routingKey);
	}

	public void addKeyInfos(HashMap<Object, KeyInfo> info) {
		// Replaces the whole map rather than merging into it.
		this.keyInfo = info;
	}

	public void addKeyInfo(Object key, KeyInfo info) {
		if (keyInfo == null)
			keyInfo = new HashMap<Object, KeyInfo>();

		keyInfo.put(key, info);
	}

	public HashMap<Object, KeyInfo> getKeyInfo() {
		return keyInfo;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RK[v=");
		sb.append(version);

		sb.append(",{");
		for (Object k : routingKey) {
			sb.append(k);
			sb.append(',');
		}
		sb.append("},");

		if (keyInfo != null)
			sb.append(keyInfo);

		sb.append(']');

		return sb.toString();
	}
}
