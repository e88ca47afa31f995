// Stand-in for se.sll.www.VerifyCertificateRequest of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the request of the verifyCertificate operation, as an Axis-style bean.
package se.sll.www;

public class VerifyCertificateRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int provider;
    private String transactionID;
    private String policy;
    private String[] certificates;
    private int checkUsage;

    public VerifyCertificateRequest() {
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

    public String[] getCertificates() {
        return certificates;
    }

    public void setCertificates(String[] certificates) {
        this.certificates = certificates;
    }

    public int getCheckUsage() {
        return checkUsage;
    }

    public void setCheckUsage(int checkUsage) {
        this.checkUsage = checkUsage;
    }
}
