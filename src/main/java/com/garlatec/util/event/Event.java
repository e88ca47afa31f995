package com.garlatec.util.event;

import java.io.Serializable;

/**
 * Something that happened and is handed to the event handlers whose channel accepts it.
 */
public interface Event extends Serializable {
}
