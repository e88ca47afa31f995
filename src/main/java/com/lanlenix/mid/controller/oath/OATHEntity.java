package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.jobs.Encodable;

import javax.persistence.Table;

/**
 * A row of one of the tables of the OATH token database. Each entity type names its table through
 * its @Table annotation, carries the version of that table, and encodes a row as one line of text
 * for backups.
 */
public interface OATHEntity extends Encodable
{
    /**
     * @return the table name given by the entity's @Table annotation, without quotes
     */
    default String getAnnotatedTableName()
    {
        // Every implementing class must carry @Table, or getAnnotation returns null and this
        // throws NullPointerException; backquotes around the name are dropped.
        return getClass().getAnnotation(Table.class).name().replace("`", "");
    }

    /**
     * @return the version of the table layout of this entity
     */
    int getTableVersion();
}
