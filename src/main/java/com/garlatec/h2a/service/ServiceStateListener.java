package com.garlatec.h2a.service;

import com.garlatec.h2a.lifecycle.ServerListener;

/**
 * A server listener that follows the state of a service.
 */
public interface ServiceStateListener extends ServerListener {
}
