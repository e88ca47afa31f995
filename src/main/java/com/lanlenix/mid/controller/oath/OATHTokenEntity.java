package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.TokenState;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * A row of the OATH_TOKEN table: a token of a provider with its seed, its event counter, its
 * enabled flag and its revocation status.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "OATH_TOKEN")
@NamedQueries({
    @NamedQuery(name = "OATHTokenEntity.deleteAllTokens", query = "delete from OATHTokenEntity")
})
public class OATHTokenEntity extends OATHToken<ProviderEntity, RevocationStatusEntity> implements OATHEntity
{
    public static final int TYPE_ID = 2;

    /** Debug level, changed only by debugging code. */
    public static int debugLevel;

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "TOKENID", nullable = false)
    private String tokenId;

    @ManyToOne(fetch = FetchType.EAGER, optional = false)
    @JoinColumn(name = "PROVIDER_ID", nullable = false)
    private ProviderEntity provider;

    @Column(name = "SEED")
    private byte[] seed;

    // A new token starts with counter 0 and enabled.
    @Column(name = "COUNTER")
    private Long counter = Long.valueOf(0);

    @Column(name = "ENABLED")
    private boolean enabled = true;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "REVOCATION_STATUS_ID")
    private RevocationStatusEntity revocationStatus;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_ACCESSED")
    private Date lastAccessed;

    public OATHTokenEntity()
    {
    }

    public Long getId()
    {
        return id;
    }

    @Override
    public String getTokenId()
    {
        return tokenId;
    }

    @Override
    public void setTokenId(final String tokenId)
    {
        this.tokenId = tokenId;
    }

    @Override
    public ProviderEntity getProvider()
    {
        return provider;
    }

    @Override
    public void setProvider(final ProviderEntity provider)
    {
        this.provider = provider;
    }

    public byte[] getSeed()
    {
        return seed;
    }

    public void setSeed(final byte[] seed)
    {
        this.seed = seed;
    }

    public Long getCounter()
    {
        return counter;
    }

    public void setCounter(final Long counter)
    {
        this.counter = counter;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public RevocationStatusEntity getRevocationStatus()
    {
        return revocationStatus;
    }

    public void setRevocationStatus(final RevocationStatusEntity revocationStatus)
    {
        this.revocationStatus = revocationStatus;
    }

    public Date getLastAccessed()
    {
        return lastAccessed;
    }

    public void setLastAccessed(final Date lastAccessed)
    {
        this.lastAccessed = lastAccessed;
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

    /**
     * tokenId;providerId;seed;counter;enabled;status;lastAccessed. The row id is not written: a
     * restored token gets a new one.
     */
    @Override
    public String encode()
    {
        // Seven fields in a fixed order that decode relies on; only tokenId is URL-encoded and the
        // status is its enum name. E.g. token "t1" of provider 4, seed bytes 0x01 0xff, counter 3,
        // enabled, no status and no access time encodes as "t1;4;01ff;3;true;;".
        return Codec.text(tokenId) + Codec.SEPARATOR
            + (null == provider ? "" : String.valueOf(provider.getId())) + Codec.SEPARATOR
            + Codec.hex(seed) + Codec.SEPARATOR
            + (null == counter ? "" : counter.toString()) + Codec.SEPARATOR
            + enabled + Codec.SEPARATOR
            + (null == revocationStatus ? "" : revocationStatus.getStatus().name()) + Codec.SEPARATOR
            + (null == lastAccessed ? "" : String.valueOf(lastAccessed.getTime()));
    }

    /**
     * Reads a line written by encode. The provider becomes a reference by id, and the status is
     * the stored row of that state.
     */
    @Override
    public boolean decode(final String data) throws Exception
    {
        // Anything other than exactly seven fields throws IllegalArgumentException.
        String[] f = Codec.fields(data, 7);
        if (f[0].isEmpty() || f[1].isEmpty())
        {
            // A row without token id or provider id is rejected before any field of this entity
            // changes.
            return false;
        }
        // Cleared so storing the decoded token inserts a new row with a generated id.
        id = null;
        tokenId = Codec.untext(f[0]);
        // A reference holding only the provider id; its other fields are left unset.
        provider = new ProviderEntity();
        provider.setId(Long.valueOf(f[1]));
        seed = f[2].isEmpty() ? null : Codec.unhex(f[2]);
        counter = f[3].isEmpty() ? null : Long.valueOf(f[3]);
        // Anything other than "true", in any case, decodes as false.
        enabled = Boolean.parseBoolean(f[4]);
        // The status row is read from the database by state name; an unknown name makes valueOf
        // throw IllegalArgumentException.
        revocationStatus = f[5].isEmpty() ? null
            : OATHStorage.getInstance().getRevocationStatus(TokenState.valueOf(f[5]));
        // Milliseconds since the epoch, as encode writes them.
        lastAccessed = f[6].isEmpty() ? null : new Date(Long.parseLong(f[6]));
        return true;
    }
}
