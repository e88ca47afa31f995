// Stand-in for the OpenDS 2.x interface of this name: the configuration handed to a debug log
// publisher. The callers only pass it through.
package org.opends.server.admin.std.server;

public interface DebugLogPublisherCfg {
}
