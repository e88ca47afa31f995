/*
 * Name and value pair for an element attribute. Two attributes are equal only when both name and
 * value match exactly, with case counting.
 */
package com.lanlenix.core.xml2;

public class XmlAttribute {
    private String name;
    private String value;

    public XmlAttribute(String name, String value) {
	setName(name);
	setValue(value);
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

    public boolean equals(Object obj) {
	if(obj instanceof XmlAttribute) {
	    return matches((XmlAttribute)obj);
	} else return false;
    }

    /**
     * Throws NullPointerException if this attribute's name or value is null. Null fields in the
     * other attribute just compare as unequal.
     */
    public boolean matches(XmlAttribute xmlAttr) {
	if(name.equals(xmlAttr.getName()) == false
		|| value.equals(xmlAttr.getValue()) == false) return false;
	return true;
    }
}
