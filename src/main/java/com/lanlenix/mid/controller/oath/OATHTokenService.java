package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathService;
import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.RevocationStatus;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mid.controller.oath.restore.OATHRestoreJob;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OathService of the Authentication Service: tokens, providers and revocation states are read
 * from and written to the OATH token database through OATHStorage.
 */
public class OATHTokenService implements OathService
{
    /**
     * Shared by every instance; the methods only log through it.
     */
    private static CoreLogger logger = new CoreLogger();

    /**
     * How many counter values past the stored one a synchronisation looks at.
     */
    public static final int SYNC_WINDOW = 1000;

    /**
     * @return the providers, or null if the database cannot be read
     */
    @Override
    public List<Provider> listTokens()
    {
        try
        {
            return OATHStorage.getInstance().getProviders();
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to list OATH providers: {0}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns null both when there is no such token and when the database cannot be read, so
     * callers cannot tell the two apart.
     */
    private OATHTokenEntity find(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier)
    {
        try
        {
            return OATHStorage.getInstance().getToken(identifier);
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to read OATH token {0}: {1}", new Object[] { identifier.getTokenId(), e.getMessage() });
            return null;
        }
    }

    /**
     * @return the status of the token, or null if there is no such token
     */
    @Override
    public TokenStatus getTokenStatus(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier)
    {
        OATHTokenEntity token = find(identifier);
        // A token that has no revocation status gives null, the same as a missing token.
        if (null == token || null == token.getRevocationStatus())
        {
            return null;
        }
        return new TokenStatus(token.getRevocationStatus().getStatus());
    }

    @Override
    public boolean setTokenStatus(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier, final TokenStatus status)
    {
        OATHTokenEntity token = find(identifier);
        // Checked before any write, so a null status or state leaves the token untouched.
        if (null == token || null == status || null == status.getStatus())
        {
            return false;
        }
        try
        {
            OATHStorage storage = OATHStorage.getInstance();
            // There is one row per TokenState. If no row exists for this state, the method returns
            // false and stores nothing.
            RevocationStatusEntity entity = storage.getRevocationStatus(status.getStatus());
            if (null == entity)
            {
                return false;
            }
            token.setRevocationStatus(entity);
            storage.store(token);
            return true;
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to set the status of OATH token {0}: {1}", new Object[] { identifier.getTokenId(), e.getMessage() });
            return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <OATHTokenType extends OATHToken<?, ?>> OATHTokenType getToken(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier)
    {
        // Unchecked cast: the caller's type argument is not verified here, so a mismatch surfaces
        // as a ClassCastException where the caller uses the result.
        return (OATHTokenType) find(identifier);
    }

    /**
     * Records a one-time password as used: the value is its offset past the stored counter (what the
     * OATH mechanism passes after a match), so the counter moves one past it and the password, or
     * any earlier one, is not accepted again.
     */
    @Override
    public void updateTokenTimestamp(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier, final Long timestamp)
        throws OathStorageException
    {
        // Unlike the other methods, storage errors are passed on to the caller. A null timestamp
        // throws NullPointerException at the unboxing below.
        OATHStorage storage = OATHStorage.getInstance();
        OATHTokenEntity token = storage.getToken(identifier);
        if (null == token)
        {
            return;
        }
        // A missing counter counts as 0. Example: stored counter 10 and offset 2 give 13, so
        // counter values 10 to 12 are no longer accepted.
        long counter = null == token.getCounter() ? 0 : token.getCounter().longValue();
        token.setCounter(Long.valueOf(counter + timestamp.longValue() + 1));
        token.setLastAccessed(new java.util.Date());
        storage.store(token);
    }

    /**
     * Synchronises the counter of an event token: the given one-time passwords must be the
     * passwords of consecutive counter values, the first within SYNC_WINDOW of the stored counter.
     * On success the counter is set past the last one.
     */
    @Override
    public boolean checkTokenValues(final OATHTokenIdentifier<? extends ProviderIdentifier> identifier, final String... tokenValues)
    {
        OATHTokenEntity token = find(identifier);
        // An empty list of values never synchronises.
        if (null == token || null == token.getSeed() || tokenValues.length == 0)
        {
            return false;
        }
        // Disabled or revoked tokens cannot be resynchronised even with correct passwords.
        if (!token.isEnabled() || !isActive(token.getRevocationStatus()))
        {
            return false;
        }
        int digits = token.getProvider().getDigits();
        long start = null == token.getCounter() ? 0 : token.getCounter().longValue();
        try
        {
            // Example: stored counter 10 tries first-password counters 10 to 1009. The later
            // passwords may reach past the window, at up to 1009 + n - 1.
            for (long c = start; c < start + SYNC_WINDOW; c++)
            {
                boolean all = true;
                // Stops at the first password that does not match this starting counter.
                for (int i = 0; i < tokenValues.length && all; i++)
                {
                    all = hotp(token.getSeed(), c + i, digits).equals(tokenValues[i]);
                }
                if (all)
                {
                    // Example: a match starting at 15 with three passwords stores 18, the first
                    // counter not yet used.
                    token.setCounter(Long.valueOf(c + tokenValues.length));
                    OATHStorage.getInstance().store(token);
                    return true;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            // Falls through to return false, so a failing MAC looks like a mismatch.
            logger.messageSink.error("Failed to compute OTP: {0}", e.getMessage());
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to store the counter of OATH token {0}: {1}", new Object[] { identifier.getTokenId(), e.getMessage() });
        }
        return false;
    }

    private static boolean isActive(final RevocationStatus status)
    {
        // A token with no revocation status counts as active.
        return null == status || com.lanlenix.core.controller.oath.TokenState.ACTIVE == status.getStatus();
    }

    /**
     * HOTP (RFC 4226) with HMAC-SHA1.
     */
    static String hotp(final byte[] seed, final long counter, final int digits) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(seed, "HmacSHA1"));
        byte[] msg = new byte[8];
        // The counter is written as an 8-byte big-endian value. Example: counter 1 gives seven
        // zero bytes followed by 01.
        for (int i = 7; i >= 0; i--)
        {
            msg[i] = (byte) (counter >>> (8 * (7 - i)));
        }
        byte[] h = mac.doFinal(msg);
        // The low nibble of the last byte picks an offset from 0 to 15. HMAC-SHA1 gives 20 bytes,
        // so off + 3 is at most 18 and stays in range.
        int off = h[h.length - 1] & 0xf;
        // Masking the top bit keeps bin a non-negative 31-bit value.
        int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
        // mod is 10^digits, e.g. 1000000 for 6 digits. From 10 digits on it exceeds any bin, so
        // the whole value is used.
        long mod = 1;
        for (int i = 0; i < digits; i++)
        {
            mod *= 10;
        }
        StringBuilder otp = new StringBuilder(Long.toString(bin % mod));
        // Leading zeros are required because checkTokenValues compares strings. Example: 4321 with
        // 6 digits becomes "004321".
        while (otp.length() < digits)
        {
            otp.insert(0, '0');
        }
        return otp.toString();
    }

    @Override
    public ImportJob getImportJob()
    {
        return new OATHImportJob();
    }

    @Override
    public BackupJob getBackupJob()
    {
        return new OATHBackupJob();
    }

    @Override
    public RestoreJob getRestoreJob()
    {
        return new OATHRestoreJob();
    }
}
