package ams.utils;

public class ProcessUtils {
	/**
	 * Ends the given child process, if it was started.
	 */
	public static void killProcess(Process process) {
		if (process != null)
			process.destroy();
	}
}
