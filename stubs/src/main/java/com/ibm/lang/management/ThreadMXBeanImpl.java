/*
 * Stand-in for IBM's JVM management classes: com.ibm.lang.management.ThreadMXBeanImpl, handing on to
 * java.lang.management.ThreadMXBean.
 */
package com.ibm.lang.management;

import java.lang.management.ThreadMXBean;

public class ThreadMXBeanImpl {

	private final ThreadMXBean bean;

	ThreadMXBeanImpl(ThreadMXBean bean) {
		this.bean = bean;
	}

	public long[] getAllThreadIds() {
		return bean.getAllThreadIds();
	}

	public long getCurrentThreadCpuTime() {
		return bean.getCurrentThreadCpuTime();
	}

	public boolean isCurrentThreadCpuTimeSupported() {
		return bean.isCurrentThreadCpuTimeSupported();
	}

	public long getCurrentThreadUserTime() {
		return bean.getCurrentThreadUserTime();
	}

	public int getDaemonThreadCount() {
		return bean.getDaemonThreadCount();
	}

	public boolean isObjectMonitorUsageSupported() {
		return bean.isObjectMonitorUsageSupported();
	}

	public int getPeakThreadCount() {
		return bean.getPeakThreadCount();
	}

	public boolean isSynchronizerUsageSupported() {
		return bean.isSynchronizerUsageSupported();
	}

	public boolean isThreadContentionMonitoringEnabled() {
		return bean.isThreadContentionMonitoringEnabled();
	}

	public boolean isThreadContentionMonitoringSupported() {
		return bean.isThreadContentionMonitoringSupported();
	}

	public int getThreadCount() {
		return bean.getThreadCount();
	}

	public boolean isThreadCpuTimeEnabled() {
		return bean.isThreadCpuTimeEnabled();
	}

	public boolean isThreadCpuTimeSupported() {
		return bean.isThreadCpuTimeSupported();
	}

	public long getTotalStartedThreadCount() {
		return bean.getTotalStartedThreadCount();
	}
}
