package com.lanlenix.core.controller.mail;

import com.lanlenix.core.logging.CoreLogger;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mails through the mail server MailManager holds.
 */
public class MailSender {

    private static final CoreLogger logger = new CoreLogger();
    /**
     * Holds no state. Every send reads the current configuration and server from MailManager.
     */
    private static final MailSender instance = new MailSender();

    private MailSender() {
    }

    public static MailSender getInstance() {
        return instance;
    }

    /**
     * Sends the text to one recipient, with the configured subject. A null sender is the
     * configured sender address.
     *
     * @throws MailException when mail is disabled, an address is missing or bad, or the server
     *         does not take the mail
     */
    public void send(String to, String from, String text) throws MailException {
        send(to, from, null, text);
    }

    public void send(String to, String from, String subject, String text) throws MailException {
        MailManager manager = MailManager.getInstance();
        MailConfiguration configuration = manager.getConfiguration();
        MailServer server = manager.getServer();
        // Checked before the addresses, so a disabled mail setup fails even for valid input.
        if (!configuration.isEnabled()) {
            throw new MailException("Sending mail is disabled");
        }
        // Blank or whitespace-only recipients are refused. A blank sender falls back to the
        // configured address.
        if (to == null || to.trim().length() == 0) {
            throw new MailException("No recipient address");
        }
        if (from == null || from.trim().length() == 0) {
            from = configuration.getSenderAddress();
        }
        // Only null takes the configured subject. An empty string is kept as given.
        if (subject == null) {
            subject = configuration.getSubject();
        }
        try {
            MimeMessage message = new MimeMessage(manager.getSession());
            message.setFrom(new InternetAddress(from, true));
            // parse accepts a comma-separated list, so one call can address several recipients.
            // Strict mode refuses malformed addresses.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
            message.setSubject(subject, configuration.getCharset());
            message.setSentDate(new Date());
            // A null text sends an empty body.
            message.setText(text == null ? "" : text, configuration.getCharset());
            if (server.getAccount() != null) {
                Transport.send(message, server.getAccount(), server.getAccountPassword());
            } else {
                Transport.send(message);
            }
            logger.messageSink.debug("Mail sent to {0} through {1}", new Object[] { to, server });
        } catch (AddressException ex) {
            throw new MailException("Bad mail address: " + ex.getMessage(), ex);
        } catch (MessagingException ex) {
            throw new MailException("Failed to send mail to " + to + " through " + server.getHost() + ":"
                    + server.getPort() + ": " + ex.getMessage(), ex);
        }
    }
}
