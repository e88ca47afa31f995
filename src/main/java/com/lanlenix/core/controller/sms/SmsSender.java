package com.lanlenix.core.controller.sms;

import com.lanlenix.core.controller.sms.template.SmsParameters;
import com.lanlenix.core.controller.user.User;

import java.util.List;

/**
 * The SMS facade: turns a user and a text into SMS parameters and hands them to the SmsManager,
 * which sends them through the configured channels. Callers also know it as SMSHandler and
 * SmsController.
 */
public class SmsSender {
	/**
	 * Created once, bound to the SmsManager singleton.
	 */
	private static SmsSender instance;

	private final SmsManager manager;

	protected SmsSender(SmsManager manager) {
		this.manager = manager;
	}

	public static synchronized SmsSender getInstance() {
		if (instance == null)
			instance = new SmsSender(SmsManager.getInstance());
		return instance;
	}

	/**
	 * Sends text to the user's mobile number; administrator may be null. Returns false when no
	 * channel accepted the text (the reason is logged and kept by SmsManager.getLastError).
	 */
	public boolean send(User user, User administrator, String text) {
		return sendMessage(user, administrator, text, null);
	}

	/**
	 * As send; values are extra template parameters, "value-1", "value-2" and so on, that
	 * channel settings may name as placeholders.
	 */
	public boolean sendMessage(User user, User administrator, String text, List<String> values) {
		if (user == null) {
			Log.logger.error("SMS not sent: no user");
			return false;
		}
		SmsParameters parameters = new SmsParameters();
		parameters.setString(SmsParameters.userIdKey, user.getUserId());
		parameters.setString(SmsParameters.userDisplayNameKey, user.getResolvedDisplayName());
		parameters.setString(SmsParameters.userMailAddressKey, user.getResolvedEmailAddress());
		String mobile = user.getResolvedMobileNumber();
		// These early returns only log; SmsManager.getLastError keeps its earlier value.
		if (mobile == null || mobile.trim().length() == 0) {
			Log.logger.error("SMS not sent: user {0} has no mobile number", (Object) user.getUserId());
			return false;
		}
		if (administrator != null)
			parameters.setString(SmsParameters.administratorIdKey, administrator.getUserId());
		if (values != null)
			for (int i = 0; i < values.size(); i++)
				parameters.setString("value-" + (i + 1), values.get(i));
		return send(mobile, text, parameters);
	}

	/**
	 * Sends text to the mobile number through the configured channels.
	 */
	public boolean send(String mobile, String text) {
		// No user keys are set, so only the number and the text reach the channel.
		return send(mobile, text, new SmsParameters());
	}

	private boolean send(String mobile, String text, SmsParameters parameters) {
		// Both keys get the number exactly as passed in.
		parameters.setString(SmsParameters.userMobileKey, mobile);
		parameters.setString(SmsParameters.userMobileRawKey, mobile);
		parameters.setString(SmsParameters.messageKey, text);
		return manager.send(parameters);
	}
}
