// Stand-in for se.sll.www.VerifySignatureRequest of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the request of the verifySignature operation, as an Axis-style bean.
package se.sll.www;

public class VerifySignatureRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int provider;
    private String transactionID;
    private String policy;
    private String tbsText;
    private String hiddenTbs;
    private String userID;
    private String signature;
    private String host;
    private String nonce;

    public VerifySignatureRequest() {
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

    public String getTbsText() {
        return tbsText;
    }

    public void setTbsText(String tbsText) {
        this.tbsText = tbsText;
    }

    public String getHiddenTbs() {
        return hiddenTbs;
    }

    public void setHiddenTbs(String hiddenTbs) {
        this.hiddenTbs = hiddenTbs;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
