package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.Provider;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * A row of the PROVIDER table. Ids are chosen by OATHStorage when a provider is first stored.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "PROVIDER")
@NamedQueries({
    // Removes every row of PROVIDER, whatever the query's name says.
    @NamedQuery(name = "ProviderEntity.deleteAllTokens", query = "delete from ProviderEntity")
})
public class ProviderEntity extends Provider implements OATHEntity
{
    public static final int TYPE_ID = 3;

    // The id is not generated, so it must be set before the entity is stored.
    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME", nullable = false)
    private String providerName;

    @Column(name = "DIGITS", nullable = false)
    private int digits;

    public ProviderEntity()
    {
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(final Long id)
    {
        this.id = id;
    }

    @Override
    public String getProviderName()
    {
        return providerName;
    }

    @Override
    public void setProviderName(final String providerName)
    {
        this.providerName = providerName;
    }

    @Override
    public int getDigits()
    {
        return digits;
    }

    @Override
    public void setDigits(final int digits)
    {
        this.digits = digits;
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
        // The fields are id, name and digits, in the order decode reads them. A null id would be
        // written as the text "null", which decode cannot parse back.
        return id + Codec.SEPARATOR + Codec.text(providerName) + Codec.SEPARATOR + digits;
    }

    @Override
    public boolean decode(final String data)
    {
        // Always returns true. A malformed number throws NumberFormatException instead of
        // returning false.
        String[] f = Codec.fields(data, 3);
        id = Long.valueOf(f[0]);
        providerName = Codec.untext(f[1]);
        digits = Integer.parseInt(f[2]);
        return true;
    }
}
