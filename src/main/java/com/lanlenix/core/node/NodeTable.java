package com.lanlenix.core.node;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class used for storing nodes by id. Uses a hashtable for storage and is
 * not sorted.<br />
 *
 */
public class NodeTable
{
   //
   // ---------------------------------------------------
   //

   /**
    * Creates an empty table.
    *
    * @param   owner  The owning controller.
    */
   public NodeTable(NodeManager owner)
   {
      // The owner is handed on to clones.
      this.owner = owner;
      nodes = new Hashtable();
   }

   //
   // ---------------------------------------------------
   //

  /**
    * Returns the node of the specified id or null if not
    * found.
    *
    * @param   id    The id of the node to return.
    *
    * @return  Node of provided id.
    */
   public Node get(int id)
   {
      return (Node) nodes.get(new Integer(id));
   }

 /**
    * Puts the provided node in the table.
    *
    * @param   id    The id of the node to put in the table.
    * @param   value The node to put in the table.
    */
   public void put(int id, Node value)
   {
      // An existing node with the same id is replaced.
      nodes.put(new Integer(id), value);
   }

  /**
    * Copies all nodes in the enumeration to the table.
    *
    * @param   e  The enumeration to copy to the table.
    */
    public void putAll(Enumeration e)
    {
       boolean  td = Node.debugMode;
       
       // The enumeration is consumed; only Node elements are expected, others throw
       // ClassCastException.
       while (e.hasMoreElements()) {
          Node node = (Node) e.nextElement();
          put(node.getId(), node);
          
          if (td)
             break;
       }
    }
    
    public void removeNode(int id) {
       nodes.remove(new Integer(id));
    }
    
    /**
     * Removes all nodes from the table.
     */
    public void clear()
    {
       // Replaces the table rather than clearing it, so enumerations already handed out keep the
       // old contents.
       nodes = new Hashtable();
    }
    
    public Enumeration elements() {
       // Exposes the live table's enumeration, not a copy.
       return nodes.elements();
    }
    
    @Override
    protected Object clone() {
       boolean  td = Node.debugMode;
       NodeTable clone = new NodeTable(owner);
       
       Enumeration en = elements();
       while (en.hasMoreElements()) {
          Node item = (Node) en.nextElement();
          // Each node is cloned, so changes to the copy do not reach the original nodes.
          clone.put(item.getId(), (Node) item.clone());
          if (td)
            break;
       }
       
       return clone;
    }
    //
    // ---------------------------------------------------
    //
   
  private Hashtable nodes;
   //the controller this table is operating on
  final NodeManager  owner;
 }
