package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.RevocationStatus;
import com.lanlenix.core.controller.oath.TokenState;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * A row of the REVOCATION_STATUS table; there is one row per TokenState, kept by OATHStorage.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "REVOCATION_STATUS")
@NamedQueries({
    @NamedQuery(name = "RevocationStatusEntity.deleteAllStatuses", query = "delete from RevocationStatusEntity")
})
public class RevocationStatusEntity implements RevocationStatus, OATHEntity, java.io.Serializable
{
    public static final int TYPE_ID = 4;

    // Unlike ProviderEntity, the id is generated by Hibernate on the first store.
    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    // Stored by constant name, so reordering TokenState keeps rows valid but renaming a constant
    // does not. Names must fit in 16 characters.
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS", nullable = false, length = 16)
    private TokenState status;

    public Long getId()
    {
        return id;
    }

    @Override
    public TokenState getStatus()
    {
        return status;
    }

    /**
     * Sets the status.
     */
    public void a(final TokenState status)
    {
        this.status = status;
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
        // Only the status is written, not the id, so a decoded entity has no id.
        return status.name();
    }

    @Override
    public boolean decode(final String data)
    {
        // An unknown name throws IllegalArgumentException.
        status = TokenState.valueOf(data);
        return true;
    }
}
