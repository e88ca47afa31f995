// Stand-in for se.sll.www.Property of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): a name/value attribute of a verified certificate, as an Axis-style bean.
package se.sll.www;

public class Property implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;

    public Property() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
