// Stand-in for se.sll.www.VerifyAuthenticationResponse of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the response of the verifyAuthentication operation, as an Axis-style bean.
package se.sll.www;

public class VerifyAuthenticationResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Status status;
    private Property[] attributes;
    private String userID;
    private String transactionID;
    private String certificate;

    public VerifyAuthenticationResponse() {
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

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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
