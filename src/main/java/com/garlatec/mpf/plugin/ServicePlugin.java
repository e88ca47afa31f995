package com.garlatec.mpf.plugin;

import com.garlatec.mpf.component.Component;
import com.garlatec.util.exception.ServerException;
import com.garlatec.util.rmi.ServiceRegistry;

/**
 * A plugin of a server node. Plugins are found through
 * META-INF/services/com.garlatec.mpf.plugin.ServicePlugin; a node loads those whose component id is
 * its own. It registers its remote services (the full set on the client registry, the reduced set
 * on the server registry) and is started and shut down for the components it implements.
 */
public abstract class ServicePlugin implements Component {

	/**
	 * Stays 0 until the subclass sets it. ComponentManager.load compares it with the node's id.
	 */
	private int componentId;

	/**
	 * A subclass must call this before ComponentManager.load checks the id, for example in its
	 * constructor.
	 */
	protected final void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public final int getComponentId() {
		return componentId;
	}

	public abstract void registerComponents(ServiceRegistry registry) throws ServerException;

	public abstract void registerReducedComponents(ServiceRegistry registry) throws ServerException;

	public abstract void onStartup(Class<? extends Component> componentClass) throws Exception;

	public abstract void onShutdown(Class<? extends Component> componentClass);
}
