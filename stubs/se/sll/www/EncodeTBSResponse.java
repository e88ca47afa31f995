// Stand-in for se.sll.www.EncodeTBSResponse of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the response of the encodeTBS operation, as an Axis-style bean.
package se.sll.www;

public class EncodeTBSResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Status status;
    private String text;

    public EncodeTBSResponse() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
