/*
 * Checks an OATH token identifier field by field in order: the identifier, its token id, its
 * provider, then the provider's id.
 */
package com.lanlenix.core.controller.oath.validation;

import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.util.lang.Preconditions;

public class IdentifierValidator
{

    public static void validate(final OATHTokenIdentifier<? extends ProviderIdentifier> oathTokenIdentifier)
    {
        // Later checks call methods on the identifier and its provider, so those are checked
        // before them.
        Preconditions.check(oathTokenIdentifier, "oathTokenIdentifier may not be null.");
        Preconditions.check(oathTokenIdentifier.getTokenId(), "tokenId may not be null or empty.");
        Preconditions.check(oathTokenIdentifier.getProvider(), "provider may not be null.");
        Preconditions.check(oathTokenIdentifier.getProvider().getId(), "providerId may not be null.");
    }

}
