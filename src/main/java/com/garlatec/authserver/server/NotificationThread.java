/*
 * Thread that sends a message text line by line through the subclass's sendMessage, pausing 5000
 * milliseconds between lines but not before the first. A text with no lines sends nothing. An
 * interrupt during a pause only cuts that pause short, and the loop goes on with the next line.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.authentication.MessageText;

abstract class NotificationThread extends Thread {

    protected NotificationThread(User user, MessageText messageText) {
        this.user = user;
        this.messageText = messageText;
    }

    @Override
    public final void run() {
        for (int i = 0; i < messageText.size(); i++) {
            if (i > 0) {
                try {
                    sleep(5000);
                } catch (InterruptedException ex) {
                }
            }

            sendMessage(messageText.getLine(i));
        }
    }

    protected abstract void sendMessage(String line);

    protected final User user;
    
    private final MessageText messageText;
}
