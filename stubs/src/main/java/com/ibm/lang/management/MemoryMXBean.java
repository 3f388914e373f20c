/*
 * Stand-in for IBM's JVM management classes: com.ibm.lang.management.MemoryMXBean, handing on to
 * java.lang.management.MemoryMXBean; the IBM-only figures come from the JVM's runtime and collectors.
 */
package com.ibm.lang.management;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public class MemoryMXBean {

	private final java.lang.management.MemoryMXBean bean;

	MemoryMXBean(java.lang.management.MemoryMXBean bean) {
		this.bean = bean;
	}

	public MemoryUsage getHeapMemoryUsage() {
		return bean.getHeapMemoryUsage();
	}

	public MemoryUsage getNonHeapMemoryUsage() {
		return bean.getNonHeapMemoryUsage();
	}

	public int getObjectPendingFinalizationCount() {
		return bean.getObjectPendingFinalizationCount();
	}

	/** the names of the JVM's garbage collectors */
	public String getGCMode() {
		StringBuilder sb = new StringBuilder();
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(gc.getName());
		}
		return sb.toString();
	}

	public long getMaxHeapSize() {
		return Runtime.getRuntime().maxMemory();
	}

	/** the maximum heap cannot be changed at run time here, so its limit is the maximum itself */
	public long getMaxHeapSizeLimit() {
		return Runtime.getRuntime().maxMemory();
	}

	public long getMinHeapSize() {
		return bean.getHeapMemoryUsage().getInit();
	}

	public boolean isSetMaxHeapSizeSupported() {
		return false;
	}

	/** this JVM has no shared class cache */
	public long getSharedClassCacheFreeSpace() {
		return 0;
	}

	public long getSharedClassCacheSize() {
		return 0;
	}

	public boolean isVerbose() {
		return bean.isVerbose();
	}
}
