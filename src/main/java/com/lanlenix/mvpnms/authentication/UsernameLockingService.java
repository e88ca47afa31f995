package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.logging.CoreLogger;

public interface UsernameLockingService {

    String getUsername();
    void setUsername(String uid);
    void lockAccount(KeyValueList keys, String protocol);
    KeyValueList findAccount(String protocol);
    CoreLogger getLogger(Class clazz);

}
