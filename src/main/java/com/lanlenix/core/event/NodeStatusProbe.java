package com.lanlenix.core.event;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Reads the free memory and free disc space of this node from shell commands. Each command's
 * output is split at white space and the token at the given index (from 0) is the value. EventLoop
 * lets system properties replace the commands and indexes.
 */
public class NodeStatusProbe {

	/** Free space of the current folder's file system, in KB (POSIX df). */
	public static String discCommand = "df -Pk .";

	/** "Available" of the data line (after the 7 header tokens and 3 columns). */
	public static int discToken = 10;

	/** Memory in MB on Linux. */
	public static String memLinuxCommand = "free -m";

	/** "free" of the Mem: line (after the 6 header tokens, "Mem:", total and used). */
	public static int memLinuxToken = 9;

	/** Memory in KB on Solaris; two samples, the second is current. */
	public static String memSolarisCommand = "vmstat 1 2";

	/** "free" of the second sample: 28 header tokens, 22 of the first sample, then r b w swap. */
	public static int memSolarisToken = 54;

	/**
	 * Free memory in MB, or -1 if it cannot be read (or the platform is neither Linux nor Solaris).
	 */
	public static int getAvailableMemory() {
		String os = System.getProperty("os.name", "");
		if (os.startsWith("Linux")) {
			// free -m already reports MB; a value that cannot be read stays -1 through the cast.
			return (int) readToken(memLinuxCommand, memLinuxToken);
		}
		if (os.startsWith("SunOS") || os.startsWith("Solaris")) {
			long kb = readToken(memSolarisCommand, memSolarisToken);
			// vmstat reports KB, e.g. 2097152 KB / 1024 = 2048 MB.
			return (kb < 0) ? -1 : (int) (kb / 1024);
		}
		return -1;
	}

	/**
	 * Free disc space in GB, or -1 if it cannot be read.
	 */
	public static int getAvailableDiscSpace() {
		long kb = readToken(discCommand, discToken);
		// df -Pk reports KB and 1024 * 1024 KB is one GB, e.g. 5242880 KB gives 5. Integer
		// division means anything under 1 GB gives 0.
		return (kb < 0) ? -1 : (int) (kb / (1024 * 1024));
	}

	/**
	 * Runs the command and returns the number at token index, or -1.
	 */
	static long readToken(String command, int index) {
		if (command == null || command.trim().length() == 0 || index < 0) {
			return -1;
		}
		Process process = null;
		try {
			// Split at white space and run without a shell, so quotes, pipes and variables in the
			// command are passed through literally.
			process = Runtime.getRuntime().exec(command.trim().split("\\s+"));
			// Closing its input means the command cannot wait for anything on stdin.
			process.getOutputStream().close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			long result = -1;
			int i = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					// Tokens are counted across all lines. Output with too few tokens, or a
					// non-numeric token at the index, gives -1.
					if (i++ == index) {
						try {
							result = Long.parseLong(token);
						} catch (NumberFormatException e) {
							result = -1;
						}
					}
				}
			}
			reader.close();
			// The whole output has been read at this point; destroy in finally ends a process that
			// is still running after a failure.
			process.waitFor();
			return result;
		} catch (Exception e) {
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
