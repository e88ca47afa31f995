package com.lanlenix.mvpnms.controller.d;

import com.lanlenix.core.controller.response.ReportState;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Request carrying a name.
 *
 */
public class LabelRequest extends ReportState {

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    public static final int KIND_3 = 3;

    public static final int KIND_4 = 4;

    public static final int KIND_5 = 5;

    public static final int KIND_6 = 6;

    public static final int KIND_7 = 7;

    public static final int KIND_8 = 8;

    public static final int KIND_9 = 9;

    public static final int KIND_10 = 10;

    /** Name field index */
    private final int nameIndex = 0;

    /** Name */
    private String name;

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
    public LabelRequest(final String operator, final int operand, final String topicKey,
            final Vector params, final int maxPeriodLengthMinutes) {
        super(32771,
                operator, operand, params, maxPeriodLengthMinutes);
        // The topic key is kept as the name and written after a '|' by toKey.
        name = topicKey;
    }

    /**
     * Constructor
     * 
     * @param key
     *            serialized request key
     */
    public LabelRequest(final String key) {
        super(32771,
                key);

        boolean b = ResourceFilter.debugFlag;

        // StringTokenizer skips empty tokens, so an empty payload leaves name null.
        final StringTokenizer tokenizer = new StringTokenizer(getPayload(),
                "|");

        String t;
        int i = 0;

        while (tokenizer.hasMoreElements()) {
            t = tokenizer.nextToken();
            switch (i) {
                case nameIndex:
                    name = t;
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
        // A null name is written as the text "null", which is read back as that string.
        return content + "|" + name;
    }

    /**
     * Get name value
     * 
     * @return value
     */
    public String getName() {
        return name;
    }

    /**
     * The name, read as the key of the resource the event concerns.
     */
    public String getResourceKey() {
        return getName();
    }

}
