/*
 * Ties a configuration object to a file path, but sends writing and stream reading to whichever
 * configuration ConfigurationRegistry reports as current rather than to that file. The set, add
 * and delete calls return without effect while StorageConfiguration reports read-only, and reads
 * go straight to the base class.
 */
package com.lanlenix.core.storageconfiguration;

import com.lanlenix.core.common.BaseConfiguration;
import com.lanlenix.core.logging.CoreLogger;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;

/**
 * File-based configuration. Writing is delegated to the current configuration,
 * and changes are ignored while the storage configuration is read-only.
 */
public class FileConfiguration extends BaseConfiguration {

    private File file = null;
    private byte[] cachedBytes = null;

    private final static CoreLogger log = new CoreLogger();
    private String path = null;

    /**
     * Strips at most one leading and one trailing double quote, so "\"conf.xml\"" becomes conf.xml
     * before path and file are set. The path must be non-empty, since its first and last
     * characters are read unguarded. The file is reloaded at the end of construction.
     */
    public FileConfiguration(String file) {
        super(2);
        // strip surrounding quotes
        if (file.charAt(0) == '"') {
            file = file.substring(1);
        }
        if (file.charAt(file.length() - 1) == '"') {
            file = file.substring(0, file.length() - 1);
        }
        this.path = file;
        this.file = new File(file);
        reload();
    }

    /**
     * Neither write method touches this object's file; both return the current registry
     * configuration's result.
     */
    @Override
    public synchronized boolean writeTo(Writer writer) {
        return ConfigurationRegistry.getCurrent().writeConfiguration(writer);
    }

    @Override
    public synchronized boolean writeBytes(byte[] bytes) {
        return ConfigurationRegistry.getCurrent().writeConfiguration(bytes);
    }

    @Override
    public InputStream openStream() {
        return ConfigurationRegistry.getCurrent().openConfigurationStream();
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public String getString(String key) {
        return super.getString(key);
    }

    @Override
    public Enumeration enumerateElements(String key) {
        return super.enumerateElements(key);
    }

    /**
     * Like addValue and deleteKey, this checks the read-only flag on every call, so a value set
     * while read-only is lost rather than deferred.
     */
    @Override
    public void setValue(String key, String value) {
        if (StorageConfiguration.isReadOnly())
            return;
        super.setValue(key, value);
    }

    @Override
    public void addValue(String key, String value) {
        if (StorageConfiguration.isReadOnly())
            return;
        super.addValue(key, value);
    }

    @Override
    public void deleteKey(String key) {
        if (StorageConfiguration.isReadOnly())
            return;
        super.deleteKey(key);
    }
}
