package com.lanlenix.core.node;

import com.lanlenix.core.filesync.Directories;
import com.lanlenix.core.logging.CoreLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/***
* A class that listens for removed nodes and stores the secured node ids in a file.
 *
 * NodeChangeListener - Receives notifications of node changes.
*/
public class SecuredNodeRegistry implements NodeChangeListener
{

    /**
     * Leading slash because it is appended straight to Directories.base.
     */
    private static final String KEYS_FILE_NAME = "/keys.dat";
    private static SecuredNodeRegistry instance = null;
        
    // A hash table is used for in memory quick look up on whether a node id 
    // is in our registry of keys.
    private Hashtable securedNodes = new Hashtable();

    // A file used as persistant storage of the registry.
    private File storageFile;

    /**
     * Clients should get an instance of this class by calling getInstance()
     */
    private SecuredNodeRegistry()
    {
        // Registers with NodeManager before loading, so removal events can arrive while the file
        // is still being read.
        LOG.messageSink.trace("Starting up...");
        //Listens for node changes (in specifically removed node)
        NodeManager.register(this);
        // Load the storage file with our keys.
        storageFile = new File(Directories.base + KEYS_FILE_NAME);
        // A missing or unreadable file leaves the registry empty; the exception is only logged at
        // debug level.
        load();
    }

    /**
     * Creates the singleton instance of this class if it has not been
     * created already.
     */
    public static synchronized SecuredNodeRegistry getInstance()
    {
        // Lazy creation under the class lock, so only one instance registers as a listener.
        if (instance == null)
            instance = new SecuredNodeRegistry();
        return instance;
    }

    /**
     * Checks is the node id exists. If the node id is in our registry, then it is meant to be secured node.
     * @param  nodeId  nodeId to be checked
     * @return boolean value stating whether or not nodeId is in our list of secured nodes.
     */
    public synchronized boolean isSecured(Integer nodeId) 
    {
        
       // Keys and values are the same Integer, so a non-null lookup means membership.
       if( securedNodes.get(nodeId) != null ) {
           LOG.messageSink.debug("Secured node {0}.", nodeId);
           return true;
        } else {
            LOG.messageSink.debug("Not secured node {0}.", nodeId);
            return false;
        }
   
    }
        
    /**
     * Add a nodeId to the list of secured nodes.
     * @param  nodeId  nodeId to be added
     * @return boolean whether or not this node was a new one
     */
    public synchronized boolean add(Integer nodeId) 
    {

        // put returns the previous value, so null means the id was not present before.
        Object previous = securedNodes.put(nodeId,nodeId);
        
        if ( previous == null ) {
            LOG.messageSink.debug("Added node {0}.", nodeId);
            // The whole table is rewritten on every new id; a repeated id does not touch the file.
            store(); // Save securedNodes in file
            if(Node.debugMode)
               LOG.messageSink.debug("Already in database, node {0}.", nodeId);
        } else {
            LOG.messageSink.debug("Already in database, node {0}.", nodeId);
        }

        return ( previous == null );
    }
        
   /**
     * Remove a nodeId to the list of secured nodes.
     *
     * @param  nodeId  nodeId to be removed
     * @return boolean whether or not we removed the node
     */
    public synchronized boolean remove(Integer nodeId)
    {
        // The file is rewritten only when something was actually removed.
        Integer removedNode = (Integer)securedNodes.remove(nodeId);
        if (removedNode != null) {
            LOG.messageSink.debug("Removed node {0}.", removedNode);
            store(); // Save secured node list in file
            return true;
        } else
           return false;
    }
        
    //
    // -------------------------------------- Utilities --------------------------------------
    //

    /**
     * Stores the current list of secured nodes in a file.
     */
    private synchronized void store()
    {

        // Write failures are swallowed silently, so memory and file can drift apart until the next
        // successful store.
        try {
            // Overwrites the whole file with a serialized Hashtable; load() expects exactly this
            // format.
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(storageFile));
            os.writeObject(securedNodes);
            os.close();
            LOG.messageSink.debug("Stored {0} number of secured node(s).", new Integer(securedNodes.size()));
        } catch(Exception e) {
        }
    }

    /**
     * Loads the list of secured nodes from a file
     */
    private synchronized void load()
    {
        try {
            ObjectInputStream is = new ObjectInputStream(new FileInputStream(storageFile));
            // Replaces the table wholesale; a file holding another type throws ClassCastException,
            // which the catch turns into a debug log.
            securedNodes =  (Hashtable)is.readObject();
            is.close();
            LOG.messageSink.debug("Read {0} number of secured node(s).", new Integer(securedNodes.size()));
        } catch(Exception e) {
            LOG.messageSink.debug("Got an exception. E: {0}.", e);
        }
    }

    //
    // ------------------------------------ Observer methods ---------------------------------
    //

    @Override
    public synchronized void nodeChanged(Node oldNode, Node newNode)
    {
        boolean td = Node.debugMode;

        // Only removals (old present, new null) are handled; additions and updates fall through to
        // the trace message.
        if (newNode == null && oldNode != null) {       // The node was removed
            Integer nodeId = new Integer(oldNode.getId());
            // remove() also persists the table when the id was present.
            if (remove(nodeId)) {
                LOG.messageSink.debug("A node removed. Node id: {0}",nodeId);

                if (td)
                    LOG.messageSink.debug("A node removed but not in secured database. Node id: {0}",nodeId);
            } else
                LOG.messageSink.debug("A node removed but not in secured database. Node id: {0}",nodeId);

            if (!td)
                return;
        }
        LOG.messageSink.trace("A node change not concerning us. Only listens for removed node(s).");
    }

    private static CoreLogger LOG = new CoreLogger();
}
