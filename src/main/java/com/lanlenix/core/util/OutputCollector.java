/*
 * Drains the process's standard output into a StringWriter on its own thread, alongside
 * ErrorCollector, so CommandRunner can wait on the process.
 */
package com.lanlenix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

class OutputCollector extends Thread {

	final Process process;
	final StringWriter writer;

	OutputCollector(Process process, StringWriter writer) {
		this.process = process;
		this.writer = writer;
	}

	public void run() {
		int letter;
		InputStream output = process.getInputStream();
		try {
			// Each byte becomes one char without decoding; an IOException ends collection quietly.
			while ((letter = output.read()) >= 0) {
				writer.write(letter);
			}
		} catch (IOException e) {
		}
	}
}
