package com.lanlenix.core.node;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists a node together with its core Node, keeping both in step for id, name and address.
 */
public abstract class AbstractNode extends SuperStorageEntity implements StorageMarker {
    private String mDisplayName;

    // index 0 holds the current host address, or null for none
    private ArrayList mHostAddressList;
    private int mID;
    private transient Node mCoreNode;
    private boolean mListenAll;

    /**
     * default constructor
     */
    public AbstractNode() {
        mHostAddressList = new ArrayList();
        // Slot 0 is reserved for the current host address and starts as null, so the list is never
        // empty after construction.
        mHostAddressList.add(null);
        mCoreNode = new Node();
    }

    public AbstractNode(String displayName) {
        this();
        this.mDisplayName = displayName;
    }

    /**
     * get display name
     *
     * @return display name
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String name) {
        this.mDisplayName = name;
        mCoreNode.setDisplayName(name);
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        this.mID = id;
        mCoreNode.setId(id);
        // The id doubles as the storage key, so two nodes with one id share a storage slot.
        setKey(Integer.toString(id));
        
    }

    public void setListenAll(boolean listenAll) {
        this.mListenAll = listenAll;
        mCoreNode.setListenAll(listenAll);
        // Only an address already set gets the flag; one set later keeps its own value.
        if (hasHostAddress()) {
            getHostAddress().setListenAll(listenAll);
        }
    }

    public boolean isListenAll() {
        return mListenAll;
    }

    /**
     * get core node
     *
     * @return core node
     */
    public Node getCoreNode() {
        return mCoreNode;
    }

    public boolean hasHostAddress() {
        HostAddress ha = getHostAddress();
        return ha != null;
    }

    public HostAddress getHostAddress() {
        // Only reachable as empty after removals; without removals slot 0 always exists.
        if (mHostAddressList.size() == 0) {
            return null;
        } else {
            return (HostAddress) mHostAddressList.get(0);
        }
    }

    public void setHostAddress(HostAddress ha) {
        if (mHostAddressList.size() == 0) {
            mHostAddressList.add(ha);
            if (Node.debugFlag) {
                // The list is non-empty from construction unless entries were removed; then the
                // address is appended into slot 0.
                mHostAddressList.set(0, ha);
            }
        } else {
            mHostAddressList.set(0, ha);
        }
        // ha must not be null here; the core node copies its address string and port.
        mCoreNode.setAddress(ha.getAddressString());

        mCoreNode.setPort(ha.getPort());
    }

    /**
     * get host address at specified index
     *
     * @param index
     * @return host address
     */
    public HostAddress getHostAddress(int index) {
        return (HostAddress) mHostAddressList.get(index);
    }

    /**
     * set host address at specified index
     *
     * @param index
     * @param ha
     */
    public void setHostAddress(int index, HostAddress ha) {
        // Changes the list only; unlike setHostAddress(HostAddress) it does not update the core
        // node, even for index 0.
        mHostAddressList.set(index, ha);
    }

    /**
     * add host address to list
     *
     * @param ha
     */
    public void addHostAddress(HostAddress ha) {
        mHostAddressList.add(ha);
    }

    /**
     * remove host address at specified index
     *
     * @param index index
     */
    public void removeHostAddress(int index) {
        // Removing index 0 drops the current address and moves the next one into slot 0.
        mHostAddressList.remove(index);
    }

    /**
     * remove specified host address
     *
     * @param ha host address to remove
     */
    public void removeHostAddress(HostAddress ha) {
        int index = mHostAddressList.indexOf(ha);
        if (index != -1) {
            removeHostAddress(index);
        }
    }

    public int getHostAddressCount() {
        return mHostAddressList.size();
    }

    /**
     * get a list of all host address
     *
     * @return copy of the host address list
     */
    public List getHostAddresses() {
        // A shallow copy: the list can be changed freely but the addresses are shared.
        return (List) mHostAddressList.clone();
    }

    @Override
    public String toString() {
        return mDisplayName;
    }


    /**
     * persist
     *
     * @throws com.lanlenix.core.storage.StorageException
     */
    @Override
    public void persist() throws StorageException {
        // mCoreNode is transient, so it can be null after deserialisation; then only this entity
        // is stored.
        if (mCoreNode == null) {
            super.persist();
            return;
        }
        boolean isNew = false;
        NodeManager.getInstance().storeNode(mCoreNode);
        // A null related-entity value is taken to mean this entity has not been stored before.
        isNew = getKey() == null;

        try {
            super.persist();
        } catch (StorageException se) {
            // A node stored just above for a new entity is removed again on failure; removal
            // errors are dropped so the first error is thrown.
            if (isNew) {
                try {
                    // remove from node storage
                    NodeManager.getInstance().removeNode(mCoreNode);
                } catch (StorageException se2) {
                }
            }
            throw se;
        }
    }

    @Override
    public void save() throws StorageException {
        super.save();
        // The core node is fetched again by id after loading, since the transient field is not
        // restored.
        mCoreNode = NodeManager.getInstance().getNode(mID);
    }

    /**
     * remove
     *
     * @throws com.lanlenix.core.storage.StorageException
     */
    @Override
    public void delete() throws StorageException {
        super.delete();
        try {
            NodeManager.getInstance().removeNode(mCoreNode);
        } catch (StorageException se) {
            try {
                // If removing the core node fails, this entity is stored again so the two stores
                // stay matched, then the first error is thrown.
                super.persist();
            } catch (StorageException sef) {
            }
            throw se;
        }
    }
}
