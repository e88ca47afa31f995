package com.lanlenix.core.controller;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationServiceAccountConfiguration;
import com.lanlenix.core.controller.authentication.configuration.ChallengeAuthenticationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MechanismReply;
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
 * name. Classes with a STORAGE_KEY and STORAGE_OPTIONS go through registerConfiguration; the rest
 * use plain register.
 */
public class EntityRegistry
{
    public static boolean enabled;

    public EntityRegistry()
    {
        // Reads the static flag once, so changes made to it while registration runs do not affect
        // the toggle at the end.
        boolean enabled = EntityRegistry.enabled;
        StorageRegistry reg = StorageRegistry.getInstance();

        // All registrations share one try block. The first exception skips every registration
        // after it, but the constructor still completes and the toggle below still runs.
        try
        {
            // The names passed to register are the keys the storage layer uses for these classes.
            // Renaming one changes how that entity is looked up.
            reg.register("account", User.class);
            
            reg.register("userlink", UserLink.class);
            
            reg.registerConfiguration("MailConfiguration", MailConfiguration.class,
                  MailConfiguration.STORAGE_KEY, MailConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("MailServer", MailServer.class, MailServer.STORAGE_KEY,
                  MailServer.STORAGE_OPTIONS);

            reg.register("MechanismConfiguration", MechanismConfiguration.class);

            reg.registerConfiguration("MechanismServer", MechanismServer.class, MechanismServer.STORAGE_KEY,
                  MechanismServer.STORAGE_OPTIONS); 

            reg.registerConfiguration("SMSConfiguration", SMSConfiguration.class,
                  SMSConfiguration.STORAGE_KEY, SMSConfiguration.STORAGE_OPTIONS);
            
            reg.register("StorableSMSChannelConfiguration", StorableSMSChannelConfiguration.class);

            reg.register("SmsChannel", SmsChannel.class);

            reg.register("SessionSettings", SessionSettings.class);
            
            reg.registerConfiguration("GlobalAccountSettings", GlobalAccountSettings.class,
                  GlobalAccountSettings.STORAGE_KEY, GlobalAccountSettings.STORAGE_OPTIONS);

            reg.register("Device", Device.class);
            
            reg.register("UserStorageUser", UserStorageUser.class);
                  
            reg.register("UserStorageGroup", UserStorageGroup.class);
 
            reg.register("SessionSecurity", SessionSecurity.class);
            
            reg.register("AuthenticationMechanism", AuthenticationMechanism.class);

            reg.register("MechanismReply", MechanismReply.class);

            reg.register("OATHToken", OATHToken.class);

            reg.register("Provider", Provider.class);

            reg.register("AuthenticationServiceAccountSettings",
                  AuthenticationServiceAccountSettings.class);

            reg.register("RADIUSClientAttributes", RADIUSClientAttributes.class);
            
            reg.register("MobileTextAuthenticationSettings",
                  MobileTextAuthenticationSettings.class);
            
            reg.register("WebAuthenticationSettings", WebAuthenticationSettings.class);
            
            reg.register("ChallengeAuthenticationSettings",
                  ChallengeAuthenticationSettings.class);
            
            reg.register("PasswordAuthenticationSettings",
                  PasswordAuthenticationSettings.class);
             
            reg.register("SynchronizedAuthenticationSettings",
                  SynchronizedAuthenticationSettings.class);
           
            reg.register("OATHAuthenticationSettings", OATHAuthenticationSettings.class);
            
            reg.register("MSAccountSettings", MSAccountSettings.class);

            reg.register("UserCredential", UserCredential.class);
            
            reg.register("UserCredentialGroup", UserCredentialGroup.class);
            
            // Each configuration class supplies its own STORAGE_KEY and STORAGE_OPTIONS constants,
            // so those static fields must be initialised when this line runs.
            reg.registerConfiguration("AuthenticationServiceAccountConfiguration",
                  AuthenticationServiceAccountConfiguration.class,
                  AuthenticationServiceAccountConfiguration.STORAGE_KEY,
                  AuthenticationServiceAccountConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("ChallengeAuthenticationConfiguration",
                  ChallengeAuthenticationConfiguration.class,
                  ChallengeAuthenticationConfiguration.STORAGE_KEY,
                  ChallengeAuthenticationConfiguration.STORAGE_OPTIONS);
           
            reg.registerConfiguration("MobileTextAuthenticationConfiguration",
                  MobileTextAuthenticationConfiguration.class,
                  MobileTextAuthenticationConfiguration.STORAGE_KEY,
                  MobileTextAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("PasswordAuthenticationConfiguration",
                  PasswordAuthenticationConfiguration.class,
                  PasswordAuthenticationConfiguration.STORAGE_KEY,
                  PasswordAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("SynchronizedAuthenticationConfiguration",
                  SynchronizedAuthenticationConfiguration.class,
                  SynchronizedAuthenticationConfiguration.STORAGE_KEY,
                  SynchronizedAuthenticationConfiguration.STORAGE_OPTIONS);
           
            reg.registerConfiguration("WebAuthenticationConfiguration",
                  WebAuthenticationConfiguration.class,
                  WebAuthenticationConfiguration.STORAGE_KEY,
                  WebAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("MailNotificationConfiguration",
                  MailNotificationConfiguration.class,
                  MailNotificationConfiguration.STORAGE_KEY,
                  MailNotificationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("OATHAuthenticationConfiguration",
                  OATHAuthenticationConfiguration.class,
                  OATHAuthenticationConfiguration.STORAGE_KEY,
                  OATHAuthenticationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("RADIUSConfiguration", RADIUSConfiguration.class,
                  RADIUSConfiguration.STORAGE_KEY, RADIUSConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("SMSNotificationConfiguration",
                  SMSNotificationConfiguration.class,
                  SMSNotificationConfiguration.STORAGE_KEY,
                  SMSNotificationConfiguration.STORAGE_OPTIONS);
            
            reg.registerConfiguration("OATHGlobalSettings", OATHGlobalSettings.class,
                  OATHGlobalSettings.STORAGE_KEY, OATHGlobalSettings.STORAGE_OPTIONS);

            // This registration name does not match the class name, unlike most of the entries
            // above.
            reg.register("BackupSchedulerSettings", OATHBackupSchedulerSettings.class);

            reg.register("OATHDatabaseSettings", OATHDatabaseSettings.class);
        }
        catch (Exception ex)
        {
            // The error is only printed and not rethrown, so callers cannot tell whether
            // registration was partial.
            System.err.println("Failed to register core entities: " + ex.getMessage());
            ex.printStackTrace();
        }

        // flips the shared storage flag when this registry's flag is set
        if (enabled)
        {
            // This is a toggle rather than a set. Building the registry twice with the flag
            // enabled restores the original debugMode value.
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
        return;
    }
}
