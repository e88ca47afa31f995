package com.lanlenix.core.controller.oath;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * The database the OATH tokens are kept in: JDBC driver, URL and account.
 */
public class OATHDatabaseSettings extends SuperStorageEntity {

    private static final long serialVersionUID = -5307165380112305538L;

    /**
     * The HSQLDB driver by default. URL, user and password stay null until set.
     */
    private String mDriver = "org.hsqldb.jdbcDriver";
    private String mUrl;
    private String mUser;
    private String mPassword;

    /**
     * There is one stored instance, under this fixed name.
     */
    @Override
    public String getValue2() {
        return "OATHDatabaseSettings";
    }

    public String getDriver() {
        return mDriver;
    }

    public void setDriver(String driver) {
        mDriver = driver;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        mUser = user;
    }

    /**
     * The password of the database account named by getUser.
     */
    public String getDatabasePassword() {
        return mPassword;
    }

    public void setDatabasePassword(String password) {
        mPassword = password;
    }
}
