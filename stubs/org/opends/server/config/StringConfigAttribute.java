// Stand-in for the OpenDS 2.x class of this name: a string attribute of a configuration entry.
// Callers build one as a template (name, description, flags, default) and get back the attribute
// with the entry's value.
package org.opends.server.config;

import org.opends.messages.Message;

public final class StringConfigAttribute {

  private final String name;
  private final Message description;
  private final boolean required;
  private final boolean multiValued;
  private final boolean requiresAdminAction;
  private final String value;

  public StringConfigAttribute(String name, Message description, boolean required, boolean multiValued,
      boolean requiresAdminAction, String value) {
    this.name = name;
    this.description = description;
    this.required = required;
    this.multiValued = multiValued;
    this.requiresAdminAction = requiresAdminAction;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /** Copy of this template holding another value. */
  StringConfigAttribute withValue(String newValue) {
    return new StringConfigAttribute(name, description, required, multiValued, requiresAdminAction, newValue);
  }

  public String activeValue() {
    return value;
  }
}
