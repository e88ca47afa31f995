package com.lanlenix.mid.controller.oath.restore;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of the OATH restore jobs. Messages use MessageFormat patterns ({0}, {1}...).
 */
public final class RestoreLog
{
    public static final RestoreLog logger = new RestoreLog();

    private final Logger log = Logger.getLogger("com.lanlenix.mid.controller.oath.restore");

    private RestoreLog()
    {
    }

    private void write(final Level level, final String pattern, final Object... args)
    {
        // Formatting is skipped when the level is off.
        if (log.isLoggable(level))
        {
            // Without arguments the pattern is logged as written. With arguments MessageFormat
            // applies, so single quotes in the pattern must be doubled.
            log.log(level, args.length == 0 ? pattern : MessageFormat.format(pattern, args));
        }
    }

    public void info(final String pattern, final Object arg)
    {
        // A single argument, even null, becomes a one-element argument list.
        write(Level.INFO, pattern, arg);
    }

    public void warning(final String pattern)
    {
        write(Level.WARNING, pattern);
    }

    public void warning(final String pattern, final Object arg)
    {
        write(Level.WARNING, pattern, arg);
    }

    public void error(final String pattern, final Object arg)
    {
        write(Level.SEVERE, pattern, arg);
    }

    public void error(final String pattern, final Object[] args)
    {
        // The array is passed through as the argument list itself.
        write(Level.SEVERE, pattern, args);
    }

    public void severe(final String pattern, final Object[] args)
    {
        write(Level.SEVERE, pattern, args);
    }
}
