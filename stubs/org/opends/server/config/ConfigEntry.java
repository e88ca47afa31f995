// Stand-in for the OpenDS 2.x class of this name: one entry of the server configuration (config.ldif),
// held as an UnboundID Entry.
package org.opends.server.config;

import com.unboundid.ldap.sdk.Entry;

public final class ConfigEntry {

  private final Entry entry;

  public ConfigEntry(Entry entry) {
    this.entry = entry;
  }

  /**
   * Returns the attribute named by the template holding the entry's (first) value, or null when
   * the entry has no such attribute.
   */
  public StringConfigAttribute getConfigAttribute(StringConfigAttribute template) throws ConfigException {
    String[] values = entry.getAttributeValues(template.getName());
    if (values == null || values.length == 0) {
      return null;
    }
    return template.withValue(values[0]);
  }
}
