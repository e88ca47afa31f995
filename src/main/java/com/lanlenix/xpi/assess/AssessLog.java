package com.lanlenix.xpi.assess;

import com.lanlenix.core.logging.CoreLogger;

/**
 * Log of the assess (end-point scan) support: plugin directories, settings files.
 */
public class AssessLog
{
    /**
     * One shared log for all of the assess support.
     */
    public static final AssessLog logger = new AssessLog();

    private final CoreLogger log = new CoreLogger();

    /**
     * A failure the administrator has to act on.
     */
    public void alert(String message, Object parameter)
    {
        // Logged at error level; parameter fills the {0} in the message.
        log.messageSink.error(message, parameter);
    }

    public void info(String message, Object parameter)
    {
        log.messageSink.info(message, parameter);
    }
}
