// Stand-in for se.sll.www.Status of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): the result status every Osif response carries, as an Axis-style bean.
package se.sll.www;

public class Status implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int errorCode;
    private String errorCodeDescription;
    private int errorGroup;
    private String errorGroupDescription;

    public Status() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCodeDescription() {
        return errorCodeDescription;
    }

    public void setErrorCodeDescription(String errorCodeDescription) {
        this.errorCodeDescription = errorCodeDescription;
    }

    public int getErrorGroup() {
        return errorGroup;
    }

    public void setErrorGroup(int errorGroup) {
        this.errorGroup = errorGroup;
    }

    public String getErrorGroupDescription() {
        return errorGroupDescription;
    }

    public void setErrorGroupDescription(String errorGroupDescription) {
        this.errorGroupDescription = errorGroupDescription;
    }
}
