/*
 * Stand-in for IBM's JVM management classes: com.ibm.lang.management.ManagementUtils, handing on to
 * java.lang.management.ManagementFactory.
 */
package com.ibm.lang.management;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.List;

public class ManagementUtils {

	public static MemoryMXBean getMemoryBean() {
		return new MemoryMXBean(ManagementFactory.getMemoryMXBean());
	}

	public static List<MemoryPoolMXBean> getMemoryPoolMXBeans() {
		return ManagementFactory.getMemoryPoolMXBeans();
	}

	public static ThreadMXBeanImpl getThreadBean() {
		return new ThreadMXBeanImpl(ManagementFactory.getThreadMXBean());
	}
}
