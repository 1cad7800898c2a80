/*
 * Reports whether the JVM runs on Windows, judged from the os.name system property.
 */
package de.torlavia.utils;

/**
 * Operating system checks.
 */
public class Plattform {

	private Plattform() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
