package com.lanlenix.core.entity;

/**
 * An entity object handed out by an administration view for a storage record. Views that do not
 * support entities return null.
 */
public interface Entity {
}
