package com.lanlenix.xpi.assess;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.filesync.FileFacade;
import com.lanlenix.xpi.assess.support.PropertyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the end-point security methods, keys "ServerSettings.*". They are read from a
 * properties file in the ep folder of the policy service: ServerSettings.properties, or, once a
 * method is named, the file after the method's short class name (AssessMethod.properties,
 * AbolishMethod.properties). A missing file leaves every lookup on its default.
 */
public class ServerSettings extends PropertyConfig
{
    /**
     * Any true value makes the loops over settings and plugins stop after their first pass.
     */
    public static boolean flag;

    private String methodName;

    private boolean loaded = false;

    public ServerSettings()
    {
        super();
    }

    /**
     * Names the method whose settings file is read on the first lookup.
     */
    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
        // Rearms loading for the new method's file. Values already set stay, because loading adds
        // only keys without a value.
        this.loaded = false;
    }

    /**
     * Names the method and reads its settings file now.
     */
    public void load(String methodName)
    {
        setMethodName(methodName);
        ensureLoaded();
    }

    private synchronized void ensureLoaded()
    {
        if (loaded)
            return;
        // Set before reading, so a missing or unreadable file is not tried again on every lookup;
        // only setMethodName rearms it.
        loaded = true;

        String name = "ServerSettings";
        if (methodName != null)
            name = methodName.substring(methodName.lastIndexOf('.') + 1);

        String path;
        try
        {
            path = Directories.resolvePath(FileFacade.getFolderForNode(1) + "/ep/" + name + ".properties");
        } catch (Exception e)
        {
            AssessLog.logger.alert("Failed to locate the end-point settings, {0}", e);
            return;
        }

        File file = new File(path);
        if (!file.isFile())
        {
            AssessLog.logger.info("No end-point settings file {0}, using defaults", path);
            return;
        }

        Properties read = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            read.load(in);
        } catch (IOException e)
        {
            AssessLog.logger.alert("Failed to read the end-point settings, {0}", e);
            return;
        }
        // set values stay: a value given before loading wins over the file
        for (String key : read.stringPropertyNames())
        {
            // super.lookup avoids the overridden lookup, which would run ensureLoaded again.
            if (super.lookup(key) == null)
                setValueForKey(key, read.getProperty(key));
        }
    }

    @Override
    public String lookup(String key)
    {
        // Every read loads the settings file first, if it has not been read yet.
        ensureLoaded();
        return super.lookup(key);
    }

    @Override
    public String lookupWithDefault(String key, String defaultValue)
    {
        ensureLoaded();
        return super.lookupWithDefault(key, defaultValue);
    }

    @Override
    public Properties getProperties()
    {
        ensureLoaded();
        return super.getProperties();
    }

    public String getSetting(String key, String defaultValue)
    {
        return lookupWithDefault(key, defaultValue);
    }

    public String getValue(String key, String defaultValue)
    {
        return lookupWithDefault(key, defaultValue);
    }
}
