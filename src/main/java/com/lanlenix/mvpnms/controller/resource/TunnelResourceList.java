/*
 * A Vector of TunnelResourceRoot entries whose description and TCP and UDP URLs all come from its
 * last element; isValid always reports true.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.util.Validatable;

import java.util.Collection;
import java.util.Vector;

public class TunnelResourceList extends Vector implements Validatable {

    /**
     * Constructor TunnelResourceList.
     */
    public TunnelResourceList() {
        super();
    }

    /**
     * Constructor TunnelResourceList.
     *
     * @param aInitialCapacity
     */
    public TunnelResourceList(int aInitialCapacity) {
        super(aInitialCapacity);
    }

    /**
     * Constructor TunnelResourceList.
     *
     * @param aInitialCapacity
     * @param aCapacityIncrement
     */
    public TunnelResourceList(int aInitialCapacity, int aCapacityIncrement) {
        super(aInitialCapacity, aCapacityIncrement);
    }

    /**
     * Constructor TunnelResourceList.
     *
     * @param aCollection
     */
    public TunnelResourceList(Collection aCollection) {
        super(aCollection);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Describes the list by the URI of its last resource.
     */
    @Override
    public String getDescription() {
        // An empty list makes get(-1) throw ArrayIndexOutOfBoundsException, and a last element of
        // another type throws ClassCastException; the same holds for getTcpUrl and getUdpUrl.
        return ((TunnelResourceRoot) super.get(super.size() - 1)).getUri();
    }

    public String getTcpUrl() {
        if(((TunnelResourceRoot)super.get(super.size()-1)).getTcpPorts()!=null){
            return ((TunnelResourceRoot)super.get(super.size()-1)).getTcpUri();
        }else{
            return null;
        }
        
    }
    
    public String getUdpUrl() {
        // Same rule for UDP: null unless the last root has a parsed UDP range.
        if(((TunnelResourceRoot)super.get(super.size()-1)).getUdpPorts()!=null){
            return ((TunnelResourceRoot)super.get(super.size()-1)).getUdpUri();
        }else{
            return null;
        }
        
    }
}
