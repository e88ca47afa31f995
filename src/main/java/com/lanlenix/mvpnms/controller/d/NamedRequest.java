package com.lanlenix.mvpnms.controller.d;

import com.lanlenix.core.controller.response.ReportState;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Named request.
 * 
 */
public class NamedRequest extends ReportState {

    /** "kind" of request */
    public static final int KIND_1 = 1;

    /** Label field index */
    private final int labelIndex = 0;

    /** Label */
    private String label;

    /**
     * Constructor
     * 
     * @param operator
     *            operator
     * @param operand
     *            operand
     * @param topicKey
     *            topicKey
     * @param params
     *            Pattern of report
     * @param maxPeriodLengthMinutes
     *            Period length in minutes
     */
    public NamedRequest(final String operator, final int operand, final String topicKey,
            final Vector params, final int maxPeriodLengthMinutes) {
        super(32768, operator, operand, params, maxPeriodLengthMinutes);
        // The topic key is kept as the label and written after a '|' by toKey.
        label = topicKey;
    }

    /**
     * Constructor
     * 
     * @param key
     *            serialized request key
     */
    public NamedRequest(final String key) {
        super(32768, key);

        boolean b = ResourceFilter.debugFlag;

        // StringTokenizer skips empty tokens, so an empty payload leaves label null.
        final StringTokenizer tokenizer = new StringTokenizer(getPayload(),
                "|");

        String t;
        int i = 0;

        while (tokenizer.hasMoreElements()) {
            t = tokenizer.nextToken();
            switch (i) {
                case labelIndex:
                    label = t;
                    break;

                default:
                    break;
            }
            if (b) {
                break;
            }
        }
    }

    @Override
    public String toKey() {
        final String content = super.toKey();
        // A null label is written as the text "null", which is read back as the string "null", not
        // as null.
        return content + "|" + label;
    }

    /**
     * Get topicKey value
     * 
     * @return value
     */
    public String getLabel() {
        return label;
    }

    /**
     * The label, read as the key of the rule the event concerns.
     */
    public String getRuleKey() {
        return getLabel();
    }

}
