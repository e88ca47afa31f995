package com.garlatec.authserver.setup;

import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * OutputStream that writes each chunk of text as a log line,
 * at error level or at info level.
 */
public final class LogOutputStream extends OutputStream {

  private final Logger logger;
  private final boolean logErrors;

  public LogOutputStream(final Logger logger, final boolean logErrors) {
    this.logger = logger;
    this.logErrors = logErrors;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(byte[] b, int off, int len) {
    // Bytes are decoded with the platform charset and trimmed, so whitespace-only chunks produce
    // no log line.
    final String message = new String(b, off, len).trim();
    if (!message.isEmpty()) {
      // In error mode the line goes to error; when flagged is true it is also repeated at info.
      if (logErrors) {
        logger.error(message);
        if (!EmbeddedServer.flagged) {
          return;
        }
      }
      logger.info(message);
    }
  }

  @Override
  public void write(int b) {
    // Single bytes are ignored.
  }
}
