package com.lanlenix.xpi.smpp;

import com.lanlenix.core.controller.sms.template.SmsParameters;
import com.lanlenix.core.controller.sms.template.TemplateException;
import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.xpi.sms.AbstractSocketSmsGateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * SMS plugin sending each text to a CIMD2 socket gateway: login (01) with account and password,
 * submit (03) with the destination number (021) and the text (033), then logout (02). Every reply
 * must be the matching response (51, 53, 52) with the request's sequence number; an error reply
 * (98, 99) or a reply carrying an error code (900) fails the send.
 */
public class Cimd2SmsGateway extends AbstractSocketSmsGateway implements SmppConfigKeys {

   /** Client sequence numbers are odd, from 1 to 255. */
   private int sequenceNumber = 1;

   @Override
   protected void login(Socket socket) throws IOException, TemplateException {
      // Login takes the first sequence number of the session. It must succeed before submit,
      // because any failing reply throws and ends the send.
      SmppPdu login = new SmppPdu(nextSequenceNumber(), SmppPdu.operationLogin);
      login.putParam(SmppPdu.paramUserIdentity, getConfiguration().getString(account, ""));
      login.putParam(SmppPdu.paramPassword, getConfiguration().getString(password, ""));
      exchange(socket, login, SmppPdu.operationLoginResponse);
   }

   @Override
   protected void sendOverSocket(Socket socket, SmsParameters parameters) throws IOException, TemplateException {
      // The number goes through render, which strips the configured characters and replaces the
      // prefix. The text is only transliterated.
      String number = render(lookupValue(SmsParameters.userMobileKey, parameters, getConfiguration(), ""));
      SmppPdu submit = new SmppPdu(nextSequenceNumber(), SmppPdu.operationSubmit);
      submit.putParam(SmppPdu.paramDestinationAddress, number);
      submit.putParam(SmppPdu.paramUserData,
            SmppPdu.transliterate(lookupValue(SmsParameters.messageKey, parameters, getConfiguration(), "")));
      exchange(socket, submit, SmppPdu.operationSubmitResponse);
   }

   @Override
   protected void logoutOverSocket(Socket socket) throws IOException, TemplateException {
      exchange(socket, new SmppPdu(nextSequenceNumber(), SmppPdu.operationLogout), SmppPdu.operationLogoutResponse);
   }

   /**
    * Writes the request and reads replies until the one with its sequence number arrives.
    */
   private void exchange(Socket socket, SmppPdu request, int expectedResponse) throws IOException, TemplateException {
      OutputStream out = socket.getOutputStream();
      request.writeTo(out);
      SmppPdu reply;
      try {
         // Exactly one reply is read. A reply carrying another sequence number fails the send; it
         // is not skipped.
         reply = new SmppPdu(socket.getInputStream());
      } catch (ParseException e) {
         throw new IOException("Unreadable reply from the SMS centre: " + e.getMessage());
      }
      String errorCode = reply.getParam(SmppPdu.paramErrorCode);
      // The response type and error code are checked before the sequence number, so a refusal
      // reports its error text even when its sequence number also differs.
      if (reply.getCommandId() != expectedResponse || errorCode != null) {
         throw new TemplateException("SMS centre refused operation " + request.getCommandId() + ": reply "
               + reply.getCommandId() + ", error " + errorCode + " " + reply.getParam(SmppPdu.paramErrorText), this);
      }
      if (reply.getSequenceNumber() != request.getSequenceNumber()) {
         throw new TemplateException("SMS centre replied with sequence number " + reply.getSequenceNumber()
               + " instead of " + request.getSequenceNumber(), this);
      }
   }

   /**
    * Returns 1, 3, …, 253, 255 and then starts again at 1. It is synchronized so that two
    * concurrent sends never take the same number.
    */
   private synchronized int nextSequenceNumber() {
      int n = sequenceNumber;
      sequenceNumber = sequenceNumber >= 255 ? 1 : sequenceNumber + 2;
      return n;
   }

   @Override
   protected String getHost() {
      return getConfiguration().getString(host, "localhost");
   }

   @Override
   protected int getPort() {
      // 9971 here and 15000 below must stay equal to the values in getDefaultValue.
      return getConfiguration().getInt(port, 9971);
   }

   @Override
   protected int getTimeout() {
      return getConfiguration().getInt(timeout, 15000);
   }

   @Override
   protected boolean isLogoutRequired() {
      return true;
   }

   @Override
   public String render(String recipient) {
      // Each of the three settings is passed as null when it is not configured.
      return stripCharsAndReplacePrefix(recipient, getConfiguration().getString(removeCharacters, null),
            getConfiguration().getString(replacePrefix, null), getConfiguration().getString(replaceWith, null));
   }

   @Override
   public HashMap<String, String> getLocalizedMap(PluginConstants parameters, Locale locale) {
      return new HashMap<String, String>();
   }

   @Override public String getIdentifier() { return "CIMD"; }
   @Override public int getMajorVersion() { return 1; }
   @Override public int getMinorVersion() { return 0; }

   @Override
   public String[] getSelectValues() {
      return keyNames;
   }

   @Override
   protected int[] getSelectIds() {
      return codeIds;
   }

   @Override
   public boolean hasSetting(String setting) {
      return getSelectIndex(setting) >= 0;
   }

   @Override
   public boolean removeSetting(String setting) {
      // No setting of this plugin can be removed.
      return false;
   }

   @Override
   public int getMinimum(String setting) {
      return 0;
   }

   @Override
   public int getMaximum(String setting) {
      // Only the port has a range, 0 to 65535. Every other setting reports a maximum of 0.
      return port.equals(setting) ? 65535 : 0;
   }

   @Override
   public int getDefaultValue(String setting) {
      if (port.equals(setting))
         return 9971;
      if (timeout.equals(setting))
         return 15000;
      return 0;
   }

   @Override
   public String[] getPropertySelectValues(String setting) {
      return null;
   }
}
