package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.jobs.ImportEntry;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.Outcome;
import com.lanlenix.core.controller.oath.jobs.TokenItem;

import java.util.regex.Pattern;

/**
 * Import job of the Authentication Service: each item is one line of a token file,
 * "tokenId{sep}seed" or "tokenId{sep}seed{sep}counter" with the seed in hex, and becomes a token
 * of the import's provider in the OATH token database.
 */
public class OATHImportJob extends ImportJob
{
    private ProviderEntity provider;

    private String separator = ";";

    private boolean overwrite;

    /**
     * Starts an import into the given provider, which is created if the database does not hold it.
     * The arguments are, in order: provider id, provider name, digits, separator, step time,
     * window size, tolerance and whether existing tokens are overwritten.
     */
    @Override
    public boolean startImport(final long providerId, final String providerName, final int digits, final String separator,
        final int stepTime, final int windowSize, final int tolerance, final boolean overwrite)
    {
        // An empty separator is refused, since a quoted empty pattern would split between every
        // character.
        if (null == separator || separator.isEmpty())
        {
            return false;
        }
        this.separator = separator;
        this.overwrite = overwrite;
        try
        {
            OATHStorage storage = OATHStorage.getInstance();
            // Linear search over all providers; with duplicate ids the last match wins.
            for (Provider p : storage.getProviders())
            {
                if (null != p.getId() && p.getId().longValue() == providerId)
                {
                    provider = (ProviderEntity) p;
                }
            }
            // Only a newly created provider takes the given name and digits; an existing one is
            // used as stored.
            if (null == provider)
            {
                provider = new ProviderEntity();
                provider.setId(Long.valueOf(providerId));
                provider.setProviderName(providerName);
                provider.setDigits(digits);
                storage.store(provider);
            }
            logger.messageSink.info("Starting OATH import into provider {0}", provider.getProviderName());
            return true;
        }
        catch (OathStorageException e)
        {
            logger.messageSink.error("Failed to start OATH import: {0}", e.getMessage());
            return false;
        }
    }

    @Override
    protected int processNext()
    {
        TokenItem item = nextItem();
        if (null == item)
        {
            return 0;
        }
        ImportEntry result = new ImportEntry();
        // Trimmed, so spaces or a trailing carriage return around the line are ignored.
        String line = item.getValue().trim();
        result.setData(line);
        // Quoted so a separator such as "|" or "." matches literally; limit -1 keeps a trailing
        // empty field, so "id;seed;" has three fields and fails when the counter is parsed.
        String[] fields = line.split(Pattern.quote(separator), -1);
        // Set before validation so a rejected line is still reported under its first field.
        result.setObjectReference(fields[0]);
        if (fields.length < 2 || fields.length > 3 || fields[0].isEmpty() || fields[1].isEmpty())
        {
            result.setOutcome(Outcome.FAIL);
            result.setMessage("Could not parse the line " + line);
            processEntry(result);
            // Returns 1 only for a stored token, and 0 for every failure or when no item is left.
            return 0;
        }
        try
        {
            OATHStorage storage = OATHStorage.getInstance();
            OATHTokenEntity token = new OATHTokenEntity();
            token.setTokenId(fields[0]);
            token.setProvider(provider);
            // A bad seed or counter throws IllegalArgumentException (NumberFormatException is
            // one), handled below as a parse failure.
            token.setSeed(Codec.unhex(fields[1]));
            token.setCounter(Long.valueOf(fields.length == 3 ? Long.parseLong(fields[2]) : 0L));
            token.setEnabled(true);
            token.setRevocationStatus(storage.getRevocationStatus(TokenState.ACTIVE));

            // An existing token is replaced only when overwrite was asked for, by deleting it and
            // then storing the new one.
            OATHTokenEntity existing = storage.getToken(token);
            if (null != existing)
            {
                if (!overwrite)
                {
                    result.setOutcome(Outcome.FAIL);
                    result.setMessage("Token already exists");
                    processEntry(result);
                    return 0;
                }
                storage.delete(existing);
            }
            storage.store(token);
            result.setOutcome(Outcome.SUCCESS);
            processEntry(result);
            return 1;
        }
        catch (IllegalArgumentException e)
        {
            result.setOutcome(Outcome.FAIL);
            result.setMessage("Could not parse the line " + line);
        }
        catch (OathStorageException e)
        {
            result.setOutcome(Outcome.FAIL);
            result.setMessage("Failed to store token in database, see logs");
            logger.messageSink.error("Failed to import OATH token {0}: {1}", new Object[] { fields[0], e.getMessage() });
        }
        processEntry(result);
        return 0;
    }
}
