package com.ibm.agent.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Round robin load balancer. This class chooses servers in order in ObjectGrid replicaset 
 * for ObjectGrid commands to make communication workloads to the servers balance
 * if the target servers has the same naming convention. 
 * 
 * It also need to be common between the same regions. If there are multiple search command along with 
 * create agent command, it is better to choose servers one by one. 
 * 
 * round robin
 */
public class LoadBalancer {
	static final HashMap<String, LoadBalancer> loadBalancers = new HashMap<String, LoadBalancer>();
	/**
	 * One balancer per region name, created on first use and never removed. All callers for a
	 * region share its counts.
	 */
	static LoadBalancer getLoadBalancer(String regionName) {
		synchronized (loadBalancers) {
			LoadBalancer b = loadBalancers.get(regionName);
			if (b == null) {
				b = new LoadBalancer();
				loadBalancers.put(regionName, b);
			}
			return b;
		}
	}
	
	HashMap<Integer, LoadBalancerEntity> entries = new HashMap<Integer, LoadBalancerEntity>();
	/**
	 * Counts are kept separately for each server type.
	 */
	private LoadBalancerEntity get(int serverType) {
		synchronized (entries) {
			LoadBalancerEntity b = entries.get(serverType);
			if (b == null) {
				b = new LoadBalancerEntity();
				entries.put(serverType, b);
			}			
			return b;
		}
	}
	
	LoadBalancer() {
		
	}
	
	OGServerInfo getNextPrimary(int serverType, ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
		LoadBalancerEntity b = get(serverType);
		return b.getNextPrimary(list, failedServer, status);
	}
	
	OGServerInfo getNextSecondary(int serverType, ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
		LoadBalancerEntity b = get(serverType);
		return b.getNextSecondary(list, failedServer, status);
	}
	
	OGServerInfo getNextReplica(int serverType, ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
		LoadBalancerEntity b = get(serverType);
		return b.getNextReplica(list, failedServer, status);
	}
	
	static class LoadBalancerEntity {
		HashMap<String, Long> primary = new HashMap<String, Long>();
		HashMap<String, Long> secondary = new HashMap<String, Long>();
		HashMap<String, Long> replica = new HashMap<String, Long>();
		
		OGServerInfo getNextPrimary(ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
			return getNext(list, primary, failedServer, status);
		}
		OGServerInfo getNextSecondary(ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
			return getNext(list, secondary, failedServer, status);
		}
		OGServerInfo getNextReplica(ArrayList<OGServerInfo> list, Set<String> failedServer, int status) {
			return getNext(list, replica, failedServer, status);
		}
		/**
		 * Picks the eligible server with the lowest use count, taking the earliest one in list on
		 * ties, and increments its count. Example: with A=2, B=1, C=1, B is chosen and becomes 2;
		 * the next call picks C.
		 */
		synchronized OGServerInfo getNext(ArrayList<OGServerInfo> list, HashMap<String, Long> map, Set<String> failedServer, int status) {
			long min = -1;
			OGServerInfo next = null;
			HashMap<String, Long> h = new HashMap<String, Long>();
			boolean newlyAdded = false;
			for (OGServerInfo info : list) {
				String s = info.getServerName();
				Long n = map.get(s);
				if (n == null) {
					h.put(s, (long)0);
					newlyAdded = true;
				} else {
					h.put(s, n);
				}
			}
			// keep only the servers in the list; reset all counts when a new server appears
			map.clear();
			Set<String> set = h.keySet();
			for (String s : set) {
				if (newlyAdded) {
					map.put(s, (long)0);
				} else {
					map.put(s, h.get(s));
				}
			}
			
			for (int i = 0; i < list.size(); i++) {
				OGServerInfo info = list.get(i);
				String sname = info.getServerName();
				// A failed server is still chosen when it is the only one in the list.
				if (list.size() <= 1 || failedServer == null || !failedServer.contains(sname)) {
					if (status == RegionManager.STATUS_ANY || info.getStatus() == status) {
						Long n = map.get(info.getServerName());
						if (n == null) {
							// initial state
							map.put(info.getServerName(), (long)1);
							return info;
						} else {
							if (min == -1) {
								min = n;
								next = info;
							}
							if (min > n) {
								min = n;
								next = info;
							}
						}
					}
				}
			}
			// null when no server passes the failure and status filters.
			if (next == null) {
				return null;
			} 
			// updates count.
			map.put(next.getServerName(), min + 1);
			return next;
		}
	}
}
