// Stand-in for the OpenDS 2.x class of this name: a distinguished name, parsed by UnboundID's DN.
package org.opends.server.types;

import com.unboundid.ldap.sdk.LDAPException;

public final class DN {

  private final com.unboundid.ldap.sdk.DN dn;

  public DN(com.unboundid.ldap.sdk.DN dn) {
    this.dn = dn;
  }

  /** Throws IllegalArgumentException when the string is not a valid DN. */
  public static DN decode(String dnString) {
    // OpenDS throws the checked DirectoryException for a malformed DN, where this stub throws an
    // unchecked exception.
    try {
      return new DN(new com.unboundid.ldap.sdk.DN(dnString));
    } catch (LDAPException e) {
      throw new IllegalArgumentException("Invalid DN [" + dnString + "]: " + e.getMessage(), e);
    }
  }

  public com.unboundid.ldap.sdk.DN toUnboundID() {
    return dn;
  }

  public String toNormalizedString() {
    return dn.toNormalizedString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DN && dn.equals(((DN) o).dn);
  }

  @Override
  public int hashCode() {
    return dn.hashCode();
  }

  @Override
  public String toString() {
    return dn.toString();
  }
}
