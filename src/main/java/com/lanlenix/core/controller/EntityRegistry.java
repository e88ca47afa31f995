/*
 * Binds entity classes to the string names that the StorageRegistry returned by getInstance holds
 * for them, all inside one constructor that callers run only for its side effects. Each call
 * passes a name and a class, and the keyed form also passes two static values read from that
 * class. All registrations sit in a single try block in a fixed order, so the first one that
 * throws skips every later one and the failure is only printed. Afterwards the static enabled
 * field decides whether the shared SuperStorageEntity.debugMode is inverted, so each construction
 * can change state that other classes read.
 */
package com.lanlenix.core.controller;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationServiceAccountConfiguration;
import com.lanlenix.core.controller.authentication.configuration.ChallengeAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.mvpnms.controller.authentication.configuration.MechanismReply;
import com.lanlenix.core.controller.authentication.configuration.MobileTextAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.OATHAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.PasswordAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.RADIUSConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SynchronizedAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.WebAuthenticationConfiguration;
import com.lanlenix.core.controller.device.Device;
import com.lanlenix.core.controller.mail.MailConfiguration;
import com.lanlenix.core.controller.mail.MailServer;
import com.lanlenix.core.controller.oath.OATHDatabaseSettings;
import com.lanlenix.core.controller.oath.OATHGlobalSettings;
import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.backup.OATHBackupSchedulerSettings;
import com.lanlenix.core.controller.sms.SMSConfiguration;
import com.lanlenix.core.controller.sms.SmsChannel;
import com.lanlenix.core.controller.sms.StorableSMSChannelConfiguration;
import com.lanlenix.core.controller.user.GlobalAccountSettings;
import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserCredential;
import com.lanlenix.core.controller.user.UserCredentialGroup;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.UserStorageGroup;
import com.lanlenix.core.controller.user.UserStorageUser;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.ChallengeAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.OATHAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.RADIUSClientAttributes;
import com.lanlenix.core.controller.user.authentication.SynchronizedAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.WebAuthenticationSettings;
import com.lanlenix.core.session.SessionSecurity;
import com.lanlenix.core.session.SessionSettings;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageRegistry;

/**
 * Registers the core entity classes with the shared StorageRegistry, each under a fixed string
 * name. Classes with a STORAGE_KEY and STORAGE_OPTIONS go through registerClassWithKeyAndIndexes; the rest
 * use plain registerClass.
 */
public class EntityRegistry
{
    /**
     * Public and static, so any code can set it before construction; a true value inverts
     * SuperStorageEntity.debugMode once per construction, so two constructions with it set leave
     * debugMode where it started.
     */
    public static boolean enabled;

    /**
     * All the work happens here and no instance state is kept; constructing a second object calls
     * every register method again on the same registry.
     */
    public EntityRegistry()
    {
        // The local copy shadows the static field, so the check after the try block uses the value
        // seen at entry even if EntityRegistry.enabled is changed while the registrations run.
        boolean enabled = EntityRegistry.enabled;
        // Fetched once and reused for every registration below.
        StorageRegistry reg = StorageRegistry.getInstance();

        // One try block covers every registration, so an exception from, say, the MailServer call
        // means none of the calls after it run, while the ones before it stay registered.
        try
        {
            // The name strings need not match the class names: User goes in as "account" and
            // UserLink as "userlink", and those strings are what is bound to the classes.
            reg.registerClass("account", User.class);
            
            reg.registerClass("userlink", UserLink.class);
            
            // The keyed form takes the class's own STORAGE_KEY and STORAGE_OPTIONS constants, so
            // changing those constants in the class changes what is registered here without
            // touching this file.
            reg.registerClassWithKeyAndIndexes("MailConfiguration", MailConfiguration.class,
                  MailConfiguration.STORAGE_KEY, MailConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("MailServer", MailServer.class, MailServer.STORAGE_KEY,
                  MailServer.STORAGE_OPTIONS);

            // MechanismConfiguration takes the plain form with no key or options, while
            // MechanismServer just below uses the keyed form.
            reg.registerClass("MechanismConfiguration", MechanismConfiguration.class);

            reg.registerClassWithKeyAndIndexes("MechanismServer", MechanismServer.class, MechanismServer.STORAGE_KEY,
                  MechanismServer.STORAGE_OPTIONS); 

            // Unlike the other keyed calls, this one passes SMSConfiguration's flagValues and
            // emptyFlags in the key and options positions.
            reg.registerClassWithKeyAndIndexes("SMSConfiguration", SMSConfiguration.class,
                  SMSConfiguration.flagValues, SMSConfiguration.emptyFlags);
            
            // Both SMS channel types use the plain form and run only if the SMSConfiguration call
            // above returned without throwing.
            reg.registerClass("StorableSMSChannelConfiguration", StorableSMSChannelConfiguration.class);

            reg.registerClass("SmsChannel", SmsChannel.class);

            reg.registerClass("SessionSettings", SessionSettings.class);
            
            reg.registerClassWithKeyAndIndexes("GlobalAccountSettings", GlobalAccountSettings.class,
                  GlobalAccountSettings.STORAGE_KEY, GlobalAccountSettings.STORAGE_OPTIONS);

            reg.registerClass("Device", Device.class);
            
            reg.registerClass("UserStorageUser", UserStorageUser.class);
                  
            reg.registerClass("UserStorageGroup", UserStorageGroup.class);
 
            reg.registerClass("SessionSecurity", SessionSecurity.class);
            
            // AuthenticationMechanism and MechanismReply come from two different packages, the
            // latter from com.lanlenix.mvpnms, yet both go through the same plain form.
            reg.registerClass("AuthenticationMechanism", AuthenticationMechanism.class);

            reg.registerClass("MechanismReply", MechanismReply.class);

            reg.registerClass("OATHToken", OATHToken.class);

            reg.registerClass("Provider", Provider.class);

            // Every per-user settings class from here down to UserCredentialGroup uses the plain
            // form; the matching configuration classes that follow use the keyed form.
            reg.registerClass("AuthenticationServiceAccountSettings",
                  AuthenticationServiceAccountSettings.class);

            reg.registerClass("RADIUSClientAttributes", RADIUSClientAttributes.class);
            
            reg.registerClass("MobileTextAuthenticationSettings",
                  MobileTextAuthenticationSettings.class);
            
            reg.registerClass("WebAuthenticationSettings", WebAuthenticationSettings.class);
            
            reg.registerClass("ChallengeAuthenticationSettings",
                  ChallengeAuthenticationSettings.class);
            
            reg.registerClass("PasswordAuthenticationSettings",
                  PasswordAuthenticationSettings.class);
             
            reg.registerClass("SynchronizedAuthenticationSettings",
                  SynchronizedAuthenticationSettings.class);
           
            reg.registerClass("OATHAuthenticationSettings", OATHAuthenticationSettings.class);
            
            reg.registerClass("MSAccountSettings", MSAccountSettings.class);

            reg.registerClass("UserCredential", UserCredential.class);
            
            reg.registerClass("UserCredentialGroup", UserCredentialGroup.class);
            
            // Eleven keyed registrations run back to back from here through OATHGlobalSettings; an
            // exception in any of them still skips the rest, including the two plain registrations
            // at the end.
            reg.registerClassWithKeyAndIndexes("AuthenticationServiceAccountConfiguration",
                  AuthenticationServiceAccountConfiguration.class,
                  AuthenticationServiceAccountConfiguration.STORAGE_KEY,
                  AuthenticationServiceAccountConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("ChallengeAuthenticationConfiguration",
                  ChallengeAuthenticationConfiguration.class,
                  ChallengeAuthenticationConfiguration.STORAGE_KEY,
                  ChallengeAuthenticationConfiguration.STORAGE_OPTIONS);
           
            reg.registerClassWithKeyAndIndexes("MobileTextAuthenticationConfiguration",
                  MobileTextAuthenticationConfiguration.class,
                  MobileTextAuthenticationConfiguration.STORAGE_KEY,
                  MobileTextAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("PasswordAuthenticationConfiguration",
                  PasswordAuthenticationConfiguration.class,
                  PasswordAuthenticationConfiguration.STORAGE_KEY,
                  PasswordAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("SynchronizedAuthenticationConfiguration",
                  SynchronizedAuthenticationConfiguration.class,
                  SynchronizedAuthenticationConfiguration.STORAGE_KEY,
                  SynchronizedAuthenticationConfiguration.STORAGE_OPTIONS);
           
            reg.registerClassWithKeyAndIndexes("WebAuthenticationConfiguration",
                  WebAuthenticationConfiguration.class,
                  WebAuthenticationConfiguration.STORAGE_KEY,
                  WebAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("MailNotificationConfiguration",
                  MailNotificationConfiguration.class,
                  MailNotificationConfiguration.STORAGE_KEY,
                  MailNotificationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("OATHAuthenticationConfiguration",
                  OATHAuthenticationConfiguration.class,
                  OATHAuthenticationConfiguration.STORAGE_KEY,
                  OATHAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("RADIUSConfiguration", RADIUSConfiguration.class,
                  RADIUSConfiguration.STORAGE_KEY, RADIUSConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("SMSNotificationConfiguration",
                  SMSNotificationConfiguration.class,
                  SMSNotificationConfiguration.STORAGE_KEY,
                  SMSNotificationConfiguration.STORAGE_OPTIONS);
            
            reg.registerClassWithKeyAndIndexes("OATHGlobalSettings", OATHGlobalSettings.class,
                  OATHGlobalSettings.STORAGE_KEY, OATHGlobalSettings.STORAGE_OPTIONS);

            // The name "BackupSchedulerSettings" drops the OATH prefix that the class name
            // OATHBackupSchedulerSettings carries, so the shorter string is the one bound to this
            // class.
            reg.registerClass("BackupSchedulerSettings", OATHBackupSchedulerSettings.class);

            // Last registration, reached only when every earlier call returned without throwing.
            reg.registerClass("OATHDatabaseSettings", OATHDatabaseSettings.class);
        }
        catch (Exception ex)
        {
            // Only the message and stack trace go to standard error; the exception is not
            // rethrown, so construction completes normally even when registration stopped partway.
            System.err.println("Failed to register core entities: " + ex.getMessage());
            ex.printStackTrace();
        }

        // flips the shared storage flag when this registry's flag is set
        if (enabled)
        {
            // Runs whether or not registration failed, since it follows the catch; starting from
            // debugMode false with enabled true, one construction leaves it true and a second
            // leaves it false again.
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
        return;
    }
}
