/*
 * Drains the process's standard error into a StringWriter on its own thread; CommandRunner joins
 * it before taking the text.
 */
package com.lanlenix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

class ErrorCollector extends Thread {

	final Process process;
	final StringWriter output;

	ErrorCollector(Process process, StringWriter output) {
		this.process = process;
		this.output = output;
	}

	public void run() {
		int letter;
		InputStream error = process.getErrorStream();
		try {
			// Each byte becomes one char without decoding; an IOException ends collection quietly.
			while ((letter = error.read()) >= 0) {
				output.write(letter);
			}
		} catch (IOException e) {
		}
	}
}
