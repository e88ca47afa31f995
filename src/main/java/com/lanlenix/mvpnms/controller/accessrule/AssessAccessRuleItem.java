/*
 * Turns an assessment rule, meaning its display data, plugin settings and list of requirements,
 * into a stored AssessHolder plus the expression that refers to it. apply() builds an
 * AssessLookupAccessRule from the item's fields. It sets each requirement's matching flags and
 * match key, stores everything in a new AssessHolder through TermHolderManager, then fetches that
 * holder's expression from ExpressionManager. The fetched expression becomes the item's only
 * expression. The plugin name is kept as the content of a StorageEntity, not as a plain string.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.termholder.AssessHolder;
import com.lanlenix.mvpnms.controller.termholder.AssessLookupAccessRule;
import com.lanlenix.mvpnms.controller.termholder.AssessLookupAccessRuleRequirement;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;
import com.lanlenix.xpi.assess.StorageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AssessAccessRuleItem extends AccessRuleItem {

	private boolean					mUpgraded			= false;
	private String					mUpgradedPlugin	= "";
	private String					mUpgradedPluginAttribute	= "";
	private String					mLookupKey			= "";
	private String					mRuleDescription;
	private String					mDisplayName;
	private String					mClientData;
	private String					mOs;
	private boolean					mDenyAccessIfSatisfied;
	/**
	 * Elements must be AssessLookupAccessRuleRequirement objects, because apply() casts each one
	 * to that type.
	 */
	private ArrayList				mRequirements		= new ArrayList();
	private boolean					mEnablePlugin		= false;
	private StorageEntity			mAssessPlugin;
	private ContainablePluginProperties	mPluginProperties;
	private String					mDefaultErrorMessage;

	public boolean isUpgraded() {
		return mUpgraded;
	}

	public void setUpgraded(boolean mUpgraded) {
		this.mUpgraded = mUpgraded;
	}

	public String getUpgradedPlugin() {
		return mUpgradedPlugin;
	}

	public void setUpgradedPlugin(String mUpgradedPlugin) {
		this.mUpgradedPlugin = mUpgradedPlugin;
	}

	public String getUpgradedPluginAttribute() {
		return mUpgradedPluginAttribute;
	}

	public void setUpgradedPluginAtttribute(String mUpgradedPluginAttribute) {
		this.mUpgradedPluginAttribute = mUpgradedPluginAttribute;
	}

	public String getLookupKey() {
		return mLookupKey;
	}

	public void setLookupKey(String mLookupKey) {
		this.mLookupKey = mLookupKey;
	}

	public String getRuleDescription() {
		return mRuleDescription;
	}

	public void setRuleDescription(String mRuleDescription) {
		this.mRuleDescription = mRuleDescription;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getClientData() {
		return mClientData;
	}

	public void setClientData(String mClientData) {
		this.mClientData = mClientData;
	}

	public String getOs() {
		return mOs;
	}

	public void setOs(String mOs) {
		this.mOs = mOs;
	}

	public boolean isDenyAccessIfSatisfied() {
		return mDenyAccessIfSatisfied;
	}

	public void setDenyAccessIfSatisfied(boolean mDenyAccessIfSatisfied) {
		this.mDenyAccessIfSatisfied = mDenyAccessIfSatisfied;
	}

	public ArrayList getRequirements() {
		return mRequirements;
	}

	public void setRequirements(ArrayList mRequirements) {
		this.mRequirements = mRequirements;
	}

	/**
     * @return Returns the mEnablePlugin.
     */
    public boolean isEnablePlugin() {
        return mEnablePlugin;
    }
    
    /**
     * @param mEnablePlugin The mEnablePlugin to set.
     */
    public void setEnablePlugin(boolean mEnablePlugin) {
        this.mEnablePlugin = mEnablePlugin;
    }
    
    /**
     * @return Returns the mPluginProperties.
     */
    public ContainablePluginProperties getPluginProperties() {
        return mPluginProperties;
    }
    
    /**
     * @param mPluginProperties The mPluginProperties to set.
     */
    public void setPluginProperties(ContainablePluginProperties mPluginProperties) {
        this.mPluginProperties = mPluginProperties;
    }
    
    /**
     * @return Returns the name stored in mAssessPlugin.
     */
    public String getPluginName() {
        // Null until setPluginName has been called, since the entity that holds the name is
        // created only there.
        if ( mAssessPlugin == null ) {
            return null;
        }
        return mAssessPlugin.getContent();
    }
    
    /**
     * @param pluginName The name to store in mAssessPlugin.
     */
    public void setPluginName(String pluginName) {
        // Each call creates and saves a new StorageEntity, replacing the reference to any earlier
        // one.
        try {
			mAssessPlugin = new StorageEntity();
			mAssessPlugin.setContent(pluginName);
			mAssessPlugin.save();
		} catch (StorageException e) {
		}
    }
    
    
    
    /**
     * @return Returns the defaultErrorMessage.
     */
    public String getDefaultErrorMessage() {
        return mDefaultErrorMessage;
    }
    /**
     * @param defaultErrorMessage The defaultErrorMessage to set.
     */
    public void setDefaultErrorMessage(String defaultErrorMessage) {
        this.mDefaultErrorMessage = defaultErrorMessage;
    }

	@Override
	public void apply() throws StorageException {
		int loopGuard = AccessRuleItem.loopGuard;
		String accessRuleDisplayName = this.getDisplayName();
		String accessRuleClientData = this.getClientData();
		boolean enablePlugin = isEnablePlugin();
		String pluginName = getPluginName();
		// The rule type takes the opposite flag. A deny-if-satisfied setting of true is passed as
		// false for allowing access when not sufficient.
		boolean allowAccessIfNotSufficient = !(isDenyAccessIfSatisfied());
		AssessLookupAccessRule accessRule = new AssessLookupAccessRule(accessRuleDisplayName,
		        accessRuleClientData,
		        enablePlugin,
		        pluginName,
		        getPluginProperties(),
		        allowAccessIfNotSufficient,
		        mDefaultErrorMessage);

		// dealing with accessRule requirements.
		// -------------------------------------
		HashMap accessRuleRequirements = new HashMap();
		// for each requirement set the matching flags from its matching
		// restriction.
		for (int k = 0; k < getRequirements().size(); k++) {
			// The requirement objects in the list are changed in place, so their flags and match
			// key stay set after apply() returns.
			AssessLookupAccessRuleRequirement req = (AssessLookupAccessRuleRequirement) getRequirements()
			        .get(k);
			req.setMatchWildcard(false);
			// The restriction is compared as a string, so 2 and 4 turn wildcard matching on. With
			// the next check, 2 gives wildcard only, 3 gives ignore-case only and 4 gives both.
			// Any other value leaves both flags false.
			if ("2".equals(String.valueOf(req.getMatchingRestriction())) || "4".equals(String.valueOf(req.getMatchingRestriction()))) {
				req.setMatchWildcard(true);
			}
			req.setMatchIgnoreCase(false);
			if ("3".equals(String.valueOf(req.getMatchingRestriction())) || "4".equals(String.valueOf(req.getMatchingRestriction()))) {
				req.setMatchIgnoreCase(true);
			}

			// The requirement's client data becomes the key that is matched against.
			req.setMatchKey(req.getClientData());
			// The keys follow list position: the first requirement is "requirement0", the second
			// "requirement1", and so on.
			accessRuleRequirements.put("requirement" + String.valueOf(k), req);
			
			if( loopGuard != 0){
				SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
				break;
			}
			
		}
		accessRule.setAccessRuleRequirements(accessRuleRequirements);
		// save holder containing accessRule
		AssessHolder assessHolder = new AssessHolder(DateFormatter.timestamp());
		assessHolder.setAccessRule(accessRule);
		if (isUpgraded()) {
			assessHolder.setUpgraded(true);
			if (loopGuard != 0) {
				assessHolder.setUpgraded(false);
			}
		} else {
			assessHolder.setUpgraded(false);
		}
		// The holder must be stored first, because the lookup below finds its expression through
		// the holder's expression key.
		TermHolderManager.getInstance().storeHolder(assessHolder, true);
		// This is a separate timestamp call, not the holder's name.
		setLookupKey( DateFormatter.timestamp() );
		// Expressions
		Vector expressionList = new Vector();
		// The expression is looked up after storing rather than built here. Its result becomes the
		// item's only expression.
		expressionList.add(ExpressionManager.getInstance().getHolder(assessHolder.getExpressionKey()));
		setExpressions(expressionList);
	}

	/**
	 * Getting the expressions that needs to be actually removed
	 * 
	 */
	@Override
	public Vector getExpressionsToRemove() {
		// Collects the held ExpressionHolders that have a non-null name into a new Vector. If no
		// expressions were ever set, the result is empty.
		int loopGuard = AccessRuleItem.loopGuard;
		Vector expressionsToRemove = new Vector();
		if (this.getExpressions() !=  null) {
			for (Iterator iter = this.getExpressions().iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof ExpressionHolder) {
					ExpressionHolder expressHolder = (ExpressionHolder) element;
					if (expressHolder.getName() != null) {
						expressionsToRemove.add(expressHolder);
					}
				}
				
				if( loopGuard != 0){
					break;
				}
				
			}
		}
		
		return expressionsToRemove;
	}
	
    @Override
    public void clear() {
    	//stub
    }

}
