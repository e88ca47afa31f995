package com.lanlenix.mvpnms.controller.termholder;

import java.util.Vector;

/**
 * Container uniting a description with a list of AK values.
 */
public class ValueContainer {

    /**
     * description for this key value.
     */
    private String description = null;

    /**
     * Vector containing the AK values.
     */
    private Vector valueList = null;

    /**
     * create ValueContainer that contains content and description. could be
     * used to represent an object uniting content and description.
     * 
     * @param pDescription
     *            descrioption of the content.
     * @param pValueList
     *            content.
     */
    public ValueContainer(String pDescription, Vector pValueList) {
        description = pDescription;
        // The list is stored by reference, so changes the caller makes later are visible through
        // getValueList.
        valueList = pValueList;
    }

    /**
     * get the description.
     * 
     * @return The description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * gets the value list.
     * 
     * @return The value list got from the container.
     */
    public Vector getValueList() {
        return valueList;
    }
}
