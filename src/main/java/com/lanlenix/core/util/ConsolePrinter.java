package com.lanlenix.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Writes progress and prompts to a console stream. A prompt hides what is typed by blanking the
 * line with an EraserThread while the answer is read from standard input.
 */
public class ConsolePrinter {

	private final PrintStream output;

	/**
	 * One reader shared by all printers, because a second buffered reader on System.in could read
	 * ahead and take lines meant for this one.
	 */
	private static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in));

	public ConsolePrinter(PrintStream output) {
		this.output = output;
	}

	/**
	 * The stream a printer writes to; used by EraserThread.
	 */
	static PrintStream getOutput(ConsolePrinter printer) {
		return printer.output;
	}

	/**
	 * Prints value and returns to the start of the line, so the next value overwrites it.
	 */
	public void printValueGoBack(String value) {
		// "\r" returns to column 0 without a new line, so a shorter value leaves the end of the
		// longer one visible.
		output.print(value + "\r");
		output.flush();
	}

	/**
	 * Prints message, then reads one line from standard input while masking the echo.
	 *
	 * @return the line typed, or null at the end of input or on a read error
	 */
	public String prompt(String message) {
		output.println(message);
		output.flush();
		EraserThread eraser = new EraserThread(this);
		eraser.start();
		try {
			BufferedReader in = STDIN;
			return in.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			// The eraser is stopped on every path: normal return, end of input and read error.
			eraser.interrupt();
			output.println();
		}
	}
}
