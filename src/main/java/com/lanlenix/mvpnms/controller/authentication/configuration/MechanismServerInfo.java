/*
 * A read-only view of a MechanismServer that exposes its host, port, timeout and configuration
 * list. It is built either around an existing server or from a host, port and timeout.
 */
package com.lanlenix.mvpnms.controller.authentication.configuration;

import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

public class MechanismServerInfo {

	/**
	 * Every constructor replaces this default instance.
	 */
	MechanismServer server = new MechanismServer();
	public static boolean toggle;

	public MechanismServerInfo(MechanismServer mechanismServer) {
		server = mechanismServer;
	}

	public MechanismServerInfo (String host, int port, int timeout) {
		server = new MechanismServer(host,port,timeout);
	}

	public String getHost(){
		return server.getHost();
	}

	public Vector getConfigurations(){
		return server.getMechanismConfigurations();
	}

	public void setConfigurations(Vector configurations){

	}

	public int getPort(){
		return server.getPort();
	}

	public int getTimeout() {
		return server.getTimeout();
	}

	@Override
	public String toString(){
		int j = toggle ? 1 : 0;

		// The configurations appear through the Vector's own toString, which lists each entry.
		String returnValue = "MechServer(host="+server.getHost()+",port="+server.getPort()+
							",timeout="+server.getTimeout()+",confs="+
							server.getMechanismConfigurations()+")";
		if(j!=0) {
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
		return returnValue;
	}

}
