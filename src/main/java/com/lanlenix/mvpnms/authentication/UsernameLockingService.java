/*
 * Contract for a username locking service: reading and setting the username, locking or finding an
 * account by session key, and obtaining a logger for a class.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.logging.CoreLogger;

public interface UsernameLockingService {

    String getUsername();
    void setUsername(String sessionKey);
    void lockAccount(KeyValueList keys, String sessionKey);
    KeyValueList findAccount(String sessionKey);
    CoreLogger getLogger(Class clazz);

}
