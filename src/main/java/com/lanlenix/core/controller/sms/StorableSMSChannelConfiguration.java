/*
 * Legacy configuration for a single SMS gateway connection that keeps SMTP addresses, subjects and
 * a client value as string entries in the inherited property map. Each getter returns null when
 * its key is absent. getVisibleKeys lists every property key except those SMTP, subject and client
 * keys. The constructor fills defaults that SMSConfiguration.createChannels later reads when it
 * converts this object into an SmsChannel.
 */
package com.lanlenix.core.controller.sms;

import com.lanlenix.core.connector.ConnectorConfig;
import com.lanlenix.core.connector.smpp.SmppConnectorConfig;
import com.lanlenix.core.storage.StorageResettable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StorableSMSChannelConfiguration extends ConnectorConfig implements StorageResettable
{
    public static final String OTP_SUBJECT_KEY = "smtp-otp-subject";
    public static final String NOTIFICATION_SUBJECT_KEY = "smtp-notification-subject";
    public static final String ALERT_SUBJECT_KEY = "smtp-alert-subject";

    /**
     * Creates a configuration with default values.
     */
    public StorableSMSChannelConfiguration()
    {
        // Defaults are disabled, localhost on port 25, the default connector name of an
        // SmppConnectorConfig, "()-" as characters to strip, and "+460" replaced by "+46".
        setEnabled(false);
        setHost("localhost");
        setPort(25);
        setName(new SmppConnectorConfig().getDefaultName());
        setStripChars("()-");
        setStripPrefix("+460");
        setReplacement("+46");
        setNotificationSubject("Your Acme user account has changed");
    }

    /**
     * Return all the visible keys
     */
    public Iterator getVisibleKeys()
    {
        // Copies the matching keys into a new HashSet, so the returned iterator has no set order,
        // and removing through it leaves the properties unchanged.
        Set<String> keys = getProperties().keySet();
        Set<String> visibleKeys = new HashSet<String>();
        for (String key : keys) {
            if (isVisibleKey(key)) {
                visibleKeys.add(key);
            }
        }
        return visibleKeys.iterator();
    }

    private boolean isVisibleKey(String key)
    {
        // A null key and six fixed keys are hidden; every other key, including any added later, is
        // visible.
        if(key == null) return false;
        if(key.equals("smtp-from")) return false;
        if(key.equals("smtp-to")) return false;
        if(key.equals("client")) return false;
        if(key.equals(NOTIFICATION_SUBJECT_KEY)) return false;
        if(key.equals(ALERT_SUBJECT_KEY)) return false;
        if(key.equals(OTP_SUBJECT_KEY)) return false;
        return true;
    }

    public String getFrom(){
      return getProperties().getString("smtp-from", (String)null);
    }

    public void setFrom(String from){
      getProperties().putString("smtp-from", from);
    }

    public String getTo()
    {
        return getProperties().getString("smtp-to", (String)null);
    }

    public void setTo(String to)
    {
        getProperties().putString("smtp-to", to);
    }

    public String getNotificationSubject()
    {
        return getProperties().getString(NOTIFICATION_SUBJECT_KEY, (String)null);
    }

    public void setNotificationSubject(String notificationSubject)
    {
        getProperties().putString(NOTIFICATION_SUBJECT_KEY, notificationSubject);
    }

    public String getAlertSubject()
    {
        return getProperties().getString(ALERT_SUBJECT_KEY, (String)null);
    }

    public void setAlertSubject(String alertSubject)
    {
        getProperties().putString(ALERT_SUBJECT_KEY, alertSubject);
    }

    public String getOTPSubject()
    {
        return getProperties().getString(OTP_SUBJECT_KEY, (String)null);
    }

    public void setOTPSubject(String otpSubject)
    {
        getProperties().putString(OTP_SUBJECT_KEY, otpSubject);

    }

    public String getClient()
    {
        return getProperties().getString("client", (String)null);
    }

    public void setClient(String client)
    {
        getProperties().putString("client", client);
    }


    /**
     * Does nothing, so clearing leaves every stored property, including the defaults, in place.
     */
    @Override
    public void clear()
    {
    }



}
