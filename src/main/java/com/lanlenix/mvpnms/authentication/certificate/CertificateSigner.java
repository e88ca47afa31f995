/*
 * Runs a certificate signing flow for one user session across repeated authenticate2 calls.
 * initialize reads the stored configuration whose id matches the mechanism: enabled signing
 * clients, time window, CA name patterns and the return-signature flag. It then resolves the CA
 * list. authenticate2 builds a SigningState from each request and acts on its current phase. It
 * then picks the reply from the next phase: a client-selection template, a sign prompt carrying
 * the to-be-signed data, an error, or a verification result. The to-be-signed data and return URL
 * are saved under the session id through the UsernameLockingService at the first step and read
 * back later. initialize must run before authenticate2, since the handler, CA list and client
 * flags it sets are used there, and stop clears them again.
 */
package com.lanlenix.mvpnms.authentication.certificate;

import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.license.License;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.RevocationSource;
import com.lanlenix.core.cms.CodedPkiException;
import com.lanlenix.core.cms.PkiException;
import com.lanlenix.core.cms.PkiValidator;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.text.StringUtil;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.authentication.eid.Client;
import com.lanlenix.mvpnms.controller.authentication.certificates.CaCertificateCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This mechanism handles signing with Certificate. Supports both secmaker NetID and Nexus Personal<br>
 * The state machine controlling this method is represented by {@link SigningState} and its phase values.
 */
public class CertificateSigner implements MechanismHandler {

    /**
     *  Parameter (binary) carrying the to be signed value sent to the user for signing.
     */
    private final static String TBS_PARAMETER = "tbs";

    /**
     * Parameter telling that Secmaker NetID is enabled, sent with the select client template.
     */
    private final static String NETMAKER_NETID_PARAMETER = "netmakerNetid";

    /**
     * Parameter telling that Nexus Personal is enabled, sent with the select client template.
     */
    private final static String NEXUS_PERSONAL_PARAMETER = "nexusPersonal";

    /**
     * Output parameter containing message to user
     */
    private final static String INFO_PARAMETER = "info";

    /**
     * Output parameter containing status of signing, does not exist in case a signing is not performed.
     */
    private final static String STATUS_PARAMETER = "status";

    /**
     * Output parameter containing the return URL.
     */
    private final static String HANDLER_PARAMETER = "handler";

    /**
     *  Output parameter containing the signature.
     */
    private final static String SIGNATURE_PARAMETER = "signature";

    /**
     * CA's to use for validation
     */
    private List<CACertificate> mCAs;

    /**
     * Nexus Personal is enabled as client.
     */
    private boolean mNexusPersonal = false;

    /**
     * Secmaker NetID is enabled as client.
     */
    private boolean mSecmakerNetID = false;
    /**
     * Default signing time window handed to PkiValidator; a "signing time window" configuration
     * entry replaces it with its parsed integer, and reset leaves it unchanged.
     */
    private int mSigningTimeWindow = 43200;

    /**
     * Comma separated names of the CA certificates to use, '*' works as wildcard.
     */
    private String mCANames = "*";

    /**
     * Name of the Authentication Mechanism
     */
    private String mName;

    /**
     * The template sent to the User Management Client informing the user to choose what sign client to use
     */
    private static String SELECT_CLIENT_TEMPLATE = "SelectPkiClientAuth";

    /**
     * The template sent to the User Management Client informing the user to use Netmaker to sign to-be-signed data value.
     */
    private static String NETMAKER_SIGN_TEMPLATE = "NetmakerNetIDSign";

    /**
     * The template sent to the User Management Client informing the user to use Nexus Personal to sign to-be-signed data value.
     */
    private static String NEXUS_SIGN_TEMPLATE = "NexusPersonalSign";
    /**
     * The template sent to the User Management Client when the signing process can not continue.
     */
    private static final String SIGNING_ERROR_TEMPLATE = "SigningError";
    /**
     * Template returned with the verification outcome, used both when the signature validates and
     * when it does not.
     */
    private static final String SIGNING_RESULT_TEMPLATE = "SigningResult";

    /**
     * The name of the parameter containing to-be-signed data in the session.
     */
    private static final String TBS_NAME = "TBS";
    /**
     * Session key for the return URL taken from the first request, read back by verifySignature
     * for the result reply.
     */
    private static final String RETURN_URL_NAME = "RETURN_URL";

    /**
     * Whether the signature is returned to the user in the result
     */
    private boolean mReturnSignature;

    /**
     * Static, so every instance shares it; all log output of this class goes through its
     * messageSink.
     */
    private static CoreLogger LOGGER = new CoreLogger();

    /**
     * Session store used to save and read per-session key-value data under the session id; it is
     * set in initialize and cleared by reset, so it is only present between initialize and stop.
     */
    private UsernameLockingService mHandler;
    /**
     * Ends up true only when the license check passed, a configuration with the mechanism id was
     * found, the storage read succeeded, the time window parsed and at least one client is
     * enabled; initialize returns it.
     */
    private boolean mInitialized;

    /**
     * Loads settings for the mechanism whose id matches mechanismInfo. It returns false at once if
     * the license section is missing; otherwise it runs every check, logs each failure and reports
     * the combined result.
     */
    @Override
    public boolean initialize(MechanismInfo mechanismInfo, UsernameLockingService handler) {
        LOGGER.messageSink.info("Initializing {0} mechanism", getName());
        if (!License.checkSection("Authentication Method/Certificate Signer", true)) {
            return false;
        }
        // Clears client flags, CA list, name and handler from any earlier initialization before
        // the new configuration is read.
        reset();
        // Set to true first so that each later check, including the number parse in
        // readExtendedProperties, can only turn it off.
        mInitialized = true;
        mHandler = handler;

        try {
            // Scans all stored mechanisms for the one whose id equals the given id; the loop
            // breaks at the first match, so only that entry is read.
            List<AuthenticationMechanism> authenticationMechanisms = SuperStorageEntity.findAll(AuthenticationMechanism.class);
            boolean mechanismConfigFound = false;
            for (AuthenticationMechanism authenticationMechanism : authenticationMechanisms) {
                if (authenticationMechanism.getId() == mechanismInfo.getId()) {
                    mechanismConfigFound = true;
                    mName = mechanismInfo.getName();
                    mReturnSignature = authenticationMechanism.isReturnSignature();

                    readExtendedProperties(authenticationMechanism);
                    break;
                }
            }
            // With no matching configuration, readExtendedProperties never runs and both client
            // flags stay false, so the client check below fails too.
            if (!mechanismConfigFound) {
                LOGGER.messageSink.error("Failed to find configuration for Certificate signer mechanism");
                mInitialized = false;
            }
            // The list is built even when no configuration matched and is then filled from
            // mCANames, whose default "*" matches every stored CA.
            mCAs = Collections.synchronizedList(new LinkedList<CACertificate>());
            // adding CAs
            addCaCertificates(mCANames, mCAs);
        } catch (StorageException e) {
            LOGGER.messageSink.error("Failed to fetch mechanism configuration for storage.");
            mInitialized = false;
        }
        // The flow needs at least one enabled client to send a selection or sign template.
        if (!mNexusPersonal && !mSecmakerNetID) {
            LOGGER.messageSink.error("One of Nexus Personal and Secmaker NetID must be set for mechanism");
            mInitialized = false;
        }
        // The configuration dump below runs only when the logger reports it is loggable.
        if (LOGGER.isLoggable()) {
            LOGGER.messageSink.debug("Mechanism name: ", mName);
            LOGGER.messageSink.debug("Initialized: ", mInitialized);
            LOGGER.messageSink.debug("Signing time window: ", mSigningTimeWindow);
            LOGGER.messageSink.debug("CANames (regexp): ", mCANames);
            int i = 1;
            for (CACertificate ca : mCAs) {
                LOGGER.messageSink.error("CA({0}: {1}", new Object[]{i++, ca.toString()});
            }
            LOGGER.messageSink.debug("Nexus Personal enabled: ", mNexusPersonal);
            LOGGER.messageSink.debug("Secmaker NetID enabled: ", mSecmakerNetID);
            LOGGER.messageSink.debug("Return signature: ", mReturnSignature);
        }
        return mInitialized;
    }

    /**
     * Main entry point from server when actions are performed by client is received.
     */
    @Override
    public com.lanlenix.mvpnms.controller.authentication.AuthenticationReply authenticate2(
            com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest authenticationRequest) {
        LOGGER.messageSink.info("authenticate called for {0}.", getMechanismName());

        String sessionId = authenticationRequest.getSessionId();
        // A fresh SigningState is derived from every request together with the enabled client
        // flags; between calls only the session store carries data.
        SigningState signingState = new SigningState(mNexusPersonal, mSecmakerNetID, authenticationRequest);
        LOGGER.messageSink.debug("Current phase: {0}", signingState);

        // The first switch acts on the phase the request arrived in, the second picks the reply
        // from the next phase the state reports.
        switch (signingState.getPhase()) {
            case NONE:
                // At NONE the request's to-be-signed value and return URL are saved for the
                // session before any prompt is sent.
                storeSessionData(signingState, sessionId);
                break;
            case SELECT_CLIENT:
                Client client = signingState.getClient();
                // The chosen client must match an enabled one; for example, a request choosing
                // NEXUS_PERSONAL while only Secmaker NetID is configured puts an error message on
                // the state.
                if (!(Client.NEXUS_PERSONAL.equals(client) && mNexusPersonal)
                        && !(Client.NETMAKER_NETID.equals(client) && mSecmakerNetID)) {
                    LOGGER.messageSink.warn("Mechanism {0} is not configured to use client {1}.", new Object[]{getMechanismName(), client});
                    signingState.setErrorMessage("Mechanism is not configured to use client.");
                }
                break;
            case ERROR:
                LOGGER.messageSink.error(signingState.getErrorMessage());
                break;
            default:
                break;
        }

        switch (signingState.getNextPhase()) {
            case SELECT_CLIENT:
                LOGGER.messageSink.info("Multiple signature clients are enabled. Sending select template for user to select what client to use.");
                // With control code 2 and next phase SELECT_CLIENT, buildReply adds one parameter
                // for each enabled client.
                return buildReply(2, sessionId, SELECT_CLIENT_TEMPLATE, null, null, null, null, "Select certificate signing client", signingState);
            case SIGN:
                LOGGER.messageSink.info("Prompting user with create signature template.");
                // The to-be-signed value comes from the session store, matched by key ignoring
                // case, not from the current request.
                return buildReply(2, sessionId, clientTemplateFor(signingState), findSessionValue(sessionId, TBS_NAME), null, null, null, "Prompt for signature", signingState);
            case FAIL:
                LOGGER.messageSink.info("Failed to continue process due to: " + signingState.getErrorMessage());
                return buildReply(1, sessionId, SIGNING_ERROR_TEMPLATE, null, null, null, SigningStatus.ERROR, signingState.getErrorMessage(), signingState);
            // Both phases lead to checking the signature carried by the request against the
            // to-be-signed value stored for the session.
            case VALIDATE_SIGN:
            case SIGNED:
                return verifySignature(signingState, sessionId);
            default:
                LOGGER.messageSink.warn("Failed to continue signature process for {0}.", new Object[]{getMechanismName()});
                return buildReply(1,
                        sessionId,
                        SIGNING_ERROR_TEMPLATE,
                        null,
                        null,
                        null,
                        SigningStatus.ERROR,
                        "Unkonwn phase in certificate signature mechanism with name " + getMechanismName(),
                        signingState);
        }
    }

    /**
     * Loads the session values and validates the request's signature against the stored
     * to-be-signed data. The check uses the configured time window and one revocation source per
     * selected CA. The result template is returned on both success and failure.
     */
    private com.lanlenix.mvpnms.controller.authentication.AuthenticationReply verifySignature(SigningState signingState, String sessionId) {

        LOGGER.messageSink.info("Verifying signature in {0}", getMechanismName());
        Map<String, String> sessionData = loadSessionData(sessionId);
        String tbs = sessionData.get(TBS_NAME);
        String returnURL = sessionData.get(RETURN_URL_NAME);
        // Both values must have been stored at the NONE step; if either is missing, the reply uses
        // control code 1 and the error template.
        if (StringUtil.isEmpty(tbs) || StringUtil.isEmpty(returnURL)) {
            LOGGER.messageSink.info("A signature was received without a to be signed stored in session. Signature can not be verified");
            return buildReply(1, sessionId, SIGNING_ERROR_TEMPLATE,
                    null, null, null, SigningStatus.ERROR, "No to be signed and/or returnURL stored in session", signingState);
        }
        try {
            // Any validation failure surfaces as a PkiException and becomes a FAIL result below
            // instead of propagating.
            new PkiValidator(signingState.getSignature(), tbs, mSigningTimeWindow, collectRevocationSources()).validate();
            LOGGER.messageSink.info("Signature successfully verified.");

            // The signature is passed on, but buildReply includes it only when mReturnSignature is
            // set.
            return buildReply(2, sessionId, SIGNING_RESULT_TEMPLATE, null, signingState.getSignature(), returnURL, SigningStatus.OK, "Signature successfully verified", signingState);
        } catch (PkiException e) {
            LOGGER.messageSink.debug("Failed to validate signature: {0}", e.getMessage());
            // No signature is passed on failure, and the exception message is appended to the user
            // text; a message "expired" would give "Signature could not be verified: expired".
            return buildReply(2, sessionId, SIGNING_RESULT_TEMPLATE, null, null, returnURL, SigningStatus.FAIL, "Signature could not be verified: " + e.getMessage(), signingState);
        }
    }

    /**
     * Looks up the revocation source for each selected CA by its key in the CA certificate cache,
     * in list order; the first storage failure aborts the whole collection.
     */
    private List<RevocationSource> collectRevocationSources() throws CodedPkiException {
        List<RevocationSource> crlInfos = new LinkedList<RevocationSource>();
        for (CACertificate ca : mCAs) {
            try {
                RevocationSource crlInfo =
                        CaCertificateCache
                                .getInstance().getCaInfoByKey(ca.getKey());
                crlInfos.add(crlInfo);
            } catch (StorageException e) {
                throw new CodedPkiException("Failed to fetch CRL info from storage.");
            }
        }
        return crlInfos;
    }

    /**
     * Linear scan of the session's key-value list that returns the value of the first entry whose
     * key equals name ignoring case, or null when no key matches.
     */
    private String findSessionValue(String sessionId, String name) {
        LOGGER.messageSink.info("Fetching {0} from session {1}", new Object[]{name, sessionId});
        KeyValueList sessionData = mHandler.findAccount(sessionId);
        Iterator<?> iterator = sessionData.iterator();
        while (iterator.hasNext()) {
            KeyValuePair keyValue = (KeyValuePair) iterator.next();
            if (keyValue.getKey().toString().equalsIgnoreCase(name)) {
                return keyValue.getValue().toString();
            }
        }
        return null;
    }

    /**
     * Copies the session's entries into a map keyed with exact case, a later duplicate key
     * overwriting an earlier one. An unknown session gives an empty map, which verifySignature
     * treats as missing data.
     */
    private Map<String, String> loadSessionData(String sessionId) {
        Map<String, String> sessionData = new HashMap<String, String>();

        KeyValueList accountList = mHandler.findAccount(sessionId);
        if (accountList == null) {
            return sessionData;
        }
        Iterator<?> iterator = accountList.iterator();
        while (iterator.hasNext()) {
            KeyValuePair keyValuePair = (KeyValuePair) iterator.next();
            sessionData.put((keyValuePair.getKey().toString()), keyValuePair.getValue().toString());
        }
        // setUsername runs only after a session was found, not on the empty-map path above.
        mHandler.setUsername(sessionId);
        return sessionData;
    }

    /**
     * Maps the client chosen in the state to its sign template; any other client is logged and
     * yields null as the template name.
     */
    private String clientTemplateFor(SigningState signingState) {
        LOGGER.messageSink.info("Fetch what client template to use to trigger a signature for phase {0}.", signingState.getPhase());

        switch (signingState.getClient()) {
            case NEXUS_PERSONAL:
                LOGGER.messageSink.info("Nexus Personal chosen to use for signing");
                return NEXUS_SIGN_TEMPLATE;
            case NETMAKER_NETID:
                LOGGER.messageSink.info("Secmaker NetID chosen to use for signing");
                return NETMAKER_SIGN_TEMPLATE;
            default:
                LOGGER.messageSink.error("Client not supported for mechanism: ", signingState.getClient());
                return null;
        }
    }

    /**
     * Creates a reply with the given control code and always sets session id, template, parameters
     * and the info text as mechanism message. Parameters are filled only for control code 2 and
     * depend on the state's next phase.
     */
    private com.lanlenix.mvpnms.controller.authentication.AuthenticationReply buildReply(int controlCode,
                                                                                         String sessionId,
                                                                                         String templateName,
                                                                                         String tbs,
                                                                                         String signature,
                                                                                         String returnURL,
                                                                                         SigningStatus status,
                                                                                         String infoToUser,
                                                                                         SigningState phase) {
        com.lanlenix.mvpnms.controller.authentication.AuthenticationReply reply = new com.lanlenix.mvpnms.controller.authentication.AuthenticationReply(controlCode);
        com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters params = new com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters();
        switch (controlCode) {
            case 2:
                // For example, next phase SIGN puts the to-be-signed string as bytes under "tbs",
                // while VALIDATE_SIGN puts signature, handler (return URL), status name and info
                // text. Other phases add nothing, and getBytes uses the platform default charset.
                switch (phase.getNextPhase()) {
                    case SELECT_CLIENT:
                        if (mNexusPersonal) {
                            params.put(NEXUS_PERSONAL_PARAMETER, Client.NEXUS_PERSONAL.getIdUsedInClientCommunication());
                        }
                        if (mSecmakerNetID) {
                            params.put(NETMAKER_NETID_PARAMETER, Client.NETMAKER_NETID.getIdUsedInClientCommunication());
                        }
                        break;
                    case SIGN:
                        params.put(TBS_PARAMETER, tbs.getBytes());
                        break;
                    case FAIL:
                        if (returnURL != null) {
                            params.put(SIGNATURE_PARAMETER, "".getBytes());
                        }
                        params.put(HANDLER_PARAMETER, returnURL.getBytes());
                        params.put(STATUS_PARAMETER, status.getName().getBytes());
                        params.put(INFO_PARAMETER, infoToUser.getBytes());
                        break;
                    case VALIDATE_SIGN:
                        // Real signature bytes go out only when returning the signature is
                        // configured; otherwise empty bytes are sent under the same name, so the
                        // key is always present.
                        if (mReturnSignature && signature != null) {
                            params.put(SIGNATURE_PARAMETER, signature.getBytes());
                        } else {
                            params.put(SIGNATURE_PARAMETER, "".getBytes());
                        }
                        params.put(HANDLER_PARAMETER, returnURL.getBytes());
                        params.put(STATUS_PARAMETER, status.getName().getBytes());
                        params.put(INFO_PARAMETER, infoToUser.getBytes());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        reply.setSessionId(sessionId);
        reply.setParameters(params);
        reply.setTemplateName(templateName);
        reply.setMechanismMessage(infoToUser);
        return reply;
    }

    /**
     * Builds a new two-entry key-value list from the request and hands it to lockAccount under the
     * session id.
     */
    private void storeSessionData(SigningState phase, String sessionId) {
        LOGGER.messageSink.info("Storing data for later use in session for mechanism {0}.", getMechanismName());
        KeyValueList keyValueList = null;
        mHandler.findAccount(sessionId);
        mHandler.setUsername(sessionId);
        keyValueList = new KeyValueList();
        // TBS and RETURN_URL are the keys findSessionValue and loadSessionData later read back.
        keyValueList.addEntry(new KeyValuePair(TBS_NAME, phase.getTbs()));
        keyValueList.addEntry(new KeyValuePair(RETURN_URL_NAME, phase.getReturnUrl()));

        mHandler.lockAccount(keyValueList, sessionId);
    }

    /**
     * Clears state through reset and always reports success.
     */
    @Override
    public boolean stop() {
        reset();
        return true;
    }

    @Override
    public String getName() {
        return "CertificateSigner";
    }

    /**
     * Splits the comma-separated names and turns each into a case-insensitive pattern. Every
     * stored CA whose trimmed display name fully matches is added, skipping ones already present.
     * A storage failure logs and returns with the list unchanged.
     */
    private void addCaCertificates(String caNamesString, List<CACertificate> CASet) {
        LOGGER.messageSink.info("Adding CA certs ({0})", caNamesString);
        List<CACertificate> availableCaCerts = new ArrayList<CACertificate>();

        try {
            Iterator<CACertificate> iterator = SearchRuleStore.getInstance().loadAll(CACertificate.class).iterator();
            while (iterator.hasNext()) {
                availableCaCerts.add(iterator.next());
            }
        } catch (StorageException e) {
            LOGGER.messageSink.error("Failed to fetch certificates from configuration. Message: " + e.getMessage());
            e.printStackTrace();
            return;

        }
        // For "Root*, Issuing CA" the tokens are "Root*" and " Issuing CA"; after trimming they
        // become the patterns "Root.*" and "Issuing CA".
        String[] tokens = caNamesString.split(",");
        for (String name : tokens) {
            try {
                boolean found = false;
                // Each "*" becomes ".*"; other characters keep their regex meaning, and a token
                // that does not compile is logged and skipped.
                Pattern matchPattern = Pattern.compile(name.trim().replaceAll("\\x2A", ".*"), Pattern.CASE_INSENSITIVE);
                for (CACertificate availableCaCert : availableCaCerts) {
                    String caCertDisplayName = availableCaCert.getDisplayName().trim();
                    // matches needs the whole display name to fit, so "Root.*" accepts "root ca 2"
                    // but not "Old Root"; contains keeps a CA matched by two tokens from being
                    // added twice.
                    if (matchPattern.matcher(caCertDisplayName).matches() && !CASet.contains(availableCaCert)) {
                        found = true;
                        CASet.add(availableCaCert);
                        LOGGER.messageSink.info("Using CA Certificate with displayname: " + caCertDisplayName + ".");
                    }
                }
                // found is true only if this token added a new CA, so a token whose matches were
                // all added by earlier tokens is logged here too.
                if (!found) {
                    LOGGER.messageSink.warn("No CA certificate added for the configured {0}. Available options: {1}", new Object[]{name, availableCaCerts.toString()});
                }
            } catch (PatternSyntaxException e) {
                LOGGER.messageSink.warn("CA name for {1} authentication method has illegal characters. Only ASCII, numbers and wildcards are allowed. Illegal name: {0}", new Object[]{name, getMechanismName()});
            }
        }
        // An empty list is logged but does not change mInitialized.
        if (CASet.size() == 0) {
            LOGGER.messageSink.error("No CA certificates added  when initializing Certificate Signing Method.");
        }
    }

    /**
     * Clear all members of data
     */
    private void reset() {
        // Only these fields are cleared; the time window, CA names and return-signature flag keep
        // their values.
        this.mInitialized = false;
        this.mSecmakerNetID = false;
        this.mNexusPersonal = false;
        this.mCAs = null;
        this.mName = null;
        this.mHandler = null;
    }

    /**
     * Read extended property and map to setting in this mechanism
     */
    private void readExtendedProperties(AuthenticationMechanism authenticationMechanism) {
        LOGGER.messageSink.info("Reading extended properties for mech: {0}.", getMechanismName());

        // Keys are compared ignoring case, and unknown keys are ignored. A client is enabled only
        // by the value "true" in any case, so "TRUE" enables it and "yes" does not. For the time
        // window and CA names a later entry overrides an earlier one.
        for (MechanismConfiguration mechanismConfiguration : (List<MechanismConfiguration>) authenticationMechanism.getConfigurations()) {
            String key = mechanismConfiguration.getKey();
            String value = mechanismConfiguration.getValue();
            if (key.equalsIgnoreCase("nexus personal enabled")
                    && value.equalsIgnoreCase("true")) {
                mNexusPersonal = true;
            } else if (key.equalsIgnoreCase("netmaker netid enabled")
                    && value.equalsIgnoreCase("true")) {
                mSecmakerNetID = true;
            } else if (key.equalsIgnoreCase("signing time window")) {
                try {
                    mSigningTimeWindow = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    LOGGER.messageSink.error("Failed to parse integer for " + key + ". " + value + " can not be parsed as a number.");
                    // A non-numeric value keeps the previous time window and marks the mechanism
                    // as not initialized, which initialize then returns.
                    mInitialized = false;
                }
            } else if (key.equalsIgnoreCase("ca names")) {
                mCANames = value;
            }

        }
    }

    /**
     * Returns the configured name set in initialize, which is null before that and after stop;
     * getName instead returns the fixed type name.
     */
    public String getMechanismName() {
        return mName;
    }
}
