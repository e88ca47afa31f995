/*
 * Registers persistent core entity classes with the StorageRegistry from getInstance, each under a
 * type name, all inside the constructor, so creating an instance performs the whole registration.
 * Some classes are registered plainly; others also pass two static values declared on the same
 * class. The calls share one try block, so the first exception skips every later registration and
 * is printed to standard error.
 */
package com.lanlenix.core;

import com.lanlenix.core.cache.CacheSettings;
import com.lanlenix.core.certificate.CACertificate;
import com.lanlenix.core.certificate.CRLDistributionPoint;
import com.lanlenix.core.certificate.ClientCertificate;
import com.lanlenix.core.certificate.PrivateKey;
import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.event.ReportSettings;
import com.lanlenix.core.linkcontrol.InterNodeSettings;
import com.lanlenix.core.logging.APAuditLogSettings;
import com.lanlenix.core.logging.APHTTPLogSettings;
import com.lanlenix.core.logging.APInternalLogSettings;
import com.lanlenix.core.logging.GlobalLoggingSettings;
import com.lanlenix.core.logging.LogSettings;
import com.lanlenix.core.node.HostAddress;
import com.lanlenix.core.node.IDHolder;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.settings.TimeoutSettings;
import com.lanlenix.core.storage.BuildNumber;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.storage.DirectoryConfiguration;
import com.lanlenix.core.storage.ExternalUserCount;
import com.lanlenix.core.storage.SearchRule;
import com.lanlenix.core.storage.StorageRegistry;
import com.lanlenix.core.storage.UserLogin;
import com.lanlenix.core.storage.VersionEntity2;
import com.lanlenix.core.storageconfiguration.ManuallySigned;

public class EntityRegistrar {

    public EntityRegistrar() {
        StorageRegistry aRegistry;

        aRegistry = StorageRegistry.getInstance();

        try {
            // The string is the registered name and is not derived from the class; here and for
            // IDGenerator, DirectoryService, Version and PluginProperties it differs from the
            // class name.
            aRegistry.registerClassWithKeyAndIndexes("UserStorage", Connection.class, Connection.KEY_INDEXES, Connection.INDEXES);
            aRegistry.registerClassWithKeyAndIndexes("SearchRule", SearchRule.class, SearchRule.scopeValues, SearchRule.emptyValues);
            // Plain registration passes only the name and the class, with no extra values.
            aRegistry.registerClass("Node", Node.class);
            aRegistry.registerClassWithKeyAndIndexes("HostAddress", HostAddress.class, HostAddress.EMPTY_INTS, HostAddress.ZERO_INTS);
            aRegistry.registerClass("ClientCertificate", ClientCertificate.class);
            aRegistry.registerClassWithKeyAndIndexes("ServerCertificate", ServerCertificate.class, ServerCertificate.RESTRICT_DIRECTLY, ServerCertificate.RESTRICT_INDIRECTLY);
            aRegistry.registerClass("CACertificate", CACertificate.class);
            aRegistry.registerClassWithKeyAndIndexes("PrivateKey", PrivateKey.class, PrivateKey.RESTRICT_DIRECTLY, PrivateKey.RESTRICT_INDIRECTLY);
            aRegistry.registerClass("CRLDistPoint", CRLDistributionPoint.class);
            // Like each keyed call, both extra values are static fields of the class being
            // registered, passed in the order they appear here.
            aRegistry.registerClassWithKeyAndIndexes("IDGenerator", IDHolder.class, IDHolder.EMPTY_INTS, IDHolder.NO_INTS);
            aRegistry.registerClass("ExternalUserCount", ExternalUserCount.class);
            aRegistry.registerClass("TimeoutSettings", TimeoutSettings.class);
            aRegistry.registerClass("UserLogin", UserLogin.class);

            aRegistry.registerClassWithKeyAndIndexes("DirectoryService", DirectoryConfiguration.class, DirectoryConfiguration.VALID_TYPES, DirectoryConfiguration.EMPTY);
            aRegistry.registerClassWithKeyAndIndexes("CacheSettings", CacheSettings.class, CacheSettings.ACTIVE_TYPES, CacheSettings.NO_TYPES);
            aRegistry.registerClassWithKeyAndIndexes("InterNodeSettings", InterNodeSettings.class, InterNodeSettings.BIT_MASKS, InterNodeSettings.EMPTY_INTS);

            // All five logging settings classes use the plain form.
            aRegistry.registerClass("LogSettings", LogSettings.class);
            aRegistry.registerClass("APAuditLogSettings", APAuditLogSettings.class);
            aRegistry.registerClass("APHTTPLogSettings", APHTTPLogSettings.class);
            aRegistry.registerClass("APInternalLogSettings", APInternalLogSettings.class);
            aRegistry.registerClass("GlobalLoggingSettings", GlobalLoggingSettings.class);

            aRegistry.registerClass("Version", VersionEntity2.class);
            aRegistry.registerClass("BuildNumber", BuildNumber.class);
            aRegistry.registerClass("PluginProperties", ContainablePluginProperties.class);

            aRegistry.registerClass("ReportSettings", ReportSettings.class);
            
            // Registered last, so an exception at any earlier call leaves this entity out too.
            aRegistry.registerClassWithKeyAndIndexes("ManuallySigned", ManuallySigned.class, ManuallySigned.DEFAULT_CODES, ManuallySigned.NO_CODES);
        } catch (Exception aException) {
            // The exception is not rethrown, so construction completes even when registration
            // stopped partway.
            System.err.println("Failed to register core entities: " + aException.getMessage());
            aException.printStackTrace();
        }
    }
}
