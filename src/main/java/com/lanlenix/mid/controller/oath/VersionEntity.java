package com.lanlenix.mid.controller.oath;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * A row of the VERSION table: the layout version of one table of the OATH token database.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "`VERSION`")
@NamedQueries({
    @NamedQuery(name = "VersionEntity.selectAll", query = "from VersionEntity"),
    @NamedQuery(name = "VersionEntity.deleteAllVersions", query = "delete from VersionEntity")
})
public class VersionEntity implements OATHEntity
{
    public static final int TYPE_ID = 1;

    // Keyed by table name, set by the caller and at most 64 characters. The table name is
    // back-quoted so Hibernate quotes it in SQL.
    @Id
    @Column(name = "TABLE_NAME", length = 64)
    private String tableName;

    // The stored layout version of the named table. It is distinct from getTableVersion, which is
    // this table's own.
    @Column(name = "TABLE_VERSION", nullable = false)
    private int version;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(final String tableName)
    {
        this.tableName = tableName;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(final int version)
    {
        this.version = version;
    }

    @Override
    public int getTableVersion()
    {
        return 1;
    }

    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }

    @Override
    public String encode()
    {
        // The fields are the table name and the version, in the order decode reads them.
        return Codec.text(tableName) + Codec.SEPARATOR + version;
    }

    @Override
    public boolean decode(final String data)
    {
        String[] f = Codec.fields(data, 2);
        tableName = Codec.untext(f[0]);
        // A malformed version throws NumberFormatException instead of returning false.
        version = Integer.parseInt(f[1]);
        return true;
    }
}
