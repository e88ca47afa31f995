// Stand-in for se.sll.www.VerifyAuthenticationRequest of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the request of the verifyAuthentication operation, as an Axis-style bean.
package se.sll.www;

public class VerifyAuthenticationRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int provider;
    private String transactionID;
    private String policy;
    private String challenge;
    private String signature;
    private String host;

    public VerifyAuthenticationRequest() {
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
