package com.lanlenix.core.util;

import com.lanlenix.core.sync.LoggingThreadGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Thread that reads and discards everything available on an input stream.
 */
public class StreamDrainer extends Thread {
	private InputStream input;
	private boolean running = true;

	private static Logger LOG = Logger.getLogger("com.lanlenix.core.util.StreamDrainer");

	public StreamDrainer(InputStream input) {
		// Runs in the shared core thread group with an empty name.
		super(LoggingThreadGroup.coreGroup, "");
		this.input = input;
		// The thread starts as soon as it is constructed, so input must already be open and must
		// not be read by anyone else.
		start();
	}
	
	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
	    while(running) {
	        int chunk = 0;
	        try {
	            // Reads only what is already buffered, so the loop does not block on read and can
	            // see running go false.
	            chunk = input.available();
	            if(chunk > 0) {
	                byte[] buffer = new byte[chunk];
	                input.read(buffer, 0, chunk);
	            }
	        } catch(IOException e) {
	            LOG.severe("reading stream failed! " + e.toString());
	            // Any read failure ends the thread; there is no retry.
	            running = false;
	        }
	        if(MessageBundle.once) break;
	    }
	    LOG.fine("thread done.");
	}

	/**
	 * Stops the drainer.  The loop exits before the next read is attempted.
	 */
	public void requestStop() {
	    // Takes effect at the next loop check, so one more drain may still run.
	    running = false;
	}
}
