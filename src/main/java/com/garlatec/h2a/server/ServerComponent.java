package com.garlatec.h2a.server;

import com.garlatec.mpf.component.Component;

/**
 * A component that runs inside a server process.
 */
public interface ServerComponent extends Component {
}
