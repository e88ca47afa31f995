package com.lanlenix.xpi.plugin;

/**
 * What a plugin answers: success or not, its name for the check, a message for the log and a
 * detail that becomes the scan failure reason shown to the user.
 */
public class PluginResult
{
    /**
     * All fields are final and there are no setters, so a result never changes once built.
     */
    private final boolean success;

    private final String name;

    private final String message;

    private final String detail;

    /**
     * Nothing is checked here: any of the three strings may be null and is returned as given.
     */
    public PluginResult(boolean success, String name, String message, String detail)
    {
        this.success = success;
        this.name = name;
        this.message = message;
        this.detail = detail;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getName()
    {
        return name;
    }

    public String getMessage()
    {
        return message;
    }

    public String getDetail()
    {
        return detail;
    }
}
