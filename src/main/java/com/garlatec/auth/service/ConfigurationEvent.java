package com.garlatec.auth.service;

import com.garlatec.h2a.messages.ErrorFrame;
import com.garlatec.util.event.Event;

/**
 * Progress of a configuration being applied: STARTED, MESSAGE (text), PROGRESS (percent),
 * MODIFIED, FAILED (error frame).
 */
public final class ConfigurationEvent implements Event {

	private static final long serialVersionUID = 1L;

	/**
	 * Type codes are plain ints. Nothing ties a type to the constructor used, so for example a
	 * MESSAGE event built with a progress value carries no text.
	 */
	public static final int STARTED = 0;
	public static final int MESSAGE = 1;
	public static final int PROGRESS = 2;
	public static final int MODIFIED = 3;
	public static final int FAILED = 4;

	private final int type;
	private final int progress;
	private final String message;
	private final ErrorFrame failure;

	/**
	 * Fields the constructor does not take stay 0 or null. For example, new
	 * ConfigurationEvent(PROGRESS, 40) has no message and no failure.
	 */
	public ConfigurationEvent(final int type) {
		this(type, 0, null, null);
	}

	public ConfigurationEvent(final int type, final int progress) {
		this(type, progress, null, null);
	}

	public ConfigurationEvent(final int type, final String message) {
		this(type, 0, message, null);
	}

	public ConfigurationEvent(final int type, final ErrorFrame failure) {
		this(type, 0, null, failure);
	}

	private ConfigurationEvent(final int type, final int progress, final String message, final ErrorFrame failure) {
		this.type = type;
		this.progress = progress;
		this.message = message;
		this.failure = failure;
	}

	public int getType() {
		return type;
	}

	public int getProgress() {
		return progress;
	}

	public String getMessage() {
		return message;
	}

	public ErrorFrame getFailure() {
		return failure;
	}
}
