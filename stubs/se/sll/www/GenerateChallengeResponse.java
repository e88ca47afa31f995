// Stand-in for se.sll.www.GenerateChallengeResponse of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the response of the generateChallenge operation, as an Axis-style bean.
package se.sll.www;

public class GenerateChallengeResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Status status;
    private String challenge;

    public GenerateChallengeResponse() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }
}
