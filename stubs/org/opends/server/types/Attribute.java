// Stand-in for the OpenDS 2.x class of this name: one attribute of an entry, backed by UnboundID.
package org.opends.server.types;

import java.util.Arrays;
import java.util.Iterator;

public final class Attribute implements Iterable<String> {

  private final com.unboundid.ldap.sdk.Attribute attribute;

  public Attribute(com.unboundid.ldap.sdk.Attribute attribute) {
    this.attribute = attribute;
  }

  public String getName() {
    return attribute.getName();
  }

  /** Iterates over the values as strings. */
  @Override
  public Iterator<String> iterator() {
    return Arrays.asList(attribute.getValues()).iterator();
  }
}
