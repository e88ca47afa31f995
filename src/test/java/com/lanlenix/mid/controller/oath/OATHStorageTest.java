package com.lanlenix.mid.controller.oath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.oath.callback.TokenExportHandler;
import com.lanlenix.core.controller.oath.callback.TokenListHandler;
import com.lanlenix.core.controller.oath.sync.TokenSynchronizer;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs on the in-memory database emptied in setUp, which then holds provider "Acme" with the
 * single token "T-1".
 */
class OATHStorageTest
{
    /** RFC 4226 test secret "12345678901234567890"; its first OTPs are 755224, 287082, 359152. */
    static final String RFC_SEED = "3132333435363738393031323334353637383930";

    private OATHStorage storage;

    private ProviderEntity provider;

    @BeforeEach
    void setUp() throws Exception
    {
        storage = OathTestDatabase.open();
        provider = OathTestDatabase.provider(storage, "Acme");
        OathTestDatabase.token(storage, provider, "T-1", RFC_SEED);
    }

    private OATHTokenIdentifier<ProviderIdentifier> id(String tokenId)
    {
        return new OATHTokenIdentifier<ProviderIdentifier>(tokenId, new ProviderIdentifier(provider.getId()));
    }

    @Test
    void storedTokenIsListedAndItsRevocationStatusReadAndSet() throws Exception
    {
        // Index 0 is the only token, since setUp empties the store first.
        assertEquals("Acme", OathServiceRegistry.getInstance().listTokens().get(0).getProviderName());
        TokenIterator<OATHTokenEntity> it = storage.getTokenIterator(10);
        assertEquals("T-1", it.next().getTokenId());
        assertFalse(it.hasNext());

        assertEquals(TokenState.ACTIVE, OathServiceRegistry.getInstance().getTokenStatus(id("T-1")).getStatus());
        assertTrue(OathServiceRegistry.getInstance().setTokenStatus(id("T-1"), TokenStatus.ofRevoked()));
        OATHTokenEntity read = storage.getToken(id("T-1"));
        assertEquals(TokenState.REVOKED, read.getRevocationStatus().getStatus());
    }

    @Test
    void aSecondTokenWithTheSameIdentifierIsRefused()
    {
        // The seed differs, yet a second "T-1" under the same provider is still refused.
        assertThrows(OathStorageException.class, () -> OathTestDatabase.token(storage, provider, "T-1", "00"));
    }

    @Test
    void statusRequestsAreAnsweredOverTheNodeLink() throws Exception
    {
        Packet set = new Packet(1362);
        set.appendAttribute(new LcpOption(263, new ByteValue("T-1".getBytes())));
        set.appendAttribute(new LcpOption(260, provider.getId().longValue()));
        set.appendAttribute(new LcpOption(261, new ByteValue("ON_HOLD".getBytes())));
        // Attribute 265 is read as the success flag of each reply.
        assertTrue(new TokenListHandler().handle(set).getAttribute(265).getBooleanValue());

        Packet get = new Packet(1361);
        get.appendAttribute(new LcpOption(263, new ByteValue("T-1".getBytes())));
        get.appendAttribute(new LcpOption(260, provider.getId().longValue()));
        Packet reply = new TokenListHandler().handle(get);
        // The status set above is read back through a separate request.
        assertEquals("ON_HOLD", new String(reply.getAttribute(261).getLCPStringValue().getBytes()));
    }

    @Test
    void otpSynchronisationSentByTheCoreIsAnsweredAndMovesTheCounter() throws Exception
    {
        // With the RFC seed, 287082 and 359152 are the OTPs for counters 1 and 2. The pair is
        // accepted and the counter moves past them to 3.
        Packet ok = new TokenExportHandler().handle(TokenSynchronizer.buildSyncPackage(id("T-1"), "287082", "359152"));
        assertTrue(ok.getAttribute(265).getBooleanValue());
        assertEquals(Long.valueOf(3), ((OATHTokenEntity) storage.getToken(id("T-1"))).getCounter());

        // the passwords already used are behind the counter now
        Packet again = new TokenExportHandler().handle(TokenSynchronizer.buildSyncPackage(id("T-1"), "287082", "359152"));
        assertFalse(again.getAttribute(265).getBooleanValue());
    }
}
