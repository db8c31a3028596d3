package com.brilano.common.support;

import android.util.Log;

/**
 * Checks network reachability by pinging a public host once.
 */
public class Connectivity {
	/**
	 * Runs an external ping and blocks the calling thread until it exits; any failure yields
	 * false.
	 */
	public static boolean isReachable() {
		boolean result = false;
		try {
			// The host is a setting (freemusic.ping.host), so a test run can point it at this machine.
			Process process = Runtime.getRuntime().exec(
					"ping -c 1 " + System.getProperty("freemusic.ping.host", "www.google.com"));
			int val = process.waitFor();
			// Releases the process and closes its pipes.
			process.destroy();
			// Only a zero exit status from ping counts as reachable.
			result = val == 0;
			Log.d("free", "reachable " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
