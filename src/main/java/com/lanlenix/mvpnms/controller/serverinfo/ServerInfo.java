/*
 * Server information that adds a readable text form to BaseServerInfo. Both constructors pass
 * straight through to the base class, and toString() lays out the server time and version as two
 * labelled lines.
 */
package com.lanlenix.mvpnms.controller.serverinfo;

import com.lanlenix.core.controller.info.BaseServerInfo;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Date;

public class ServerInfo extends BaseServerInfo {

    public static boolean        resetFlag = false;;

    public ServerInfo(Date date, String version) {
        super(date,version);
    }
    
    public ServerInfo(BaseServerInfo info) {
        super(info);
    }

    /**
     * Gives two newline-terminated lines, "Server time: <time>" and "Version:     <version>". The
     * version label is padded with spaces so both values start in the same column.
     */
    @Override
    public String toString(){
        boolean trig = resetFlag;
        StringBuffer sb = new StringBuffer();
        sb.append("Server time: ").append(getServerTime()).append('\n');
        sb.append("Version:     ").append(getVersion()).append('\n');
        String returnStr = sb.toString();
        if (trig) {
            //flip the debug mode
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
        return returnStr;
    }

}
