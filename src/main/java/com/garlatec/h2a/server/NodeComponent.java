package com.garlatec.h2a.server;

import com.garlatec.mpf.component.Component;

/**
 * A component of a node the management server manages.
 */
public interface NodeComponent extends Component {
}
