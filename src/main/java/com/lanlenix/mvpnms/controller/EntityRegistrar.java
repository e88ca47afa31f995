/*
 * Registers controller entity classes with the shared StorageRegistry, each under a fixed string
 * name, all from the constructor. Three calls are used: registerClass takes a name and a class.
 * registerClassWithKeyAndIndexes adds two arrays read from static fields of the registered class
 * itself, and registerClassWithKeys adds one such array. All calls sit in one try block, so the
 * first exception stops the remaining registrations and is reported on standard error instead of
 * reaching the caller. The stored name is often not the class's simple name.
 */
package com.lanlenix.mvpnms.controller;

import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.mvpnms.controller.enduser.IncomingFirewallRule;
import com.lanlenix.mvpnms.controller.enduser.InternetFirewallConfiguration;
import com.lanlenix.mvpnms.controller.enduser.OutgoingFirewallRule;
import com.lanlenix.mvpnms.controller.identity.saml.AttributeMapping;
import com.lanlenix.mvpnms.controller.identity.saml.IdPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.InternalSAMLConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.SPConfiguration;
import com.lanlenix.mvpnms.controller.resource.TunnelFilter;

/**
 * Holds no state; its only effect is the registration done when it is constructed.
 */
public class EntityRegistrar {

    public EntityRegistrar() {
	// Every registration goes to the single registry returned by getInstance, not to anything
	// owned by this object.
	StorageRegistry registrar = StorageRegistry.getInstance();

	// One try covers every call, so their order decides which registrations are still made when
	// one of them throws.
	try {
	    // Term comes from the expression.term package, and both arrays are its own static fields
	    // initialIndices and emptyIndices.
	    registrar.registerClassWithKeyAndIndexes("Term",
		    com.lanlenix.mvpnms.controller.expression.term.Term.class,
		    com.lanlenix.mvpnms.controller.expression.term.Term.initialIndices,
		    com.lanlenix.mvpnms.controller.expression.term.Term.emptyIndices);
	    // From here, names ending in "Term" map to holder classes in the termholder package;
	    // AgentTerm, for instance, is stored for AgentHolder.
	    registrar.registerClassWithKeyAndIndexes("AgentTerm",
		    com.lanlenix.mvpnms.controller.termholder.AgentHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.AgentHolder.singleFlag,
		    com.lanlenix.mvpnms.controller.termholder.AgentHolder.noFlags);
	    // AuthenticationHolder, ScriptHolder and UserPropertyHolder all pass fields named KEYS and
	    // INDEXES, each read from its own class.
	    registrar.registerClassWithKeyAndIndexes("AuthenticationTerm",
		    com.lanlenix.mvpnms.controller.termholder.AuthenticationHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.AuthenticationHolder.KEYS,
		    com.lanlenix.mvpnms.controller.termholder.AuthenticationHolder.INDEXES);
	    // The name does not follow the class here: DirectoryTerm is registered for
	    // LDAPLookupHolder.
	    registrar.registerClassWithKeyAndIndexes("DirectoryTerm",
		    com.lanlenix.mvpnms.controller.termholder.LDAPLookupHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.LDAPLookupHolder.DEFAULT_FLAGS,
		    com.lanlenix.mvpnms.controller.termholder.LDAPLookupHolder.EMPTY_INTS);
	    registrar.registerClassWithKeyAndIndexes("ScriptTerm",
		    com.lanlenix.mvpnms.controller.termholder.ScriptHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.ScriptHolder.KEYS,
		    com.lanlenix.mvpnms.controller.termholder.ScriptHolder.INDEXES);
	    registrar.registerClassWithKeyAndIndexes("UserGroupTerm",
		    com.lanlenix.mvpnms.controller.termholder.UserGroupHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.UserGroupHolder.DEFAULT_CODES,
		    com.lanlenix.mvpnms.controller.termholder.UserGroupHolder.EMPTY_CODES);
	    registrar.registerClassWithKeyAndIndexes("UserLocationTerm",
		    com.lanlenix.mvpnms.controller.termholder.UserLocationHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.UserLocationHolder.DEFAULT_VALUES,
		    com.lanlenix.mvpnms.controller.termholder.UserLocationHolder.EMPTY_VALUES);
	    registrar.registerClassWithKeyAndIndexes("UserPropertyTerm",
		    com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder.KEYS,
		    com.lanlenix.mvpnms.controller.termholder.UserPropertyHolder.INDEXES);
	    // CustomTerm is the stored name for ValueLookupHolder, another place where the name and
	    // the class differ.
	    registrar.registerClassWithKeyAndIndexes("CustomTerm",
		    com.lanlenix.mvpnms.controller.termholder.ValueLookupHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.ValueLookupHolder.DEFAULT_VALUES,
		    com.lanlenix.mvpnms.controller.termholder.ValueLookupHolder.EMPTY_VALUES);
	    // EpsTerm and DeviceTerm both pass fields named defaultVersions and noIntValues, each
	    // taken from its own holder class.
	    registrar.registerClassWithKeyAndIndexes("EpsTerm",
		    com.lanlenix.mvpnms.controller.termholder.EpsLookupHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.EpsLookupHolder.defaultVersions,
		    com.lanlenix.mvpnms.controller.termholder.EpsLookupHolder.noIntValues);
	    registrar.registerClassWithKeyAndIndexes("AssessTerm",
		    com.lanlenix.mvpnms.controller.termholder.AssessHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.AssessHolder.singleIntArray,
		    com.lanlenix.mvpnms.controller.termholder.AssessHolder.emptyIntArray);
	    // AbolishHolder uses the same field names, singleFlag and noFlags, as AgentHolder above.
	    registrar.registerClassWithKeyAndIndexes("AbolishTerm",
		    com.lanlenix.mvpnms.controller.termholder.AbolishHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.AbolishHolder.singleFlag,
		    com.lanlenix.mvpnms.controller.termholder.AbolishHolder.noFlags);
	    registrar.registerClassWithKeyAndIndexes("DeviceTerm",
		    com.lanlenix.mvpnms.controller.termholder.DeviceHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.DeviceHolder.defaultVersions,
		    com.lanlenix.mvpnms.controller.termholder.DeviceHolder.noIntValues);
	    // IPRangeHolder passes DEFAULT_FLAGS and EMPTY_INTS, the same field names LDAPLookupHolder
	    // uses.
	    registrar.registerClassWithKeyAndIndexes("IPRangeTerm",
		    com.lanlenix.mvpnms.controller.termholder.IPRangeHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.IPRangeHolder.DEFAULT_FLAGS,
		    com.lanlenix.mvpnms.controller.termholder.IPRangeHolder.EMPTY_INTS);
	    // UserDataTerm is the only term holder registered by plain registerClass, with neither
	    // array.
	    registrar.registerClass("UserDataTerm",
		    com.lanlenix.mvpnms.controller.termholder.UserDataHolder.class);
	    // Expression is stored for ExpressionHolder from the expression package, using its
	    // ONE_ELEMENT and EMPTY_ARRAY fields.
	    registrar.registerClassWithKeyAndIndexes("Expression",
		    com.lanlenix.mvpnms.controller.expression.ExpressionHolder.class,
		    com.lanlenix.mvpnms.controller.expression.ExpressionHolder.ONE_ELEMENT,
		    com.lanlenix.mvpnms.controller.expression.ExpressionHolder.EMPTY_ARRAY);
	    // The resource types from here to FormBasedConfiguration all use plain registerClass,
	    // except ResourceMethod.
	    registrar.registerClass("ResourceRoot",
		    com.lanlenix.mvpnms.controller.resource.ResourceRoot.class);
	    registrar.registerClass("Resource",
		    com.lanlenix.mvpnms.controller.resource.Resource.class);
	    // ResourceMethod lives in the rml subpackage and passes EMPTY_INTS_F and EMPTY_INTS_D as
	    // its two arrays.
	    registrar.registerClassWithKeyAndIndexes("ResourceMethod",
		    com.lanlenix.mvpnms.controller.resource.rml.ResourceMethod.class,
		    com.lanlenix.mvpnms.controller.resource.rml.ResourceMethod.EMPTY_INTS_F,
		    com.lanlenix.mvpnms.controller.resource.rml.ResourceMethod.EMPTY_INTS_D);
	    registrar.registerClass("ASResourceRoot",
		    com.lanlenix.mvpnms.controller.resource.ASResourceRoot.class);
	    registrar.registerClass("WebResourceRoot",
		    com.lanlenix.mvpnms.controller.resource.WebResourceRoot.class);
	    registrar.registerClass("TunnelResourceRoot",
		    com.lanlenix.mvpnms.controller.resource.TunnelResourceRoot.class);
	    registrar.registerClass("CustomResourceRoot",
		    com.lanlenix.mvpnms.controller.resource.CustomResourceRoot.class);
	    registrar
		    .registerClass("MappedDNSName",
			    com.lanlenix.mvpnms.controller.resource.MappedDNSName.class);
	    registrar.registerClass("AccessPointEntrance",
		    com.lanlenix.mvpnms.controller.resource.AccessPointEntrance.class);
	    registrar.registerClass("FormBasedConfiguration",
		    com.lanlenix.mvpnms.controller.resource.FormBasedConfiguration.class);
	    // SSO domains and their attributes are registered under two separate names from the sso
	    // package.
	    registrar.registerClass("SSODomain",
		    com.lanlenix.mvpnms.controller.sso.SSODomain.class);
	    registrar.registerClass("SSODomainAttribute",
		    com.lanlenix.mvpnms.controller.sso.SSODomainAttribute.class);
	    // X509CertificateContainer is the stored name for CertificateCacheOptions.
	    registrar.registerClass("X509CertificateContainer",
		    com.lanlenix.mvpnms.controller.authentication.certificates.CertificateCacheOptions.class);
	    // The end-user types from here to StaticTunnel all come from the enduser package and use
	    // plain registerClass.
	    registrar
		    .registerClass(
			    "FileSharingConfiguration",
			    com.lanlenix.mvpnms.controller.enduser.FileSharingConfiguration.class);
	    registrar
		    .registerClass(
			    "FileSharingConfigurationShare",
			    com.lanlenix.mvpnms.controller.enduser.FileSharingConfigurationShare.class);
	    registrar.registerClass("MenuItem",
		    com.lanlenix.mvpnms.controller.enduser.MenuItem.class);
	    registrar
		    .registerClass("TunnelConfiguration",
			    com.lanlenix.mvpnms.controller.enduser.TunnelConfiguration.class);
	    registrar.registerClass("TunnelConfigurationHost",
		    com.lanlenix.mvpnms.controller.enduser.TunnelConfigurationHost.class);
	    registrar.registerClass("MappedDrive",
		    com.lanlenix.mvpnms.controller.enduser.MappedDrive.class);
	    registrar.registerClass("LocalLookup",
		    com.lanlenix.mvpnms.controller.enduser.LocalLookup.class);
	    registrar.registerClass("DynamicTunnel",
		    com.lanlenix.mvpnms.controller.enduser.DynamicTunnel.class);
	    registrar.registerClass("StaticTunnel",
		    com.lanlenix.mvpnms.controller.enduser.StaticTunnel.class);
	    // Access rule types follow. Most use plain registerClass; the reusable, resource and
	    // global rules are the ones that pass arrays.
	    registrar.registerClass("AccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.AccessRuleItem.class);
	    // AccessRuleGroup is the stored name for AccessRuleItemGroup.
	    registrar.registerClass("AccessRuleGroup",
		    com.lanlenix.mvpnms.controller.accessrule.AccessRuleItemGroup.class);
	    registrar.registerClassWithKeyAndIndexes("ReusableAccessRule",
		    com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule.class,
		    com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule.DEFAULT_ITEM_TYPES,
		    com.lanlenix.mvpnms.controller.accessrule.ReusableAccessRule.EMPTY_INT_ARRAY);
	    // The only registerClassWithKeys call: ResourceAccessRule supplies a single array,
	    // DEFAULT_ITEM_TYPES, and no second one.
	    registrar.registerClassWithKeys("ResourceAccessRule",
		    com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule.class,
		    com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule.DEFAULT_ITEM_TYPES);
	    registrar
		    .registerClass("UserGroupMembershipAccessRuleItem",
			    com.lanlenix.mvpnms.controller.accessrule.UserGroupMembershipAccessRuleItem.class);
	    registrar.registerClass("UserStorageAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.UserStorageAccessRuleItem.class);
	    registrar
		    .registerClass("ClientIpAddressAccessRuleItem",
			    com.lanlenix.mvpnms.controller.accessrule.ClientIpAddressAccessRuleItem.class);
	    registrar
		    .registerClass("ClientEncryptionAccessRuleItem",
			    com.lanlenix.mvpnms.controller.accessrule.ClientEncryptionAccessRuleItem.class);
	    registrar.registerClass("DateTimeAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.DateTimeAccessRuleItem.class);
	    // DeviceAccessRuleItem is registered separately from the DeviceTerm holder above, under
	    // its own name.
	    registrar.registerClass("DeviceAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.DeviceAccessRuleItem.class);
	    registrar
		    .registerClass(
			    "AuthenticationMechanismAccessRuleItem",
			    com.lanlenix.mvpnms.controller.accessrule.AuthenticationMechanismAccessRuleItem.class);
	    registrar.registerClass("EPSAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.EPSAccessRuleItem.class);
	    // These EPS lookup rule types sit among the access rules, although their classes are in
	    // the termholder package.
	    registrar.registerClass("EpsLookupAccessRuleRequirement",
		    com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRuleRequirement.class);
	    registrar.registerClass("EpsLookupAccessRule",
		    com.lanlenix.mvpnms.controller.termholder.EpsLookupAccessRule.class);
	    registrar.registerClass("AssessAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.AssessAccessRuleItem.class);
	    // The only class registered from outside the mvpnms controller packages, stored under
	    // RegisteredAssessPlugin.
	    registrar.registerClassWithKeyAndIndexes("RegisteredAssessPlugin",
		    com.lanlenix.xpi.assess.StorageEntity.class,
		    com.lanlenix.xpi.assess.StorageEntity.DEFAULT_FLAGS,
		    com.lanlenix.xpi.assess.StorageEntity.EMPTY_FLAGS);
	    registrar.registerClass("AssessLookupAccessRuleRequirement",
		    com.lanlenix.mvpnms.controller.termholder.AssessLookupAccessRuleRequirement.class);
	    registrar.registerClass("AssessLookupAccessRule",
		    com.lanlenix.mvpnms.controller.termholder.AssessLookupAccessRule.class);
	    registrar.registerClass("AbolishAccessRule",
		    com.lanlenix.mvpnms.controller.accessrule.AbolishAccessRule.class);
	    registrar.registerClass("SAMLAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.SAMLAccessRuleItem.class);
	    registrar.registerClass("CustomizedAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.CustomizedAccessRuleItem.class);
	    registrar.registerClass("AccessPointAccessRuleItem",
		    com.lanlenix.mvpnms.controller.accessrule.AccessPointAccessRuleItem.class);
	    // Delegated roles and, next, authorization settings also pass arrays, each read from
	    // fields of its own class.
	    registrar.registerClassWithKeyAndIndexes("DelegatedRole",
		    com.lanlenix.mvpnms.controller.delegation.DelegatedRole.class,
		    com.lanlenix.mvpnms.controller.delegation.DelegatedRole.DEFAULT_ROLES,
		    com.lanlenix.mvpnms.controller.delegation.DelegatedRole.NO_ROLES);
	    registrar.registerClassWithKeyAndIndexes("AuthorizationSettings",
		    com.lanlenix.mvpnms.controller.authorization.AuthorizationSettings.class,
		    com.lanlenix.mvpnms.controller.authorization.AuthorizationSettings.defaultMechanismIds,
		    com.lanlenix.mvpnms.controller.authorization.AuthorizationSettings.noMechanismIds);
	    // The SAML configuration classes are imported, so they appear here by short name.
	    registrar.registerClass("SPConfiguration",
		    SPConfiguration.class);
	    registrar.registerClass("IdPConfiguration",
		    IdPConfiguration.class);
	    // InternalIdPConfiguration is the stored name for InternalSAMLConfiguration.
	    registrar.registerClass("InternalIdPConfiguration",
		    InternalSAMLConfiguration.class);
	    registrar.registerClass("AttributeMapping",
		    AttributeMapping.class);
	    // GlobalAccessRule passes its own defaultIds and emptyIds fields.
	    registrar
	            .registerClassWithKeyAndIndexes("GlobalAccessRule",
	                    com.lanlenix.mvpnms.controller.accessrule.GlobalAccessRule.class,
	                    com.lanlenix.mvpnms.controller.accessrule.GlobalAccessRule.defaultIds,
	                    com.lanlenix.mvpnms.controller.accessrule.GlobalAccessRule.emptyIds);
	    registrar
	            .registerClass("GlobalAccessClientSettings",
	                    com.lanlenix.mvpnms.controller.enduser.GlobalAccessClientSettings.class);
	    // The firewall configuration and its incoming and outgoing rules are registered under
	    // three separate names.
	    registrar
	            .registerClass("InternetFirewallConfiguration",
	                    InternetFirewallConfiguration.class);
	    registrar
	            .registerClass("IncomingFirewallRule",
	                    IncomingFirewallRule.class);
	    registrar
	            .registerClass("OutgoingFirewallRule",
	                    OutgoingFirewallRule.class);
	    // TunnelFilter comes from the resource package, though it is registered among the end-user
	    // and firewall types.
	    registrar.registerClass("TunnelFilter", TunnelFilter.class);
	    // SAMLServiceProviderTerm is the last call, so it is skipped whenever any earlier
	    // registration throws.
	    registrar
	    .registerClassWithKeyAndIndexes("SAMLServiceProviderTerm",
		    com.lanlenix.mvpnms.controller.termholder.SAMLServiceProviderHolder.class,
		    com.lanlenix.mvpnms.controller.termholder.SAMLServiceProviderHolder.DEFAULT_FLAGS,
		    com.lanlenix.mvpnms.controller.termholder.SAMLServiceProviderHolder.EMPTY_INTS);
	}
	catch (Exception ex) {
	    // Only the exception's message and stack trace reach standard error. The constructor then
	    // returns normally, and the registrations after the failing one are not attempted.
	    System.err.println("Failed to register entities: " +
		       ex.getMessage());
	    ex.printStackTrace();
	}
    }
}
