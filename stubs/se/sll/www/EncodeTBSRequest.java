// Stand-in for se.sll.www.EncodeTBSRequest of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the request of the encodeTBS operation, as an Axis-style bean.
package se.sll.www;

public class EncodeTBSRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int provider;
    private String transactionID;
    private String policy;
    private String tbsText;

    public EncodeTBSRequest() {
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
}
