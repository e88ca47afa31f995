package com.garlatec.mpf.component;

/**
 * A component a plugin provides. Sub-interfaces name the components; ComponentManager starts a
 * component by starting the plugins that implement it.
 */
public interface Component {
}
