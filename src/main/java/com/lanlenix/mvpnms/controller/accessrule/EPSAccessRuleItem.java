/*
 * Converts the item's settings into an EpsLookupAccessRule, registers an EpsLookupHolder carrying
 * that rule, and stores the expression created for the holder as the item's only expression. apply
 * resolves the client data group and each requirement's match key to display names through
 * EndPointSecurityCatalog. It also sets wildcard and ignore-case flags on each requirement from
 * its matching restriction. Finally it writes the holder's lookup name back into mLookupKey.
 * getExpressionsToRemove returns the held ExpressionHolder entries with a non-null id.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRule;
import com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRuleRequirement;
import com.lanlenix.mvpnms.controller.termholder.EpsLookupHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Endpoint Security access rule item.
 */
public class EPSAccessRuleItem extends AccessRuleItem {
	/**
	 * apply overwrites this with the lookup name of the holder it registers.
	 */
	private String mLookupKey = "";
	private String mRuleDescription;
	private String mDisplayName;
	/**
	 * A numeric code; apply turns it into text and looks up its display name in the
	 * clientDataGroup catalog.
	 */
	private int mClientData;
	/**
	 * apply inverts this into the rule's allow flag, so true here builds a rule with allowAccess
	 * false.
	 */
	private boolean mDenyAccessIfSatisfied;
	private boolean mEnableCustomPlugin = false;
	private String mPluginName;
	private String mPluginParameters;
	
	/**
	 * Holds EpsLookupAccessRuleRequirement objects; apply casts each element and changes its flags
	 * and match key in place.
	 */
	private ArrayList mRequirements = new ArrayList();

	//General accessors
	public String getLookupKey() {
		return mLookupKey;
	}
	public void setLookupKey(String lookupKey) {
		mLookupKey = lookupKey;
	}
	
	public String getRuleDescription() {
		return mRuleDescription;
	}
	public void setRuleDescription(String description) {
		mRuleDescription = description;
	}	
	
	
	public String getDisplayName() {
		return	mDisplayName;
	}
	public void setDisplayName(String displayName){
		mDisplayName = displayName;
	}		
	public int getClientData() {
		return	mClientData;
	}
	public void setClientData(int clientData){
		mClientData = clientData;
	}
	public boolean isDenyAccessIfSatisfied(){
		return mDenyAccessIfSatisfied ;
	}
	public void setDenyAccessIfSatisfied(boolean denyAccessIfSatisfied){
		mDenyAccessIfSatisfied = denyAccessIfSatisfied;
	}	
	public ArrayList getRequirements() {
		return	mRequirements;
	}
	public void setRequirements(ArrayList requirements) {
		mRequirements = requirements;
	}
	public boolean isEnableCustomPlugin() {
		return	mEnableCustomPlugin;
	}
	public void setEnableCustomPlugin(boolean enableCustomPlugin) {
		mEnableCustomPlugin = enableCustomPlugin;
	}
	public String getPluginParameters() {
		return	mPluginParameters;
	}
	public void setPluginParameters(String  pluginParameters) {
		mPluginParameters = pluginParameters;
	}
	public String getPluginName() {
		return	mPluginName;
	}
	public void setPluginName(String  pluginName) {
		mPluginName = pluginName;
	}	
	
    /** 
     * Builds the lookup access rule with its requirements, registers its 
     * lookup holder and stores the expression created for it.
     */
	@Override
	public void apply() throws StorageException {
		String displayName = this.getDisplayName();
		String clientData = String.valueOf(this.getClientData());
		String dataGroup = EndPointSecurityCatalog.getDisplayName("clientDataGroup", clientData);
		boolean enableCustomPlugin = this.isEnableCustomPlugin();
		String pluginName = this.getPluginName();
		String pluginParameters = this.getPluginParameters();
		boolean allowAccess = !(this.isDenyAccessIfSatisfied());
		
		EpsLookupAccessRule rule = new EpsLookupAccessRule(displayName, dataGroup, enableCustomPlugin, pluginName, pluginParameters, allowAccess);
        HashMap map = new HashMap();
        for (int i = 0; i < this.getRequirements().size(); i ++) {
        	EpsLookupAccessRuleRequirement requirement = (EpsLookupAccessRuleRequirement) this.getRequirements().get(i);
        	// Both flags are reset to false before they are set, so repeated apply calls don't
        	// keep flags from an earlier restriction. The case-insensitive wildcard restriction
        	// matches both tests and sets both flags.
        	requirement.setMatchWildcard(false);
        	String matchingRestriction = String.valueOf(requirement.getMatchingRestriction());
        	if (EndPointSecurityCatalog.MATCH_EXACT_WILDCARD.equals(matchingRestriction) || EndPointSecurityCatalog.MATCH_CASE_INSENSITIVE_WILDCARD.equals(matchingRestriction)) {
        		requirement.setMatchWildcard(true);
        	} 
        	requirement.setMatchIgnoreCase(false);
        	if (EndPointSecurityCatalog.MATCH_CASE_INSENSITIVE.equals(matchingRestriction) || EndPointSecurityCatalog.MATCH_CASE_INSENSITIVE_WILDCARD.equals(matchingRestriction)) {
        		requirement.setMatchIgnoreCase(true);
        	}
        	String matchKey = String.valueOf(requirement.getClientData());
        	// The requirement's numeric client data is replaced by its display name from the
        	// clientData catalog, and that name becomes the match key.
        	String key = EndPointSecurityCatalog.getDisplayName("clientData", matchKey);
        	requirement.setMatchKey(key);
        	// Keys run requirement0, requirement1 and so on in list order; an empty requirement
        	// list gives an empty map.
        	map.put("requirement" + String.valueOf(i), requirement);
        }
        rule.setAccessRuleRequirements(map);
		
        // The current timestamp is passed to the holder's constructor.
        EpsLookupHolder epsLookupHolder = new EpsLookupHolder(DateFormatter.currentTimestamp());
        epsLookupHolder.setAccessRule(rule);        
		// This call is outside the try, so a StorageException from registration propagates before
		// mLookupKey changes or any expression is created.
		TermHolderManager.getInstance().register(epsLookupHolder, true);
        this.setLookupKey(epsLookupHolder.getLookupName());
		Vector expressions = new Vector();
		try {
			ExpressionHolder expHolder = ExpressionManager.getInstance().createExpression(epsLookupHolder.getEntityName()); 
			expressions.add(expHolder);
			super.setExpressions(expressions);
	        // In debug mode, the shared static AccessRuleItem.loopGuard counter goes up once for
	        // each apply that completes.
	        if (SuperStorageEntity.debugMode) {
	        	AccessRuleItem.loopGuard++;
	        }
		} catch (RuntimeException e){
			throw e;
		} 
	}


	@Override
	public Vector getExpressionsToRemove() {
		Vector expToRemove = new Vector();
		if(getExpressions() != null) {
			Iterator it = getExpressions().iterator();
			while(it.hasNext()) {
				Object o = it.next();
				if(o instanceof ExpressionHolder) {
					ExpressionHolder exp = (ExpressionHolder) o;
					if(exp.getId() != null) {
						expToRemove.add(exp);
					}
				}
			}
		}
		return expToRemove;
	}
	
	@Override
	public void clear(){
	}


}
