package com.lanlenix.mvpnms.controller.d;

import com.lanlenix.core.controller.response.ReportState;

import java.util.Vector;

/**
 * Request containing no resource information
 * 
 */
public class PlainRequest extends ReportState {

	/** "kind" of request */
	public static final int KIND_1 = 1;

	/**
	 * Constructs ReportState
	 * 
	 * @param operator
	 *            operator
	 * @param operand
	 *            operand
	 * @param topicKey
	 *            unique report key
	 * @param params
	 *            parameters
	 * @param maxPeriodLengthMinutes
	 *            period length in minutes
	 */
	public PlainRequest(final String operator, final int operand,
			final String topicKey, final Vector params,
			final int maxPeriodLengthMinutes) {
		// Unlike the other request types, topicKey is not stored here, so it is not part of the
		// serialized key.
		super(32781,
				operator, operand, params, maxPeriodLengthMinutes);
	}

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            serialized request key
	 */
	public PlainRequest(final String key) {
		super(32781,
				key);
	}

	/**
	 * Builds a string representation. This method returns string which is
	 * acceptable as a constructor parameter value.
	 * 
	 * @return the string representation
	 */
	@Override
	public String toKey() {
		// There are no fields beyond the superclass's, so the superclass key is returned as is and
		// can be passed to PlainRequest(String).
		return super.toKey();
	}

}
