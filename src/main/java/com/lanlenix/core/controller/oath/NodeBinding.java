package com.lanlenix.core.controller.oath;

import com.lanlenix.core.node.Node;

/**
 * Binding to a node and an index, filled in when an import or backup is started.
 */
public class NodeBinding
{
    private Node node;
    /**
     * Starts at NO_INDEX, so a fresh binding is not valid.
     */
    private int index = -1;

    public static final int NO_INDEX = -1;

    /**
     * @return the target
     */
    public Node getNode()
    {
        return node;
    }

    /**
     * @param node the target to set
     */
    public void setNode(Node node)
    {
        this.node = node;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * @return the index
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Valid only once both a node and an index other than -1 have been set.
     */
    public boolean isValid()
    {
        if (null == node)
        {
            return false;
        }
        else if (-1 == index)
        {
            return false;
        }

        return true;
    }
}
