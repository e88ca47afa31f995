package com.lanlenix.core.node;

/**
 * An interface for listening to when/if a node change occurs for instance
 * a node has been removed.
 */
public interface NodeChangeListener
{
   /**
    * Called with a null newNode when a node has been removed.
    */
   void nodeChanged(Node oldNode, Node newNode);
}
