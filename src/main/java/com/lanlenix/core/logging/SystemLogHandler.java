/*
 * Sends each loggable record to the system log by running an external command with the trimmed,
 * formatted message. On Windows it uses bin/eventlogger with a one-letter severity. Elsewhere, or
 * when CoreLogger.verbose is set, it uses the logger command with facility.severity, where the
 * facility comes from the filter pattern and defaults to local0. Nothing is buffered, so flush and
 * close do nothing.
 */
package com.lanlenix.core.logging;

import com.lanlenix.core.util.ArchiveException;
import com.lanlenix.core.util.CommandRunner;
import com.lanlenix.core.util.Platform;
import com.lanlenix.core.version.VersionInfo;

import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class SystemLogHandler extends FilteredHandler
{   	
	private static final boolean nativeSyslog = Platform.isWindows();

    @Override
    public void publish(LogRecord record)
    {
		String[] commandArray = null;
        if (!isLoggable(record))
            return;

        String msg;
        try
        {			
            // A formatter failure is reported as FORMAT_FAILURE and the record is dropped without
            // running any command.
            msg = getFormatter().format(record).trim();
        }catch(Exception e)
        {
            reportError(null, e, ErrorManager.FORMAT_FAILURE);
            return;
        }
        String severity = toSeverityName(record.getLevel());
		String product = VersionInfo.getInstance().getProduct();
		String application = product + " " + VersionInfo.getInstance().getRelease(); 
		if (nativeSyslog)
		{
			commandArray = new String[]{"bin/eventlogger", "-s", severity, "-r", application, msg}; 
		}
			
        // With verbose set on Windows this replaces the eventlogger command but keeps the
        // one-letter severity, e.g. FATAL gives "-p local0.E".
        if (!nativeSyslog || CoreLogger.verbose)
		{
			String facility = getFilterPattern();
			if (facility == null || facility.length() == 0)
				facility = "local0";
		
			commandArray = new String[]{"logger", "-p", facility + "." + severity, "-t", application, msg};
		}
		
		try
		{
			// A failing command goes to the error manager; the record is not retried.
			CommandRunner.runCommandArgs(commandArray);
		}catch(ArchiveException ae)
		{
			reportError(null, ae, 5);
		}
		
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Handler       = " + getClass().getName() + "\n");
        sb.append("Formatter     = " + getFormatter().getClass().getName() + "\n");
        sb.append("Level         = " + getLevel() + "\n");
        sb.append("Target        = " + super.getFilterPattern());
        return sb.toString();
    }

    /**
     * Levels are matched by equality, so every other level takes the last branch, e.g. DEBUG and
     * TRACE become "I" on Windows and "debug" elsewhere.
     */
    private String toSeverityName(Level level)
    {
		if (nativeSyslog)
		{
			if (level.equals(CustomLevel.FATAL))
				return "E";
			else if (level.equals(CustomLevel.WARNING))
				return "W";
			else
				return "I";
		} 
		else
		{
			if (level.equals(CustomLevel.FATAL))
				return "crit"; 
			else if (level.equals(CustomLevel.WARNING))
				return "warning";
			else if (level.equals(CustomLevel.INFO))
				return "info";
			else
				return "debug";
		}
    }

}
