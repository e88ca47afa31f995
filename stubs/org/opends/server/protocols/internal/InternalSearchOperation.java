// Stand-in for the OpenDS 2.x class of this name: a search run inside the process against the
// running directory (DirectoryServer's UnboundID in-memory server); it collects all entries found.
package org.opends.server.protocols.internal;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;

import org.opends.server.core.DirectoryServer;
import org.opends.server.types.CancelRequest;
import org.opends.server.types.SearchResultEntry;

public final class InternalSearchOperation {

  private final List<SearchResultEntry> entries = new ArrayList<>();
  private CancelRequest cancelRequest;

  /** Runs a subtree search; throws IllegalStateException when the directory is not running. */
  public InternalSearchOperation(String baseDN, String filter) throws LDAPSearchException {
    InMemoryDirectoryServer server = DirectoryServer.getBackendServer();
    if (server == null) {
      throw new IllegalStateException("The directory server is not running");
    }
    for (com.unboundid.ldap.sdk.SearchResultEntry e : server.search(baseDN, SearchScope.SUB, filter).getSearchEntries()) {
      entries.add(new SearchResultEntry(e));
    }
  }

  public List<SearchResultEntry> getSearchEntries() {
    return entries;
  }

  /** The search is complete when built, so aborting only records the request. */
  public void abort(CancelRequest request) {
    cancelRequest = request;
  }
}
