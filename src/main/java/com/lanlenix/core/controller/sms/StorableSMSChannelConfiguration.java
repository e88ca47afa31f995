package com.lanlenix.core.controller.sms;

import com.lanlenix.core.connector.ConnectorConfig;
import com.lanlenix.core.connector.smpp.SmppConnectorConfig;
import com.lanlenix.core.storage.StorageResettable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Legacy SMS connector configuration. Its SMTP-specific settings are kept as entries in the
 * inherited properties map.
 */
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
        // The defaults are disabled, localhost:25 and the SMPP default name. The prefix rule turns
        // "+460" into "+46"; for example "+46070…" becomes "+4670…".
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
        Set<String> keys = getProperties().keySet();
        Set<String> visibleKeys = new HashSet<String>();
        for (String key : keys) {
            if (isVisibleKey(key)) {
                visibleKeys.add(key);
            }
        }
        return visibleKeys.iterator();
    }

    /**
     * Hides the SMTP addresses, the subjects and "client". Null keys are never visible.
     */
    private boolean isVisibleKey(String key)
    {
        if(key == null) return false;
        if(key.equals("smtp-from")) return false;
        if(key.equals("smtp-to")) return false;
        if(key.equals("client")) return false;
        if(key.equals(NOTIFICATION_SUBJECT_KEY)) return false;
        if(key.equals(ALERT_SUBJECT_KEY)) return false;
        if(key.equals(OTP_SUBJECT_KEY)) return false;
        return true;
    }

    /**
     * Returns null when "smtp-from" is not set.
     */
    public String getFrom(){
      return getProperties().getValue("smtp-from", (String)null);
    }

    public void setFrom(String from){
      getProperties().setValue("smtp-from", from);
    }

    public String getTo()
    {
        return getProperties().getValue("smtp-to", (String)null);
    }

    public void setTo(String to)
    {
        getProperties().setValue("smtp-to", to);
    }

    public String getNotificationSubject()
    {
        return getProperties().getValue(NOTIFICATION_SUBJECT_KEY, (String)null);
    }

    public void setNotificationSubject(String notificationSubject)
    {
        getProperties().setValue(NOTIFICATION_SUBJECT_KEY, notificationSubject);
    }

    public String getAlertSubject()
    {
        return getProperties().getValue(ALERT_SUBJECT_KEY, (String)null);
    }

    public void setAlertSubject(String alertSubject)
    {
        getProperties().setValue(ALERT_SUBJECT_KEY, alertSubject);
    }

    public String getOTPSubject()
    {
        return getProperties().getValue(OTP_SUBJECT_KEY, (String)null);
    }

    public void setOTPSubject(String otpSubject)
    {
        getProperties().setValue(OTP_SUBJECT_KEY, otpSubject);

    }

    public String getClient()
    {
        return getProperties().getValue("client", (String)null);
    }

    public void setClient(String client)
    {
        getProperties().setValue("client", client);
    }


    @Override
    public void clear()
    {
    }



}
