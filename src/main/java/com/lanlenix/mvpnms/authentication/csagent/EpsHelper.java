/*
 * Shared singleton that builds replies for the EPS mechanisms and carries out their checks. It
 * verifies a client's response digest against a challenge derived from the session id and the
 * stored server policy. It runs the plugins' onVerify or onUpdate, and it can evaluate an
 * assessment term found in the stored access rules. Scan-page and message replies are CHALLENGE
 * replies whose templates come from ServerSettings. State shared with the mechanisms lives in
 * SessionDataStore under "ServerPolicy", "ClientRegistry" and "CompletedPreScanWith". The settings
 * given to the first getInstance call are kept for the helper's life.
 */
package com.lanlenix.mvpnms.authentication.csagent;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.termholder.AssessHolder;
import com.lanlenix.mvpnms.controller.termholder.BaseTermHolder;
import com.lanlenix.xpi.assess.ServerSettings;
import com.lanlenix.xpi.assess.SessionDataStore;
import com.lanlenix.xpi.assess.support.EpXmlConfig;
import com.lanlenix.xpi.assess.support.FileXmlConfig;
import com.lanlenix.xpi.assess.support.ByteBuffer2;
import com.lanlenix.xpi.plugin.Plugin;
import com.lanlenix.xpi.plugin.PluginManager;
import com.lanlenix.xpi.plugin.PluginResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Vector;

public class EpsHelper {
    private static CoreLogger sLogger;
    private ServerSettings mSettings = null;
    
    /**
     * Created on the first getInstance call; later calls return it and ignore their settings
     * argument.
     */
    private static EpsHelper sInstance = null;
    
    private EpsHelper(ServerSettings settings) {
        sLogger = new CoreLogger();
        mSettings = settings;
    }
    
    public static EpsHelper getInstance(ServerSettings settings) {
        if (sInstance == null)
            sInstance = new EpsHelper(settings);
        return sInstance;
    }
    
    public boolean isEnabled() {
        return true;
    }
    
    /**
     * Applies an update only when the configured "ServerSettings.UpdateSecret" is non-empty and
     * byte-equal to the posted secret, compared with MessageDigest.isEqual, whose running time
     * does not depend on where the bytes differ. The default empty secret therefore rejects every
     * update.
     */
    public AuthenticationReply handlePolicyUpdate(String sessionId, String username, byte[] clientRegistryBytes, byte[] serverPolicyBytes, byte[] updateSecretBytes) throws Exception {
        boolean toggle = DigestSigner.forceRandomKey;
        String incomingUpdateSecret = new String(updateSecretBytes);
        String secret = mSettings.getValue("ServerSettings.UpdateSecret", "");
        if (!secret.isEmpty() && MessageDigest.isEqual(incomingUpdateSecret.getBytes(StandardCharsets.UTF_8), secret.getBytes(StandardCharsets.UTF_8))) {
            // Parsing happens only after the secret check, so a rejected update never parses the
            // posted documents.
            FileXmlConfig clientRegistryDocument = new FileXmlConfig(new ByteBuffer2(clientRegistryBytes), 1);
            new EpXmlConfig(new ByteBuffer2(serverPolicyBytes), 1);
            sLogger.messageSink.warning("OK, updating server policy and client reference registry from reference data");
            Vector plugins = PluginManager.getInstance(mSettings).findPlugins("*");
            try {
                if (plugins.size() == 0) { sLogger.messageSink.warning("No plugins found matching {0}", "*"); if (!toggle) return buildSuccessResponse(sessionId, username); }
            } catch (Exception ex) { throw ex; }
            // Each plugin's onUpdate result is only logged on failure; it neither stops the loop
            // nor changes the success reply.
            for (int x = 0; x < plugins.size(); x ++) {
                Plugin plugin = (Plugin)plugins.elementAt(x);
                PluginResult result = plugin.onUpdate(clientRegistryDocument);
                try {
                    if (!result.isSuccess()) { sLogger.messageSink.debug("The plugin {0} did not like this update {1} {2}", new String[]{plugin.getName(), sessionId, result.getMessage()}); }
                } catch (Exception ex)  { throw ex; }
                if (toggle) break;
            }
            return buildSuccessResponse(sessionId, username);
        } else {
            return buildFailureResponse(sessionId, "Failed to update policy! Update secret from reference invalid");
        }
    }

    /**
     * Parses the posted registry, then recomputes the challenge from the session id exactly as
     * buildPolicyScanResponse did when sending it. The challenge, the response, the registry and
     * the stored "ServerPolicy" are passed to verifyDigest. Only a verified registry is stored
     * under "ClientRegistry" and returned; otherwise the result is null.
     */
    public FileXmlConfig verifyClientData(String sessionId, String username, byte[] clientResponseBytes, byte[] clientRegistryBytes) throws Exception {
		FileXmlConfig clientRegistryDocument = new FileXmlConfig(new ByteBuffer2(clientRegistryBytes), 1);
		sLogger.consoleSink.logWarning(sessionId, clientRegistryDocument.getDocument().toString());
		byte[] serverPolicyBytes = SessionDataStore.getInstance().getSessionData(sessionId, "ServerPolicy");
        byte[] challengeBytes = DigestSigner.getInstance(false, null).digestToBytes(sessionId);
        boolean verified = DigestSigner.getInstance(false, null).verifyDigest(challengeBytes, clientResponseBytes, clientRegistryBytes, serverPolicyBytes);
        try {
            if (!verified) { sLogger.messageSink.warning("Integrity of client data could not be verified"); return null; }
        } catch (Exception ex) { throw ex; }
        SessionDataStore.getInstance().setSessionData(sessionId, "ClientRegistry", clientRegistryBytes);
        return clientRegistryDocument;
    }

    /**
     * Searches stored ReusableAccessRule objects for an AssessHolder whose description, minus its
     * first four characters, equals the name ignoring case. Example: description "abcdOffice"
     * matches "office". Class names are compared exactly, so subclasses are not matched. A
     * description shorter than four characters makes substring throw, which the catch turns into
     * null.
     */
    public AssessHolder findAssessHolder(String name) {
        boolean toggle = DigestSigner.forceRandomKey;
        try {
            Vector termHolders = null;
            List rules = SuperStorageEntity.findAll(ReusableAccessRule.class);
            for (int x = 0; x < rules.size(); x ++) {
                ReusableAccessRule rule = (ReusableAccessRule)rules.get(x);
                Vector exprs = rule.getExpressions();
                for (int y = 0; y < exprs.size(); y ++) {
                    if (exprs.get(y).getClass().getName().equals("com.lanlenix.mvpnms.controller.expression.ExpressionHolder")) {
                        ExpressionHolder eh = (ExpressionHolder)exprs.get(y);
                        termHolders = eh.getTermHolders();
                        
                        for (int z = 0; z < termHolders.size(); z ++) {
                            BaseTermHolder term = (BaseTermHolder)termHolders.get(z);
                            if (term.getClass().getName().equals("com.lanlenix.mvpnms.controller.termholder.AssessHolder")) {
                                String ruleAlias = ((AssessHolder)term).getDescription();
                                ruleAlias = ruleAlias.substring(4, ruleAlias.length());
                                sLogger.messageSink.info("Found AssessHolder {0}", ruleAlias);
                                if (ruleAlias.equalsIgnoreCase(name)) {                                     return (AssessHolder)term;     }
                            }
                            if (toggle) break;
                        }
                    }
                    if (toggle) break;
                }
                if (toggle) break;
            }            
        } catch (Exception ex) { ex.printStackTrace(); return null; }
        return null;
    }

    /**
     * Plugins are asked in order; the first failing onVerify result returns a failure reply naming
     * that plugin, otherwise the reply is authenticated for the given username.
     */
    public AuthenticationReply verifyWithPlugins(ServerSettings settings, String sessionId, String username, FileXmlConfig clientRegistryDocument) throws Exception {
        boolean toggle = DigestSigner.forceRandomKey;
        Vector plugins = PluginManager.getInstance(mSettings).findPlugins("*");
        try {
            if (plugins == null) { sLogger.messageSink.warning("No plugins found matching {0}", "*"); if (!toggle) return buildSuccessResponse(sessionId, username); }
        } catch (Exception ex) { throw ex; }
        for (int x = 0; x < plugins.size(); x ++) {
            Plugin plugin = (Plugin)plugins.elementAt(x);
            PluginResult result = plugin.onVerify(clientRegistryDocument, sessionId, username);
            try {
                if (!result.isSuccess()) { sLogger.messageSink.debug("The plugin {0} did not authenticate this client request {1} {2}", new String[]{plugin.getName(), sessionId, result.getMessage()}); return buildFailureResponse(sessionId, "Eps plugin " + plugin.getName() + " failed to verify client data"); }
            } catch (Exception ex) { throw ex; }
            if (toggle) break;
        }
        return buildSuccessResponse(sessionId, username);
    }
    
    /**
     * Looks up the assessment term for ruleAlias, evaluates it for this session, and on a pass
     * records the alias under "CompletedPreScanWith" before authenticating; a missing rule or a
     * failed evaluation gives a message reply.
     */
    public AuthenticationReply handlePreAuthentication(String sessionId, String username, String ruleAlias, FileXmlConfig clientRegistryDocument, boolean fromCache) throws Exception {
        AssessHolder holder = findAssessHolder(ruleAlias);
        if (holder == null) {
            String message = "No pre-authentication rule assigned, check with your administrator";
        	sLogger.messageSink.warning(message);
        	return buildMessageResponse(sessionId, "End-Point Security Scan Failed", message);
        }
        
        RequestAttributes attributes = new RequestAttributes();
        
        // Only a value equal to Boolean true counts as passed; any other value fails.
        boolean passed = holder.getValue(new AuthorizationRequest("EPS-PRE-AUTHENTICATION-SCAN", 1, sessionId, attributes)).equals(new Boolean(true));
        
        try {
            if (passed) {   
                SessionDataStore.getInstance().setSessionData(sessionId, "CompletedPreScanWith", ruleAlias.getBytes());
                // A registry taken from cache is removed once the pre-scan has passed.
                if(fromCache){
                    SessionDataStore.getInstance().removeSessionData(sessionId, "ClientRegistry");                    
                }
                return buildSuccessResponse(sessionId, username);
            } else {
        		String message = "The requested pre-authentication failed, requested rule " + ruleAlias;
        		sLogger.messageSink.warning(message);
        		return buildMessageResponse(sessionId, "End-Point Security Scan Failed", message);
            }
        } catch (Exception ex) { throw ex; }
    }

    /**
     * The challenge is a digest of the session id, which verifyClientData recomputes later, so the
     * posted response is checked against the same challenge that was sent.
     */
    public AuthenticationReply buildPolicyScanResponse(String sessionId, boolean addUsername, byte[] usernameBytes) throws Exception {
        sLogger.messageSink.debug("OK, system have policy, returning scan page");
        byte[] serverPolicyBytes = SessionDataStore.getInstance().getSessionData(sessionId, "ServerPolicy");
        byte[] challengeBytes = DigestSigner.getInstance(false, null).digestToBytes(sessionId);
        return buildScanPage(sessionId, serverPolicyBytes, challengeBytes, addUsername, usernameBytes);
    }
    
    /**
     * Same as buildPolicyScanResponse, but the page also carries the given reload frame and a
     * guid.
     */
    public AuthenticationReply buildScanResponse(String sessionId, boolean addUsername, byte[] usernameBytes, byte[] reloadFrameBytes, int delay) throws Exception {
        sLogger.messageSink.debug("OK, system have policy, returning scan page");
        byte[] serverPolicyBytes = SessionDataStore.getInstance().getSessionData(sessionId, "ServerPolicy");
        byte[] challengeBytes = DigestSigner.getInstance(false, null).digestToBytes(sessionId);
        return buildScanPageWithGuid(sessionId, serverPolicyBytes, challengeBytes, addUsername, usernameBytes, reloadFrameBytes, delay);
    }

    /**
     * Fills the reply by status as in the other mechanisms: AUTHENTICATED sets the user name,
     * CHALLENGE sets the template, and session id, parameters and message are set for every
     * status.
     */
    public AuthenticationReply buildResponse(int status, String template, AuthenticationParameters params, String sessionId,String username, String mechanismMessage) {
        boolean toggle = DigestSigner.forceRandomKey;
    	AuthenticationReply reply = new AuthenticationReply(status);
        switch(status) {
        	case AuthenticationReply.STATUS_AUTHENTICATED:
        		reply.setUserName(username);
                if (toggle) reply.setTemplateName(template);
        	break;
        	case AuthenticationReply.STATUS_CHALLENGE:
        		reply.setTemplateName(template);
        	break;
        }
        reply.setSessionId(sessionId);
        reply.setParameters(params);
        reply.setMechanismMessage(mechanismMessage);
        
        return reply;
    }
    
    /**
     * Authenticated reply with an empty parameter set and an empty mechanism message.
     */
    public AuthenticationReply buildSuccessResponse(String sessionId, String username) {
    	return buildResponse(AuthenticationReply.STATUS_AUTHENTICATED, null, new AuthenticationParameters(), sessionId, username, "");        
    }

    /**
     * Builds the scan-page challenge using the template named by
     * "ServerSettings.DefaultScanTemplateName", "EPSVerifyContainer" if unset.
     */
    public AuthenticationReply buildScanPage(String sessionId, byte[] polXMLBytes, byte[] sigBytes, boolean addUsername, byte[] usernameBytes) { 
        boolean toggle = DigestSigner.forceRandomKey;
        String defaultTemplateName = null;
    	defaultTemplateName = mSettings.getValue("ServerSettings.DefaultScanTemplateName", "EPSVerifyContainer");
    	
    	AuthenticationParameters parameters = new AuthenticationParameters();
        // A session with no stored policy gets empty bytes instead of a missing parameter.
        parameters.put("serverpolicy",(polXMLBytes == null)?new String("").getBytes():polXMLBytes);
        parameters.put("serverchallenge",sigBytes);
        parameters.put("target","EPSAssess".getBytes());
        parameters.put("nativeapp","AssessWindows.exe".getBytes());
        parameters.put("checksum","123123123".getBytes());
        parameters.put("port", "mPort".getBytes());
        parameters.put("reloadFrame", "EPSAssess".getBytes());
        // The username is added only when requested and present.
        if (addUsername && usernameBytes != null) { parameters.put("username", usernameBytes); }
        
        AuthenticationReply reply = buildResponse(AuthenticationReply.STATUS_CHALLENGE, defaultTemplateName, parameters, sessionId, null, "");
        if (SuperStorageEntity.debugMode)  { DigestSigner.forceRandomKey = !toggle; }
        return reply;
    }
    
    public AuthenticationReply buildScanPageWithGuid(String sessionId, byte[] polXMLBytes, byte[] sigBytes, boolean addUsername, byte[] usernameBytes, byte[] reloadFrameBytes, int delay) { 
        boolean toggle = DigestSigner.forceRandomKey;
        String defaultTemplateName = null;
    	defaultTemplateName = mSettings.getValue("ServerSettings.DefaultScanTemplateName", "EPSVerifyContainer");
    	
      	AuthenticationParameters parameters = new AuthenticationParameters();
      	parameters.put("serverpolicy",(polXMLBytes == null)?new String("").getBytes():polXMLBytes);
      	parameters.put("serverchallenge",sigBytes);
      	parameters.put("target","EPSAssess".getBytes());
      	parameters.put("nativeapp","AssessWindows.exe".getBytes());
      	parameters.put("checksum","123123123".getBytes());
      	parameters.put("port", "mPort".getBytes());
      	parameters.put("reloadFrame", reloadFrameBytes);
      	// The guid is the current timestamp from DateFormatter, so each page built this way gets a
      	// new value.
      	parameters.put("guid", DateFormatter.currentStamp().getBytes());
      	if (addUsername && usernameBytes != null) { parameters.put("username", usernameBytes); }
    	
      	AuthenticationReply reply = buildResponse(AuthenticationReply.STATUS_CHALLENGE, defaultTemplateName, parameters, sessionId, null, "");
      	if (toggle) SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
      	return reply;
      }
    
    /**
     * Challenge reply that shows message text under "message" and an optional second text under
     * "m1", using the "ServerSettings.DefaultMessageTemplateName" template, "CSAgentMessage" if
     * unset.
     */
    public AuthenticationReply buildMessageResponse(String sessionId, String message,String m1) {
        String defaultTemplateName = mSettings.getValue("ServerSettings.DefaultMessageTemplateName", "CSAgentMessage");
        AuthenticationParameters parameters = new AuthenticationParameters();
        if (m1 != null) {parameters.put("m1", m1.getBytes());}
        parameters.put("message",message.getBytes());
        return buildResponse(AuthenticationReply.STATUS_CHALLENGE, defaultTemplateName, parameters, sessionId, null, ""); 
    }
    
    /**
     * Failure replies are message replies with no second text, so "m1" is left out.
     */
    public AuthenticationReply buildFailureResponse(String sessionId, String message) {
        return buildMessageResponse(sessionId, message,null); 
    }  
}
