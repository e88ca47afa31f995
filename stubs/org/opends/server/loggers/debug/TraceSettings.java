// Stand-in for the OpenDS 2.x class of this name: the trace settings handed to debug publishers.
// The callers only pass it through.
package org.opends.server.loggers.debug;

public final class TraceSettings {
}
