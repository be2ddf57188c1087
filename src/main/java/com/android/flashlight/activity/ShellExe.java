/*
 * Runs a command as a separate process and returns 0 if it exits with 0, otherwise -1. After a
 * successful exit, its standard output lines are gathered into a static builder.
 */
package com.android.flashlight.activity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExe {

	private static String TAG = "EM/led_ShellExe";
	private static StringBuilder sb = new StringBuilder("");

	public static int execCommand(String[] command) throws IOException {
		Log.i(TAG, "command = " + command);
		int exitValue = 0;
		Runtime runtime = Runtime.getRuntime();
		Process proc = runtime.exec(command);

		BufferedReader read = new BufferedReader(new InputStreamReader(proc
				.getInputStream()));
		// The builder is static and shared between calls, so it is cleared before each run.
		sb.delete(0, sb.length());
		try {
			exitValue = proc.waitFor();
			if (exitValue != 0) {
				Log.i(TAG, "exit value = " + exitValue + "|| get:sb-- " + sb);
				return -1;
			}
			String line;
			while ((line = read.readLine()) != null) {
				sb.append(line);
			}
		} catch (InterruptedException e) {
			Log.i(TAG, "exe fail " + e.toString() + "|| get:sb-- " + sb);
			return -1;
		} finally {
			// These closes run on every path, including the early -1 returns.
			read.close();
			proc.getOutputStream().close();
			proc.getErrorStream().close();
		}
		return 0;
	}
}
