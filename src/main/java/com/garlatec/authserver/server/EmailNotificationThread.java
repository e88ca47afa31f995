/*
 * Sends each message line as an email to the user's resolved address, with the sender address
 * taken from AccountSynchronizer's mail configuration. A MailException is logged, and the
 * remaining lines are still sent.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.mail.MailException;
import com.lanlenix.core.controller.mail.MailSender;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.MessageText;

final class EmailNotificationThread extends NotificationThread {

    EmailNotificationThread(User user, MessageText messageText) {
        super(user, messageText);
    }

    @Override
    protected final void sendMessage(String line) {
        String address = user.getResolvedEmailAddress();

        try {
            MailSender.getInstance().send(address, AccountSynchronizer.getMailConfiguration().getSenderAddress(), line);
        } catch (MailException ex) {
            AccountSynchronizer.getLogger().error("Failed to send email to " + address + ".", ex);
        }
    }

}
