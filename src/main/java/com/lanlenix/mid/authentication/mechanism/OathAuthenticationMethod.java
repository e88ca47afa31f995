/*
 * Implements a one-time-password login mechanism on top of PasswordMechanism, where a user's
 * answer is an OTP alone or a password followed by an OTP. The mechanism and token provider are
 * resolved lazily and cached on the AuthenticationSession, and the user's usable token ids are
 * read from the session's OATH settings. Each attempt is numbered by an increment, which picks a
 * token (increment % token count) and a counter offset (increment / token count); getRetryCount
 * bounds how many increments are tried. On a matching answer, buildCodeResponse either stores the
 * new counter or asks for the next OTP to resynchronize. Numeric states on the session context (0,
 * 1, 3, 5) carry the dialog between requests.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.CredentialStore;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.OATHAuthenticationConfiguration;
import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathServiceRegistry;
import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.user.authentication.OATHAuthenticationSettings;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.license.License;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.text.StringUtil;
import com.lanlenix.core.util.crypto.otp.OtpGenerator;
import com.lanlenix.mid.auth.policy.AuthOutcome;
import com.lanlenix.mid.auth.policy.PasswordSuffixFilter;
import com.lanlenix.mid.controller.oath.OATHTokenEntity;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class OathAuthenticationMethod extends PasswordMechanism {
   /**
    * Used for both the audit entry and the error log when getTokenIds cannot read a token's
    * status.
    */
   private static final String REVOCATION_READ_ERROR = "Failed to read revocation status";
   /**
    * Read once from a JVM system property when the class loads; -1 means no default, and
    * getMechanism then skips the registry lookup unless the session carries its own id.
    */
   private static int defaultMechanismId = Integer.getInteger(
      "com.lanlenix.mid.server.authentication.OATH.default_mech", -1
   );

   @Override
   public String getMechanismName() {
      return "OATH";
   }

   @Override
   protected com.lanlenix.core.controller.authentication.configuration.OATHAuthenticationConfiguration getConfiguration() {
      return AuthenticationConfigurationManager.getInstance().getOathConfiguration();
   }

   @Override
   protected boolean isPasswordRequired() {
      // Any exception from the license check counts as unlicensed, so the method then reports that
      // no password is required.
      try {
         return License.getInstance().isSectionLicensed("Authentication Method/LanleNix OATH");
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   protected OATHAuthenticationSettings getSettings(AuthenticationSession session) {
      return session.getOathSettings();
   }

   @Override
   protected Text getLockedMessage() {
      return MessageKeys.ACCOUNT_LOCKED;
   }

   @Override
   protected String getCredentialName() {
      return "PIN";
   }

   @Override
   protected Packet verifyResponse(final AuthenticationSession session) throws ChallengeException, ProtocolException {
      final OATHAuthenticationSettings settings = this.getSettings(session);
      final AuthenticationMechanism mech = this.getMechanism(session);
      final Provider provider = this.getProvider(session);
      if (provider == null) {
         return this.convertResponse(this.buildRejectionResponse(session));
      }
      session.setResponder(
         new PasswordSuffixFilter(provider.getDigits(), mech.usesPassword(), mech.isPasswordCombined())
      );
      // The stored password may stand in for a typed one only when the user's settings allow it
      // and the mechanism asks for a password at all.
      boolean allowCachedCredential = settings.isUsePasswordFromStorage() && mech.usesPassword();
      return this.authenticate(session, allowCachedCredential).getPacket();
   }

   @Override
   protected Packet buildChangeResponse(final AuthenticationSession session) throws ChallengeException, ProtocolException {
      return this.authenticate(session, false).getPacket();
   }

   @Override
   public UserPassword getChallengeResponse(AuthenticationSession session, int increment) {
      AuthenticationMechanism mech = this.getMechanism(session);
      if (mech == null) {
         return new UserPassword((String)null);
      } else {
         if (mech.usesPassword() && session.getContext().getState() != 1) {
            String password = this.resolvePassword(session);
            // A null password also drops the OTP, so a combined mechanism then expects a null
            // answer.
            return mech.isPasswordCombined() && password != null
               ? new UserPassword(password + this.generateOtp(session, increment))
               : new UserPassword(password);
         } else {
            return new UserPassword(this.generateOtp(session, increment));
         }
      }
   }

   /**
    * Prefers the value already held by the session's responder and falls back to the password in
    * the user's OATH settings. The result is written back into the responder, so later attempts in
    * the same session reuse it without another settings read.
    */
   private String resolvePassword(AuthenticationSession session) {
      String password = null;
      CredentialStore store = session.getResponder();
      if (store != null) {
         password = store.getValue();
      }

      if (password == null) {
         password = session.getOathSettings().getPassword(session.getUser().getUserLink());
      }

      if (store != null) {
         store.setValue(password);
      }

      return password;
   }

   private String generateOtp(AuthenticationSession session, int increment) {
      // Each failure path writes an audit entry and returns null instead of an OTP, so the attempt
      // cannot match.
      Provider provider = this.getProvider(session);
      if (provider == null) {
         this.logAudit(session, "OATH token provider is unavailable.");
         return null;
      } else {
         stateCheck: {
            // Only states 0 and 1 have an OTP defined; any other state is audited as unsupported.
            boolean intSync = session.getContext().getState() == 0 || session.getContext().getState() == 1;
            if (intSync) {
               break stateCheck;
            }

            this.logAudit(session, "Unsupported OATH state " + session.getContext().getState() + ".");
            return null;
         }

         OATHTokenEntity token = null;
         List<String> tokenIds = this.getTokenIds(session);
         if (tokenIds.isEmpty()) {
            this.logAudit(session, "Token " + session.getUserName() + " not found in database.");
            return null;
         } else {
            // Tokens are cycled before the offset grows. With 3 tokens, increments 0, 1 and 2 try
            // each token at offset 0, and increments 3, 4 and 5 try them again at offset 1.
            String tokenId = tokenIds.get(increment % tokenIds.size());
            ProviderIdentifier providerIdentifier = new ProviderIdentifier(provider.getId());
            OATHTokenIdentifier<ProviderIdentifier> tokenIdentifier = new OATHTokenIdentifier<>(tokenId, providerIdentifier);
            token = (OATHTokenEntity)OathServiceRegistry.getInstance().getToken(tokenIdentifier);
            if (token == null) {
               this.logAudit(session, "Token " + session.getUserName() + " not found in database.");
               return null;
            } else {
               Long counter = null;

               // A runtime failure while reading the stored counter is audited and ends the
               // attempt.
               try {
                  counter = token.getCounter();
               } catch (RuntimeException e) {
                  this.logAudit(session, "Failed to get counter for token " + token.getTokenId() + ", " + e.getMessage());
                  return null;
               }

               Long counterValue = null;
               // The counter offset depends on the evaluated outcome. Normal OTP attempts add
               // increment / token count to the stored counter, e.g. counter 40, 3 tokens and
               // increment 7 give 42. A resync attempt instead adds the offset that
               // verifyAndUpdateCounter saved in the context.
               AuthOutcome outcome = AuthOutcome.evaluate(session, this.getMechanism(session));
               switch (outcome.getState()) {
                  case OTP_SENT:
                  case PASSWORD_AND_OTP_SENT:
                     counterValue = counter + increment / tokenIds.size();
                     break;
                  case OTP_RESYNC_SENT:
                     counterValue = counter + session.getContext().getCounterValue();
               }

               try {
                  // The OTP is derived from the token seed and the chosen counter, with as many
                  // digits as the provider specifies.
                  return OtpGenerator.generate(token.getSeed(), counterValue, provider.getDigits(), false, -1);
               } catch (OathStorageException e) {
                  e.printStackTrace();
                  this.logAudit(session, "Failed to generate OTP, " + e.getMessage());
                  return null;
               }
            }
         }
      }
   }

   @Override
   public int getRetryCount(AuthenticationSession session) {
      if (!session.getContext().isVerified()) {
         return 0;
      } else {
         Provider provider = this.getProvider(session);
         if (provider == null) {
            this.logAudit(session, "OATH token provider is unavailable, method id " + session.getMechanismId());
            return 0;
         } else {
            List<String> tokenIds = this.getTokenIds(session);
            if (tokenIds.size() <= 0) {
               return 0;
            } else if (this.getMechanism(session).usesPassword()
               && !this.getSettings(session).isUsePasswordFromStorage()
               && this.getChallengeResponse(session, 0).isEmpty()) {
               // When a typed password is required, an empty expected answer at increment 0 means
               // no usable password was found. This is audited and allows no attempts.
               this.logAuditArgs(session, "Stored {1} empty for {0} Authentication. Bad encryption keys?", this.getMessageArguments());
               return 0;
            } else {
               AuthOutcome outcome = AuthOutcome.evaluate(session, this.getMechanism(session));
               switch (outcome.getState()) {
                  case PASSWORD_AND_OTP_SENT:
                  case OTP_SENT:
                     return tokenIds.size()
                           * AuthenticationConfigurationManager.getInstance().getOathConfiguration().getLookAheadWindow()
                        + 1;
                  case OTP_RESYNC_SENT:
                     return tokenIds.size() + 1;
                  case PASSWORD_SENT:
                     return 1;
                  default:
                     this.logAudit(session, "Unsupported OATH state " + session.getContext().getState() + ".");
                     return 0;
               }
            }
         }
      }
   }

   @Override
   public AuthResponse buildFailureResponse(AuthenticationSession session) {
      boolean debug = PasswordMechanism.debugMode;
      AuthResponse response = new AuthResponse();
      response.setCode(AuthResponse.REJECT);
      if (session.getContext().isVerified()) {
         switch (session.getContext().getState()) {
            case 1:
               this.logAudit(session, "User failed to enter next OTP to resynchronize");
               if (debug) {
                  this.logAuditArgs(session, "User failed to enter correct OTP for {0} authentication", this.getMessageArguments());
               }
               break;
            default:
               this.logAuditArgs(session, "User failed to enter correct OTP for {0} authentication", this.getMessageArguments());
         }

         response.setMessage(MessageFactory.create(MessageKeys.INCORRECT_OTP));
         if (debug) {
            response.setMessage(this.getPendingMessage(session));
         }
      } else {
         response.setMessage(this.getPendingMessage(session));
      }

      this.recordFailedLogin(session);
      return session.getContext().isVerified() ? response : this.buildRejectionResponse(session);
   }

   private Provider getProvider(AuthenticationSession session) {
      // Returns the provider cached on the session if there is one. Otherwise it lists providers
      // from the registry and picks the one equal to the mechanism's configured provider. The
      // result is cached only when found, so a failed lookup is retried on the next call. An
      // exception while listing is printed and handled like an empty registry.
      boolean debug = PasswordMechanism.debugMode;
      Provider provider = session.getProvider();
      if (provider != null) {
         return provider;
      } else {
         List<Provider> providers = null;

         try {
            providers = OathServiceRegistry.getInstance().listTokens();
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (providers == null) {
            this.logAudit(session, "Could not get OATH providers!");
            return null;
         }

         AuthenticationMechanism mech = this.getMechanism(session);
         if (mech == null) {
            return null;
         } else if (mech.getProvider() == null) {
            // A mechanism without a configured provider can never match, so the lookup stops here
            // with an audit entry.
            this.logAudit(session, "The mechanism with ID " + mech.getId() + " is missing OATH provider!");
            return null;
         } else {
            for (Provider p : providers) {
               if (p.equals(mech.getProvider())) {
                  provider = p;
               }

               if (debug) {
                  break;
               }
            }

            if (provider != null) {
               session.setProvider(provider);
            }

            return provider;
         }
      }
   }

   private synchronized AuthenticationMechanism getMechanism(AuthenticationSession session) {
      // Synchronized on this instance. Returns the session's mechanism if set; otherwise it uses
      // the session's mechanism id, or the default id when the session has none. The result is
      // stored on the session via setMechanism, whose return value is handed back.
      boolean debug = PasswordMechanism.debugMode;
      AuthenticationMechanism mech = session.getMechanism();
      if (mech != null) {
         return mech;
      } else {
         int mechId = defaultMechanismId;
         if (session.getMechanismId() != null) {
            mechId = session.getMechanismId();
         }

         // With a usable id, the registry result is stored even when null. A StorageException is
         // printed and also leaves it null.
         if (mechId != -1) {
            AuthenticationMechanism fetchedMech = null;

            try {
               fetchedMech = MechanismRegistry.getInstance().getMechanismById(mechId);
               if (fetchedMech == null) {
                  this.logAudit(session, "Could not get Authentication Mechanism with ID " + mechId + "!");
               }
            } catch (StorageException e) {
               e.printStackTrace();
            }

            if (!debug) {
               return session.setMechanism(fetchedMech);
            }
         }

         // Without an id, cached mechanisms of the OATH class are folded through selectPreferred.
         // The result is null when none matches.
         for (AuthenticationMechanism m : MechanismRegistry.getInstance().getCachedMechanisms()) {
            if ("com.lanlenix.mvpnms.authentication.radius.MIDOATH".equals(m.getClassName())) {
               mech = selectPreferred(mech, m);
            }

            if (debug) {
               break;
            }
         }

         return session.setMechanism(mech);
      }
   }

   // Prefers a mechanism that combines password and OTP over one that does not.
   private static AuthenticationMechanism selectPreferred(AuthenticationMechanism current, AuthenticationMechanism candidate) {
      // For the first match, current is null and the candidate is taken as it stands.
      if (current == null) {
         current = candidate;
      }

      // A current mechanism that uses a password without combining it is replaced by the
      // candidate, whatever the candidate's flags. One that uses no password is kept unless the
      // candidate combines password and OTP.
      if (current.usesPassword()) {
         if (current.isPasswordCombined()) {
            return current;
         }

         return candidate;
      }

      if (candidate.usesPassword() && candidate.isPasswordCombined()) {
         return candidate;
      }

      return current;
   }

   @Override
   public AuthResponse buildCodeResponse(AuthenticationSession session, int increment) {
      Provider provider = this.getProvider(session);
      if (provider == null) {
         if (session.getContext() != null) {
            session.getContext().setFailureReason("No OATH token provider available.");
         }

         return this.buildRejectionResponse(session);
      } else {
         this.logFormattedArgs(session, "User entered correct {1} for {0} authentication", this.getMessageArguments());
         if (!session.getContext().isVerified()) {
            return this.buildRejectionResponse(session);
         } else {
            List<String> tokenIds = this.getTokenIds(session);
            int numberOfTokens = tokenIds.size();
            if (tokenIds.size() <= 0) {
               AuthResponse response = new AuthResponse();
               response.setCode(AuthResponse.REJECT);
               return response;
            } else {
               // Uses the same increment-to-token mapping as generateOtp, so the counter that gets
               // updated belongs to the token that produced the matching OTP.
               String tokenId = tokenIds.get(increment % numberOfTokens);
               if (tokenId == null) {
                  AuthResponse response = new AuthResponse();
                  response.setCode(AuthResponse.REJECT);
                  return response;
               } else {
                  AuthOutcome outcome = AuthOutcome.evaluate(session, this.getMechanism(session));
                  AuthResponse response = new AuthResponse();
                  switch (outcome.getAction()) {
                     case CHECK_RESYNC_AND_PASSWORD_EXPIRY:
                        // The password-expiry check runs after verification and may change the
                        // verified response.
                        AuthResponse verifiedResponse = this.verifyAndUpdateCounter(session, increment, provider, numberOfTokens, tokenId, true);
                        this.checkPasswordChange(session, verifiedResponse);
                        return verifiedResponse;
                     case CHECK_PASSWORD_EXPIRY_THEN_PROMPT_FOR_OTP:
                        // The expiry check sees an empty response first; only when it sets no
                        // message is the user asked for the next OTP to resynchronize.
                        this.checkPasswordChange(session, response);
                        if (StringUtil.isEmpty(response.getMessage())) {
                           this.addResyncPrompt(session, response);
                        }

                        return response;
                     case CHECK_RESYNC:
                        return this.verifyAndUpdateCounter(session, increment, provider, numberOfTokens, tokenId, true);
                     case RESYNC:
                        // A failed counter write rejects. On success, a context still awaiting
                        // resync gets the challenge question instead of an accept.
                        if (!this.updateCounter(session, increment, provider, numberOfTokens, tokenId)) {
                           response.setCode(AuthResponse.REJECT);
                           return response;
                        } else {
                           if (session.getContext().isAwaitingResync()) {
                              response.setCode(AuthResponse.CHALLENGE);
                              response.setMessage(this.getChallengeQuestionText(session));
                              if (!PasswordMechanism.debugMode) {
                                 return response;
                              }
                           }

                           response.setCode(AuthResponse.ACCEPT);
                           response.setMessage(MessageFactory.create(MessageKeys.ACCESS_ACCEPTED));
                           return response;
                        }
                     case REJECT:
                        response.setCode(AuthResponse.REJECT);
                        return response;
                     default:
                        return null;
                  }
               }
            }
         }
      }
   }

   private void addResyncPrompt(AuthenticationSession session, AuthResponse response) {
      // Moves the context to state 1, so the next answer is checked as an OTP-only resync reply by
      // getChallengeResponse and generateOtp.
      response.setCode(AuthResponse.CHALLENGE);
      response.setMessage(MessageFactory.create(MessageKeys.RESYNC_PROMPT));
      session.getContext().setState(1);
   }

   private boolean updateCounter(AuthenticationSession session, int increment, Provider provider, int numberOfTokens, String tokenId) {
      // Only an answer at offset 0 (increment below the token count) writes anything. It saves the
      // account and passes the context's saved resync offset to updateTokenTimestamp. A write
      // failure is audited and returns false.
      if (increment / numberOfTokens != 0) {
         return true;
      } else {
         this.persistAccount(session);

         try {
            ProviderIdentifier providerIdentifier = new ProviderIdentifier(provider.getId());
            OATHTokenIdentifier<ProviderIdentifier> tokenIdentifier = new OATHTokenIdentifier<>(tokenId, providerIdentifier);
            Long counter = new Long(session.getContext().getCounterValue());
            OathServiceRegistry.getInstance().updateTokenTimestamp(tokenIdentifier, counter);
            return true;
         } catch (Exception e) {
            e.printStackTrace();
            this.logAudit(session, "Failed to update counter for token " + session.getUserName() + ", " + e.getMessage());
            return false;
         }
      }
   }

   private AuthResponse verifyAndUpdateCounter(AuthenticationSession session, int increment, Provider provider, int numberOfTokens, String tokenId, boolean allowReprompt) {
      // The offset is increment / numberOfTokens. If the resync threshold is nonzero and the
      // offset reaches it, nothing is stored; offset + 1 is saved and the next OTP is requested.
      // E.g. threshold 5, 2 tokens and increment 11 give offset 5, so counterValue becomes 6.
      // Otherwise the account and offset are stored, and only an ACTIVE token status lets the
      // answer through.
      OATHAuthenticationConfiguration configuration = AuthenticationConfigurationManager.getInstance().getOathConfiguration();
      if (configuration.getResyncThreshold() != 0 && increment / numberOfTokens >= configuration.getResyncThreshold()) {
         this.logDebug(session, "User must resynchronize. Will prompt for next OTP");
         session.getContext().setCounterValue(increment / numberOfTokens + 1);
         // allowReprompt is passed as enterResync, so the context moves to state 1 only when the
         // caller asks for it.
         return this.buildPromptResult(session, false, allowReprompt);
      } else {
         this.persistAccount(session);

         try {
            ProviderIdentifier providerIdentifier = new ProviderIdentifier(provider.getId());
            OATHTokenIdentifier<ProviderIdentifier> tokenIdentifier = new OATHTokenIdentifier<>(tokenId, providerIdentifier);
            // A failure to store the offset rejects before the token status is checked.
            OathServiceRegistry.getInstance().updateTokenTimestamp(tokenIdentifier, new Long(increment / numberOfTokens));
         } catch (Exception e) {
            this.logAudit(session, "Failed to update counter for token " + session.getUserName() + ", " + e.getMessage());
            AuthResponse response = new AuthResponse();
            response.setCode(AuthResponse.REJECT);
            return response;
         }

         AuthResponse response = new AuthResponse();

         try {
            ProviderIdentifier providerIdentifier = new ProviderIdentifier(provider.getId());
            OATHTokenIdentifier<ProviderIdentifier> tokenIdentifier = new OATHTokenIdentifier<>(tokenId, providerIdentifier);
            TokenStatus revokeStatus = OathServiceRegistry.getInstance().getTokenStatus(tokenIdentifier);
            // Any status other than ACTIVE rejects, including ON_HOLD; ON_HOLD only adds a debug
            // log entry.
            if (revokeStatus.getStatus() != TokenState.ACTIVE) {
               if (revokeStatus.getStatus() == TokenState.ON_HOLD) {
                  this.logDebug(session, "Revocation Status is ON_HOLD, rejecting user.");
               }
               response.setCode(AuthResponse.REJECT);
               return response;
            }
         } catch (Exception e) {
            // A status read failure rejects rather than accepting an unchecked token.
            this.logDebug(session, "Cannot fetch user token revocation status, " + e.getMessage());
            response.setCode(AuthResponse.REJECT);
            return response;
         }

         response.setCode(AuthResponse.ACCEPT);
         response.setMessage(MessageFactory.create(MessageKeys.ACCESS_ACCEPTED));
         // An accepted answer still becomes a challenge when the context awaits resync, so the
         // user is asked the challenge question.
         if (response.getCode() == AuthResponse.ACCEPT && session.getContext().isAwaitingResync()) {
            response.setCode(AuthResponse.CHALLENGE);
            response.setMessage(this.getChallengeQuestionText(session));
         }

         return response;
      }
   }

   private AuthResponse buildPromptResult(AuthenticationSession session, boolean resync, boolean enterResync) {
      // Always returns a challenge. When resync is true, the password-changed prompt is used;
      // otherwise the next-OTP prompt is used. enterResync decides whether the context moves to
      // state 1.
      boolean debug = PasswordMechanism.debugMode;
      AuthResponse response = new AuthResponse();
      response.setCode(AuthResponse.CHALLENGE);
      if (resync) {
         response.setMessage(MessageFactory.create(MessageKeys.PASSWORD_CHANGED_PROMPT));
         if (debug) {
            response.setMessage(MessageFactory.create(MessageKeys.NEXT_OTP_PROMPT));
         }
      } else {
         response.setMessage(MessageFactory.create(MessageKeys.NEXT_OTP_PROMPT));
      }

      if (enterResync) {
         session.getContext().setState(1);
      }

      return response;
   }

   private List<String> getTokenIds(AuthenticationSession session) {
      // Collects ids of the user's tokens that belong to the resolved provider and are not
      // REVOKED, in the order the settings list them. ON_HOLD tokens stay in the list and are
      // rejected later by verifyAndUpdateCounter. Each call reads every token's status again.
      boolean debug = PasswordMechanism.debugMode;
      Provider provider = this.getProvider(session);
      if (provider == null) {
         this.logDebug(session, "Cannot fetch user token, since a provider is not available.");
         return Collections.emptyList();
      } else {
         OATHAuthenticationSettings settings = session.getOathSettings();
         List<String> tokens = new ArrayList<>();

         scan: {
            try {
               for (OATHToken token : settings.getListOfTokens()) {
                  Provider tProvider = token.getProvider();
                  if (tProvider.equals(provider)) {
                     TokenStatus revokeStatus = OathServiceRegistry.getInstance().getTokenStatus(token);
                     if (revokeStatus.getStatus() != TokenState.REVOKED || debug) {
                        tokens.add(token.getTokenId());
                     }
                  }

                  if (debug) {
                     break scan;
                  }
               }
            } catch (LcpException e) {
               this.logAudit(session, REVOCATION_READ_ERROR);
               logger.messageSink.error("{0}, {1}", new String[]{REVOCATION_READ_ERROR, e.getMessage()});
               return Collections.emptyList();
            } catch (StorageException e) {
               this.logAudit(session, REVOCATION_READ_ERROR);
               logger.messageSink.error("{0}, {1}", new String[]{REVOCATION_READ_ERROR, e.getMessage()});
               return Collections.emptyList();
            }
         }

         return tokens;
      }
   }

   @Override
   protected Text getFailureMessage() {
      return MessageKeys.LOGIN_FAILED;
   }

   @Override
   protected Text getSuccessMessage() {
      return MessageKeys.LOGIN_SUCCEEDED;
   }

   @Override
   protected Text getExpiredMessage() {
      return MessageKeys.PASSWORD_EXPIRED;
   }

   @Override
   protected Text getExpiryWarningMessage() {
      return MessageKeys.PASSWORD_EXPIRY_WARNING;
   }

   @Override
   protected int getPasswordMaxAgeDays() {
      // Password age limit comes from the OATH configuration rather than from the user's settings.
      return this.getConfiguration().getPasswordMaxAge();
   }

   @Override
   protected void buildConditionalResponse(AuthenticationSession session, AuthResponse response) {
      // Always challenges for an OTP, whatever the session state.
      response.setCode(AuthResponse.CHALLENGE);
      response.setMessage(MessageFactory.create(MessageKeys.ENTER_OTP));
   }

   @Override
   protected Packet buildInitialResponse(AuthenticationSession session) {
      OATHAuthenticationConfiguration configuration = this.getConfiguration();
      PasswordChangeListener listener = new PasswordChangeListener(this, session);
      PasswordPolicyEnforcer policy = new PasswordPolicyEnforcer(configuration, listener);
      OATHAuthenticationSettings userSettings = this.getSettings(session);
      policy.setPreviousPasswords(userSettings.getPasswordHistory());
      String password = this.getAnswer(session);
      if (policy.validate(password)) {
         SessionContext context = session.getContext();
         context.setResponse(password);
         context.setState(3);
         this.logAuditArg(session, "User asked to verify {0} password", this.getMechanismName());
         return this.buildMessagePacket(session, MessageKeys.VERIFY_PASSWORD_PROMPT);
      } else {
         return listener.getResult();
      }
   }

   @Override
   protected void buildMessageResponse(AuthenticationSession session, AuthResponse response) {
      boolean debug = PasswordMechanism.debugMode;
      if (this.getMechanism(session).usesPassword()) {
         if (this.getMechanism(session).isPasswordCombined()) {
            if (session.getContext().getCounterValue() == 0L) {
               session.getContext().setState(5);
               response.setMessage(MessageFactory.create(MessageKeys.OTP_REQUIRED_PROMPT));
               if (!debug) {
                  response.setCode(AuthResponse.CHALLENGE);
                  response.setPacket(this.convertResponse(response));
                  return;
               }
            }

            session.getContext().setState(1);
            response.setMessage(MessageFactory.create(MessageKeys.RESYNC_PASSWORD_OTP_PROMPT));
            if (!debug) {
               response.setCode(AuthResponse.CHALLENGE);
               response.setPacket(this.convertResponse(response));
               return;
            }
         }

         session.getContext().setState(1);
         response.setMessage(MessageFactory.create(MessageKeys.RESYNC_OTP_PROMPT));
         if (debug) {
            session.getContext().setState(5);
            response.setMessage(MessageFactory.create(MessageKeys.OTP_REQUIRED_PROMPT));
         }
      } else {
         session.getContext().setState(5);
         response.setMessage(MessageFactory.create(MessageKeys.OTP_REQUIRED_PROMPT));
      }

      response.setCode(AuthResponse.CHALLENGE);
      response.setPacket(this.convertResponse(response));
   }

   @Override
   protected void buildResponseWithMessage(AuthenticationSession session, AuthResponse response) {
      boolean debug = PasswordMechanism.debugMode;
      response.setCode(AuthResponse.CHALLENGE);
      // A completed password change gets its own prompt; otherwise the user is asked for an OTP.
      if (session.getContext().isChangeComplete()) {
         response.setMessage(MessageFactory.create(MessageKeys.CHANGE_COMPLETE_PROMPT));
         if (!debug) {
            return;
         }
      }

      response.setMessage(MessageFactory.create(MessageKeys.ENTER_OTP));
   }

   @Override
   protected Packet buildDeniedResponse(AuthenticationSession session) {
      if (session.getContext().isAwaitingResync()) {
         return this.buildChallengeResponse(session);
      } else if (this.getMechanism(session).usesPassword() && this.getMechanism(session).isPasswordCombined()) {
         return this.buildDefaultResponse(session);
      } else {
         session.getContext().setState(1);
         return this.buildMessagePacket(session, MessageKeys.RESYNC_PROMPT);
      }
   }

   @Override
   protected Packet buildAcceptResponse(AuthenticationSession session) {
      SessionContext context = session.getContext();
      String newPassword = this.getAnswer(session);
      UserPassword answer = new UserPassword(newPassword);
      if (answer.equals(context.getStoredPassword())) {
         // The password is changed before the outcome is evaluated, so it takes effect even when a
         // prompt follows.
         Packet newPass = this.changePassword(session, newPassword);
         AuthResponse response = new AuthResponse();
         AuthOutcome outcome = AuthOutcome.evaluate(session, this.getMechanism(session));
         switch (outcome.getAction()) {
            case RESYNC:
               // After a password change, the RESYNC action shows the password-changed prompt
               // without entering state 1.
               return this.convertResponse(this.buildPromptResult(session, true, false));
            default:
               break;
            case PASSWORD_CHANGE_SUCCESS_THEN_PROMPT_FOR_OTP:
               session.getContext().setState(1);
               return this.buildMessagePacket(session, MessageKeys.PASSWORD_CHANGED_RESYNC_PROMPT);
            case PROMPT_FOR_OTP:
               this.addResyncPrompt(session, response);
               return this.convertResponse(response);
            case ACCEPT:
               // The packet from changePassword is returned only when the context marks the change
               // complete; otherwise the default response follows.
               if (context.isChangeComplete()) {
                  return newPass;
               }

               return this.buildDefaultResponse(session);
         }
      }

      this.logAudit(session, "User failed to verify new password");
      return this.buildMessagePacket(session, MessageKeys.PASSWORD_MISMATCH);
   }
}
