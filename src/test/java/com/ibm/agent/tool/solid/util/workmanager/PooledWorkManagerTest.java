/*
 * Gets a two-thread pooled WorkManager from WorkManagerFactoryImpl and puts 20 works on it. It
 * waits on a latch until all 20 have run, then checks that they ran on at most two distinct
 * threads whose names start with "pool[".
 */
package com.ibm.agent.tool.solid.util.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.agent.tool.solid.util.workmanager.impl.WorkManagerFactoryImpl;

public class PooledWorkManagerTest {
	@Test
	public void aPoolRunsEveryWorkOnItsOwnThreads() throws Exception {
		WorkManagerFactoryImpl factory = new WorkManagerFactoryImpl();
		WorkManager wm = factory.getWorkManager("pool", 2);
		// Looking up by name alone gives the same instance the sized call created.
		assertTrue(wm == factory.getWorkManager("pool"));
		final CountDownLatch done = new CountDownLatch(20);
		final Set<String> threads = Collections.synchronizedSet(new HashSet<String>());
		for (int i = 0; i < 20; i++) {
			wm.put(new Work() {
				public void run() {
					threads.add(Thread.currentThread().getName());
					done.countDown();
				}
			});
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The test allows fewer than two threads, because one thread may take every work.
		assertTrue(threads.toString(), threads.size() <= 2);
		for (String n : threads) {
			assertTrue(n, n.startsWith("pool["));
		}
		assertEquals(0, done.getCount());
	}
}
