/*
 * Holds the stored SMS settings as a list of SmsChannel objects and turns the two deprecated
 * single-gateway configurations into entries of that list. createChannels collects whichever of
 * the primary and secondary legacy configurations are non-null, in that order. It compares each
 * one's name, ignoring case, against a fixed set of gateway names and fills a property set for the
 * matching channel type. It then appends the channel and persists the entity once for each
 * configuration. Within this class the legacy fields are assigned only by the lazy getters, so
 * conversion sees only configurations that were first read through them.
 */
package com.lanlenix.core.controller.sms;

import com.lanlenix.core.plugins.ContainablePluginProperties;
import com.lanlenix.core.plugins.plugin.PluginProperties;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SMSConfiguration extends SuperStorageEntity
{


    /**
     * Each value is a distinct power of two, so values can be combined bitwise and still told
     * apart; for example 1 | 4 = 5 and 2 | 4 = 6.
     */
    public static final int[] flagValues = {
        1,
        2,
        4
    };

    /**
     * Empty flag array.
     */
    public static final int[] emptyFlags = {};

    /**
     * Target of createChannels, which only appends to it and never clears it, so a second
     * conversion adds a second copy of each channel.
     */
    private ArrayList<SmsChannel> mSmsChannels;

    /**
     * Starting with an empty list means hasChannels returns false and createChannels can add
     * entries without a null check.
     */
    public SMSConfiguration()
    {
        mSmsChannels = new ArrayList<SmsChannel>();
    }

    /**
     * Being transient, these two fields are left out of Java serialization; they hold only
     * in-memory legacy settings that createChannels reads.
     */
    @Deprecated
    private transient StorableSMSChannelConfiguration mPrimaryConfiguration;
    @Deprecated
    private transient StorableSMSChannelConfiguration mSecondaryConfiguration;

    /**
     * Static fields are initialized when the class loads, before any instance exists, so although
     * defaultRevision is declared further down, this field starts as "30".
     */
    private String oldRev = defaultRevision;


    @Override
    public String getEntityName()
    {
        return "SMSConfiguration";
    }

    /**
     * Returns true only when the list exists and holds at least one channel; both a null list and
     * an empty list give false.
     */
    public boolean hasChannels() {
        try {
            if (getSmsChannels() == null) {
                return false;
            } else {
                if (getSmsChannels().size() > 0) {
                    return true;
                }
                return false;
            }
        } finally  {

        }
    }

    /**
     * If there is no primary SMS channel configuration associated
     * it will return an empty one.
     */
    @Deprecated
    public StorableSMSChannelConfiguration getPrimaryConfiguration()
    {
        try {
            // Because of this lazy creation, merely calling the getter makes the field non-null,
            // and createChannels will then convert a configuration built entirely from the
            // constructor defaults.
            if (mPrimaryConfiguration == null){
             mPrimaryConfiguration= new StorableSMSChannelConfiguration();
            }
            return mPrimaryConfiguration;
        } finally  {

        }
    }

    /**
     * The secondary SMS channel configuration. If it does not exist
     * then a new empty one is created.
     */
    @Deprecated
    public StorableSMSChannelConfiguration getSecondaryConfiguration()
    {
        try {
            // Same lazy rule as the primary getter: a read before createChannels brings the
            // secondary configuration into the conversion.
            if (mSecondaryConfiguration == null){
               mSecondaryConfiguration= new StorableSMSChannelConfiguration();
            }
            return mSecondaryConfiguration;
        } finally   {
        }
    }

    /**
     * Returns the field itself rather than a copy, so callers that add or remove entries change
     * the stored list.
     */
    public List<SmsChannel> getSmsChannels() {
        return mSmsChannels;
    }

  /**
   * Each legacy name selects one branch, ignoring case, so "smtp" and "SMTP" pick the same branch.
   * A name that matches no branch, or a null name, adds no channel but still reaches persist.
   */
  @SuppressWarnings("deprecation")
  public void createChannels() {
    // The primary configuration is added before the secondary one, so its channel comes first in
    // mSmsChannels.
    Vector<StorableSMSChannelConfiguration> smsConfigurations = new Vector<StorableSMSChannelConfiguration>();
    if (mPrimaryConfiguration != null) {
      smsConfigurations.add(mPrimaryConfiguration);
    }
    if (mSecondaryConfiguration != null) {
      smsConfigurations.add(mSecondaryConfiguration);
    }

    for (StorableSMSChannelConfiguration smsOld : smsConfigurations) {
      try {
        if (smsOld != null) {
          SmsChannel smsChannel = new SmsChannel();
          if (smsOld.getName() != null) {
            if (smsOld.getName().equalsIgnoreCase("Telia")) {
              // Only this branch requires both credentials; when either one is null the continue
              // skips both the channel and the persist call for this configuration.
              if (smsOld.getPassword() != null && smsOld.getSystemId() != null) {
                smsChannel.setChannelType("HTTP Plugin");
                smsChannel.setDisplayName("Telia");
                ContainablePluginProperties cc = new ContainablePluginProperties();
                // The legacy system id goes to "account" and the password to "password"; every
                // branch keeps this same mapping.
                cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
                cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");

                // The base address comes from the TELIA_GATEWAY_PROPERTY system property, or the
                // built-in default when the property is unset. The [$account] and [$password]
                // placeholders in the query match the keys set just above, and the recipient and
                // message placeholders sit beside them.
                cc.setString("url", System.getProperty(TELIA_GATEWAY_PROPERTY, "https://telemat.telia.com") + "/aps/APSmsg?id=[$account]&passwd=[$password]&recipients=[$user-mobile]&msg=[$message]&flash=yes");
                cc.setString("remove-characters", smsOld.getStripChars());
                cc.setString("replace-prefix", smsOld.getStripPrefix());
                cc.setString("replace-with", smsOld.getReplacement());
                cc.setStrings("success-response-codes", new String[] { "200", "201", "202" });
                cc.setStrings("failure-response-codes", new String[] { "400", "401", "402" });
                cc.setStrings("failure-response-body", new String[] { "Error", "error-code" });
                cc.setString("failure-response-body", "default-success");
                cc.setBoolean("use-http11", true);
                smsChannel.setChannelConfiguration(cc);
                mSmsChannels.add(smsChannel);
              } else {
                // Incomplete credentials: skip this configuration without storing
                continue;
              }
            }else if (smsOld.getName().equalsIgnoreCase("Kannel")) {
              smsChannel.setChannelType("HTTP Plugin");
              smsChannel.setDisplayName("Kannel");
              ContainablePluginProperties cc = new ContainablePluginProperties();
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              // Here the legacy host value is stored as the complete URL, with no path or query
              // added.
              cc.setString("url", smsOld.getHost());
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              cc.setStrings("success-response-codes", new String[] { "200", "201", "202" });
              cc.setStrings("failure-response-codes", new String[] { "400", "401", "402" });
              cc.setStrings("failure-response-body", new String[] { "Error" });
              cc.setString("failure-response-body", "default-success");
              cc.setBoolean("use-http11", true);
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);

            } else if (smsOld.getName().equalsIgnoreCase("VeriSign")) {
              smsChannel.setChannelType("HTTP Plugin");
              smsChannel.setDisplayName("VeriSign");
              ContainablePluginProperties cc = new ContainablePluginProperties();
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              cc.setString("url", smsOld.getHost());
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              cc.setStrings("success-response-codes", new String[] { "200", "201", "202" });
              cc.setStrings("failure-response-codes", new String[] { "400", "401", "402" });
              cc.setStrings("failure-response-body", new String[] { "Error" });
              cc.setString("failure-response-body", "default-success");
              cc.setBoolean("use-http11", true);
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);
            } else if (smsOld.getName().equalsIgnoreCase("Netsize")) {
              smsChannel.setChannelType("Netsize");
              smsChannel.setDisplayName("Netsize Plugin");
              ContainablePluginProperties cc = new ContainablePluginProperties();
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              cc.setString("host", smsOld.getHost());
              // The legacy port is stored as an int, together with a fixed timeout of 15000.
              cc.setInt("port", smsOld.getPort());
              cc.setString("client", smsOld.getClient());
              cc.setInt("timeout", 15000);
              // The legacy encoding value is carried over under the key "message-class".
              cc.setInt("message-class", smsOld.getEncoding());
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);
            } else if (smsOld.getName().equalsIgnoreCase("CIMD")) {
              smsChannel.setChannelType("CIMD");
              smsChannel.setDisplayName("CIMD Plugin");
              ContainablePluginProperties cc = new ContainablePluginProperties();
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              cc.setString("host", smsOld.getHost());
              cc.setInt("port", smsOld.getPort());
              cc.setInt("timeout", 15000);
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);
            } else if (smsOld.getName().equalsIgnoreCase("SMTP")) {
              smsChannel.setChannelType("SMTP");
              smsChannel.setDisplayName("SMTP Plugin");
              // This branch alone builds a plain PluginProperties;
              // SmsChannel.setChannelConfiguration wraps whatever it receives in a new
              // ContainablePluginProperties, so the stored type is the same for every branch.
              PluginProperties cc = new PluginProperties();
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              cc.setString("host", smsOld.getHost());
              cc.setInt("port", smsOld.getPort());
              cc.setBoolean("start-tls", false);
              cc.setInt("timeout", 10000);
              cc.setInt("connection-timeout", 10000);
              cc.setBoolean("close-socket", false);
              cc.setBoolean("debug", false);
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              String to;
              to = smsOld.getTo();

              // Swaps the legacy "{0}" slot for the recipient placeholder, so a value of "{0}"
              // becomes "[$user-mobile]". A null value skips the replace and is stored as null.
              if (smsOld.getTo() != null){
                to=to.replace("{0}", "[$user-mobile]");
              }

              cc.setString("to", to);
              cc.setString("to-personal", "");
              cc.setString("from", smsOld.getFrom());
              cc.setString("from-personal", "");
              cc.setString("subject", smsOld.getNotificationSubject());
              // The body is only the message placeholder; the subject comes from the legacy
              // notification subject.
              cc.setString("body", "[$message]");
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);
            } else if (smsOld.getName().equalsIgnoreCase("SMPP")) {
              smsChannel.setChannelType("SMPP");
              smsChannel.setDisplayName("SMPP Plugin");
              ContainablePluginProperties cc = new ContainablePluginProperties();
              cc.setString("host", smsOld.getHost());
              cc.setInt("port", smsOld.getPort());
              cc.setInt("timeout", 15000);
              cc.setBoolean("keep-alive", false);
              // For SMPP, the legacy system id is stored as "account" and the password field as
              // "password".
              cc.setString("account", (smsOld.getSystemId() != null) ? smsOld.getSystemId() : "");
              cc.setPassword("password", (smsOld.getPassword() != null) ? smsOld.getPassword() : "");
              cc.setString("system-type", "");
              cc.setInt("interface-version", 52);
              cc.setInt("addr-ton", 1);
              cc.setInt("addr-npi", 0);
              cc.setString("address-range", "");
              cc.setString("remove-characters", smsOld.getStripChars());
              cc.setString("replace-prefix", smsOld.getStripPrefix());
              cc.setString("replace-with", smsOld.getReplacement());
              cc.setString("service-type", "");
              cc.setInt("source-addr-ton", 1);
              cc.setInt("source-addr-npi", 0);
              cc.setString("source-addr", "");
              cc.setInt("dest-addr-ton", 1);
              cc.setInt("dest-addr-npi", 0);
              // The destination is the recipient placeholder, while source-addr is left empty.
              cc.setString("destination-addr", "[$user-mobile]");
              cc.setInt("esm-class", 0);
              cc.setInt("protocol-id", 0);
              cc.setInt("priority-flag", 1);
              cc.setBoolean("registered-delivery", false);
              cc.setBoolean("replace-if-present-flag", false);
              cc.setInt("data-coding", 3);
              cc.setString("character-set", "ISO8859-1");
              cc.setInt("sm-default-msg-id", 1);
              cc.setInt("message-class", 0);
              smsChannel.setChannelConfiguration(cc);
              mSmsChannels.add(smsChannel);

            }
          }
        }
        // Runs once for each legacy configuration after its branch, even when that branch added
        // nothing. A StorageException is printed and not rethrown, so the loop goes on to the next
        // configuration.
        try {
          persist();
        }catch (StorageException se) {
            se.printStackTrace();
        }
      } catch (RuntimeException th) {
        th.printStackTrace();
      }
    }

  }

      /**
     * Returns the default revision.
     */
    public String getRevision()
    {
        // Returns the shared static value, not oldRev, so each instance reports "30".
        return defaultRevision;
    }

    private static String defaultRevision =  "30";

    /**
     * System property naming the Telia gateway base URL written into converted Telia channels,
     * e.g. https://127.0.0.1:8443 for a local gateway.
     */
    public static final String TELIA_GATEWAY_PROPERTY = "sms.telia.gateway";
}
