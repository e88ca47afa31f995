package com.lanlenix.administrator.data;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * This class holds global system state information, such as if the EPS configuration process has been applied 
 * to MVPNMS or not.
 */
public class GlobalSystemState extends SuperStorageEntity {

    /**
     * Constructor.
     */
    public GlobalSystemState() {
        // Both flags start false, so a new instance reports that neither configuration process is
        // pending until a setter says otherwise.
        super();

        mEPSConfigurationRequired = false;
        mPrescanConfigurationRequired = false;
    }

    /**
     * Get the label of this entity.
     * @return The label.
     */
    public String getLabel() {
        // The label is the entity name, so both show the same fixed text.
        return getEntityName();
    }

    /**
     * Get the entity name of this entity.
     * @return The entity name.
     */
    @Override
    public String getEntityName() {
        // This fixed name is returned for every instance, so all instances share one name.
        return "Global System State";
    }

    /**
     * Checks if the EPS configuration process has to be applied to MVPNMS.
     * @return <code>true</code> if EPS configuration has to be applied, otherwise <code>false</code>.
     */
    public boolean isEPSConfigurationRequired() {
        return mEPSConfigurationRequired;
    }
    
    /**
     * Setter method, to let this class know if EPS is applied or not.
     * @param eps Set to true/false to flag if EPS is configured correctly or not.
     */
    public void setEPSConfigurationRequired(boolean eps) {
    	// True means the EPS configuration process still has to be applied; false means it does
    	// not.
    	mEPSConfigurationRequired = eps;
    }

    /**
     * Checks if the Prescan configuration process has to be applied to MVPNMS.
     * @return <code>true</code> if Prescan configuration has to be applied, otherwise <code>false</code>.
     */
    public boolean isPrescanConfigurationRequired() {
        return mPrescanConfigurationRequired;
    }
    
    /**
     * Setter method, to let this class know if Prescan is applied or not.
     * @param prescan Set to true/false to flag if Prescan is configured correctly or not.
     */
    public void setPrescanConfigurationRequired(boolean prescan) {
    	// True means the Prescan configuration process still has to be applied; false means it
    	// does not.
    	mPrescanConfigurationRequired = prescan;
    }

    // EPS-config boolean flag (default - not required)
    private boolean mEPSConfigurationRequired;
    
    // Prescan-config boolean flag (default - not required)
    private boolean mPrescanConfigurationRequired;
}
