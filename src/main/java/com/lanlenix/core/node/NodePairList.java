/*
 * Keeps two parallel Vectors, so index i pairs getFirst(i) with getSecond(i). add appends to both
 * at once, which keeps their sizes equal, and size reports the number of pairs.
 */
package com.lanlenix.core.node;

import java.util.Vector;

class NodePairList {

    final NodeManager owner;
    private final Vector firstNodes;
    private final Vector secondNodes;

    private NodePairList(NodeManager nodemanager) {
        this.owner = nodemanager;
        firstNodes = new Vector();
        secondNodes = new Vector();
    }

    public int size() {
        return firstNodes.size();
    }

    public Node getFirst(int i) {
        return (Node) firstNodes.get(i);
    }

    public Node getSecond(int i) {
        return (Node) secondNodes.get(i);
    }

    public void add(Node node, Node node2) {
        firstNodes.add(node);
        secondNodes.add(node2);
    }
}
