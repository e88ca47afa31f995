package com.lanlenix.core.logging;

import com.lanlenix.core.version.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;

public class MessageLogHandler implements LogSink {
    public static final String MESSAGES_FILE_NAME = "messages.log";
    public static final String DEFAULT_LOG_PATH = "logs/" + MESSAGES_FILE_NAME;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void publish(EventLogRecord record) {
        // Records carrying this logger name are skipped, so that logger's output never reaches the
        // console stream.
        String name = LogNames.nameFor(LogSink.CATEGORY_SYSTEM);
        // records from this logger are not printed
        if (record.getLoggerName().equals(name)) {
            return;
        }

        int levelValue = record.getLevel().intValue();
        // Records below the configured level are dropped; raising the level hides more messages.
        if (levelValue < level.intValue()) {
            return;
        }

        // Printing goes through System.out, which the constructor's redirect stream is expected to
        // send to the message file.
        System.out.print(formatter.format(record));
    }

    private Formatter formatter;

    /**
     * Log level to use.  Can be increased to remove less important messages
     * from the output.
     */
    private Level level;

    public MessageLogHandler() {
        this(true, true, CustomLevel.ALL);
    }

    /**
     * Constructor
     *
     * @param override passed on to the console redirect stream
     * @param bufferingOption passed on to the console redirect stream
     * @param level the lowest level that is printed
     */
    public MessageLogHandler(boolean override, boolean bufferingOption, Level level) {
        this.level = level;

        formatter = new ExtendedLogFormatter("%t %L %c:%m %M",
            "date time level function message",
            false,
            true);

        // The system property overrides the default relative path, which resolves against the
        // working directory.
        String path = System.getProperty("com.lanlenix.core.logging.messagelog", DEFAULT_LOG_PATH);

        try {
            // create our formatted output stream
            new ConsoleRedirectStream(
                    new FileOutputStream(path, true), override, bufferingOption);

            System.out.println(
                    LogNames.formatTime(System.currentTimeMillis())
                            + " Starting " + VersionInfo.getInstance().describe()
            );
        }
        catch (FileNotFoundException fileNotFoundEx) {
            // On failure nothing is redirected and output stays on the original System.out; the
            // absolute path is printed to make a missing directory easy to spot.
            String absolutePath = new File(path).getAbsolutePath();
            System.out.println("Can't create file: " + absolutePath);
            System.out.println("Maybe a directory in the path is missing?");
        }
    }
}
