// Stand-in for the OpenDS 2.x class of this name: an entry returned by a search, backed by
// UnboundID's Entry.
package org.opends.server.types;

import java.util.ArrayList;
import java.util.List;

import com.unboundid.ldap.sdk.Entry;

public final class SearchResultEntry {

  private final Entry entry;

  public SearchResultEntry(Entry entry) {
    this.entry = entry;
  }

  public DN getDN() {
    try {
      return new DN(entry.getParsedDN());
    } catch (com.unboundid.ldap.sdk.LDAPException e) {
      throw new IllegalStateException(e);
    }
  }

  public List<Attribute> getAttributes() {
    List<Attribute> attributes = new ArrayList<>();
    for (com.unboundid.ldap.sdk.Attribute a : entry.getAttributes()) {
      attributes.add(new Attribute(a));
    }
    return attributes;
  }
}
