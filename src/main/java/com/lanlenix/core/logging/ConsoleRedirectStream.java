package com.lanlenix.core.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Redirect file output stream. The intended use for this stream-handler is to redirect console output into log files.
 */
public class ConsoleRedirectStream extends PrintStream {

	private static final String lineSeparator = System.getProperty("line.separator", "\n");
	/**
	 * This field is static, so creating a second instance redirects output from every instance to
	 * the newest file.
	 */
	private static FileOutputStream outputFile = null;

	/**
	 * Create a new instance of this stream-handler.
	 * @param fs The output file.
	 */
	public ConsoleRedirectStream(FileOutputStream fs) {
		this(fs, true, true);
	}
	
	/**
	 * Create a new instance of this stream-handler.
	 * @param fs The output file.
	 * @param redirosout Redirect System.out.
	 * @param redirerrout Redirect System.err.
	 */
	public ConsoleRedirectStream(FileOutputStream fs, boolean redirosout, boolean redirerrout) {
		// PrintStream's own output goes through the same stream, but the overrides below write to
		// outputFile directly.
		super(fs);
		outputFile = fs;
		if (redirosout) {
			System.setOut(this);
		}
		if (redirerrout) {
			System.setErr(this);
		}
	
	}
	
	private void writeOutput(String textString){
		if (outputFile != null) {
			try {
				// getBytes uses the platform default charset.
				outputFile.write(textString.getBytes());
				outputFile.flush();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void println(char[] chars) {
		writeOutput(new String(chars) + lineSeparator);
	}

	@Override
	public void println(Object value) {
		writeOutput(String.valueOf(value) + lineSeparator);
	}

	@Override
	public void println(String text) {
		writeOutput(text + lineSeparator);
	}

	@Override
	public void println() {
		writeOutput(lineSeparator);
	}

	@Override
	public void print(char[] chars) {
		writeOutput(new String(chars));
	}

	@Override
	public void print(String text) {
		writeOutput(String.valueOf(text));
	}

	@Override
	public void print(Object value) {
		writeOutput(String.valueOf(value));
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		// Bytes are decoded to text with the platform charset and then encoded again.
		writeOutput(new String(buf, off, len));
	}

	
	
}
