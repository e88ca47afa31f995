package com.garlatec.util.config;

import java.io.Externalizable;

/**
 * A configuration object stored with its own versioned format.
 */
public interface ConfigEntity extends Externalizable {
}
