/*
 * Builds a ServerInfo by asking the ControllerFactory singleton for base server info and wrapping
 * the result.
 */
package com.lanlenix.mvpnms.controller.serverinfo;

import com.lanlenix.core.controller.info.ControllerException;
import com.lanlenix.core.controller.info.ControllerFactory;

public class ServerInfoFactory {

    /**
     * creates a ServerInfo controller object.
     */
    public static ServerInfo create(int depth) throws ControllerException {
        // The depth is passed unchanged to ControllerFactory. Any ControllerException it throws
        // reaches the caller.
        return new ServerInfo(ControllerFactory.getInstance().getServerInfo(depth));
    }

}
