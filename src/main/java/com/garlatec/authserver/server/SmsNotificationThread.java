/*
 * Sends each message line as an SMS to the user. A false result from SmsSender is logged with a
 * new Throwable to capture the stack trace, and the thread goes on with the next line.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.sms.SmsSender;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.MessageText;

final class SmsNotificationThread extends NotificationThread {

    SmsNotificationThread(User user, MessageText messageText) {
        super(user, messageText);
    }

    @Override
    protected final void sendMessage(String line) {
        if (!SmsSender.getInstance().send(user, null, line)) {
            AccountSynchronizer.getLogger().error("Failed to send SMS to " + user.getUserId() + ".", new Throwable());
        }
    }
}
