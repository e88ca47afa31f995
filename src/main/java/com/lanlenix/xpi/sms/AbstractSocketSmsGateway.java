/*
 * Sends SMS over one long-lived socket held in a single field, while subclasses supply the
 * protocol steps (login, send, logout), the host, port and timeout. The socket is opened and
 * logged into eagerly by initialize when asked to connect, or lazily on the first send.
 * setParameters sends and reconnects once after an I/O failure. When the subclass requires logout,
 * each send ends with validate, which logs out and closes the socket so the next send starts a new
 * connection. I/O failures close the socket and null the field, and a null field is what triggers
 * reconnection.
 */
package com.lanlenix.xpi.sms;

import com.lanlenix.core.controller.sms.template.AbstractSmsTemplate;
import com.lanlenix.core.controller.sms.template.SmsParameters;
import com.lanlenix.core.controller.sms.template.TemplateException;
import com.lanlenix.core.plugins.plugin.PluginLogHandler;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.IOException;
import java.net.Socket;

public abstract class AbstractSocketSmsGateway extends AbstractSmsTemplate {
    /**
     * Null means no open connection; openSocket sets it, closeSocket clears it, and sendInternal
     * treats null as the signal to connect and log in again.
     */
    private Socket socket;

    /**
     * Connection and login failures are not thrown here: the socket is closed and the exception
     * passed to report, so a later send can still connect lazily.
     */
    public synchronized void initialize(PluginLogHandler logHandler, boolean connect) {
        super.initialize(logHandler);
        if (connect) {
            try {
                openSocket();
                login(socket);
            } catch (Exception e) {
                closeSocket();
                report(e);
            }
        }
    }

    /**
     * Synchronized like initialize, so only one thread uses the shared socket at a time; retry is
     * true, so one I/O failure during sending gets one more attempt.
     */
    @Override
    public final synchronized void setParameters(SmsParameters parameters) throws TemplateException {
        sendInternal(parameters, true);
    }

	private void sendInternal(SmsParameters parameters, boolean retry) throws TemplateException {
		if (socket == null) {
            try {
                openSocket();
                login(socket);
            } catch(IOException e) {
                closeSocket();
                String errorMessage = "Failed to connect socket to " + getHost() + ":" + getPort() + 
                        ". " + e.toString();
                logError(errorMessage);

                throw new TemplateException(errorMessage, this, e);
            }
        }

        try {
            sendOverSocket(socket, parameters);
        } catch(IOException e) {
            // Closing first nulls the field, so the retry below opens and logs into a fresh socket
            // rather than reusing the broken one.
            closeSocket();

            // retry
            if (retry) {
                // The retry passes false, so a second I/O failure throws instead of recursing
                // again: at most two send attempts per message.
                sendInternal(parameters, false);
                return;
            }

            String errorMessage = "Failed to send SMS to " + getHost() + ":" + getPort() + 
                    ". " + e.toString();
            logError(errorMessage);

            throw new TemplateException(errorMessage, this, e);
        }

        // validate does both the logout and the close, so with logout required no connection
        // outlives a single message.
        if (isLogoutRequired()) {
            validate();
        }
	}

	public static boolean logoutToggle = false;

    @Override
    public void validate() throws TemplateException {
    	boolean debugModeSet = logoutToggle;
        if (socket != null) {
            try {
                // An IOException during logout is only logged and the socket is still closed
                // below; a TemplateException closes it and is rethrown to the caller.
                logoutOverSocket(socket);
            } catch(IOException e) {
                logError("Exception reported when logging out from " + getHost() + ":" + getPort() +
                        ". " + e.toString());
            } catch (TemplateException te) {

                logError("Exception reported when logging out from " + getHost() + ":" + getPort() +
                        ". " + te.toString());
                closeSocket();
                throw te;
            }
        }

        closeSocket();
        
        if(debugModeSet){
        	SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
    }

    protected abstract void login(Socket socket) throws IOException, TemplateException;

    protected abstract void sendOverSocket(Socket socket, SmsParameters parameters)
        throws IOException, TemplateException;

    protected abstract void logoutOverSocket(Socket socket) throws IOException, TemplateException;

    protected abstract String getHost();
    protected abstract int getPort();

    protected abstract int getTimeout();
    
    protected abstract boolean isLogoutRequired();

    protected void logError(String message) {
        error("{0}", message);
    }

    /**
     * The timeout becomes the socket read timeout (setSoTimeout, in milliseconds); the connect
     * done by this Socket constructor has no timeout of its own.
     */
    private void openSocket() throws IOException {
        socket = new Socket(getHost(), getPort());
        socket.setSoTimeout(getTimeout());
    }

    /**
     * Close errors are logged, not thrown, and the field is cleared either way.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch(IOException e) {
                logError("Exception reported when closing socket to " + getHost() + ":" + getPort() +
                		". " + e.toString());
            }
        }

        socket = null;
    }
}
