// Stand-in for se.sll.www.VerifySignatureResponse of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the response of the verifySignature operation, as an Axis-style bean.
package se.sll.www;

public class VerifySignatureResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Status status;
    private Property[] attributes;
    private String transactionID;
    private String certificate;

    public VerifySignatureResponse() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Property[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Property[] attributes) {
        this.attributes = attributes;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
