package com.ibm.agent.tool.solid;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test-only: starts a program's main in a JVM of its own with the test class path, as a user starts it.
 */
public class Child {
	public static ProcessBuilder java(File dir, String mainClass, String... args) {
		return java(dir, new String[0], mainClass, args);
	}

	public static ProcessBuilder java(File dir, String[] jvmOptions, String mainClass, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(jvmOptions));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	public static String run(File dir, String mainClass, String... args) throws Exception {
		return run(java(dir, mainClass, args));
	}

	/** Runs the program to its end and returns what it printed. */
	public static String run(ProcessBuilder pb) throws Exception {
		Process p = pb.start();
		try {
			byte[] out = p.getInputStream().readAllBytes();
			p.waitFor();
			return new String(out);
		} finally {
			p.destroy();
		}
	}
}
