package com.garlatec.util.message;

/**
 * Turns exceptions into one-line texts for the console.
 */
public final class ExceptionMessages {

	private ExceptionMessages() {
	}

	/**
	 * The exception's @MessageTemplate with "{message}" replaced by its message when the class (or
	 * a super class) carries one; otherwise the message, or the class name when it has none.
	 */
	public static String format(final Throwable exception) {
		// Without a message the class name is used, both as the text and inside any template.
		final String message = exception.getMessage() != null ? exception.getMessage() : exception.getClass().getName();
		// MessageTemplate is not @Inherited, so the loop climbs the superclasses itself; the
		// nearest template wins.
		for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
			final MessageTemplate template = type.getAnnotation(MessageTemplate.class);
			if (template != null) {
				return template.value().replace("{message}", message);
			}
		}
		return message;
	}
}
