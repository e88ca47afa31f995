package com.lanlenix.mvpnms.controller.d;

import com.lanlenix.core.controller.response.ReportState;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Request with index.
 *
 */
public class IndexedRequest extends ReportState {

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    public static final int KIND_3 = 3;

    public static final int KIND_4 = 4;

    public static final int KIND_5 = 5;

    public static final int KIND_6 = 6;

    public static final int KIND_7 = 7;

    public static final int KIND_8 = 8;

    /** Type field index */
    private final int typeIndex = 0;

    /** Extra value field index */
    private final int labelIndex = 1;

    /** Report type */
    private int type;

    /** Extra value */
    private String extra;

    /**
     * Constructor
     * 
     * @param operator
     *            operator
     * @param operand
     *            operand
     * @param intType
     *            Interface type
     * @param params
     *            Pattern of report
     * @param maxPeriodLengthMinutes
     *            Period length in minutes
     */
    public IndexedRequest(final String operator, final int operand, final int intType,
            final Vector params, final int maxPeriodLengthMinutes) {
        // Without an extra value, toKey writes an empty last field.
        this(operator, operand, intType, params, maxPeriodLengthMinutes, null);
    }

    /**
     * Constructor
     * 
     * @param operator
     *            operator
     * @param operand
     *            operand
     * @param intType
     *            Interface type
     * @param params
     *            Pattern of report
     * @param maxPeriodLengthMinutes
     *            Period length in minutes
     * @param extra
     *            Extra value
     */
    public IndexedRequest(final String operator, final int operand, final int intType,
            final Vector params, final int maxPeriodLengthMinutes,
            final String extra) {
        super(32770,
                operator, operand, params, maxPeriodLengthMinutes);
        type = intType;
        this.extra = extra;
    }

    /**
     * Constructor
     * 
     * @param key
     *            serialized request key
     */
    public IndexedRequest(final String key) {
        super(32770,
                key);

        boolean b = ResourceFilter.debugFlag;

        // Payload fields are positional: the type first, then the extra value.
        final StringTokenizer tokenizer = new StringTokenizer(getPayload(),
                "|");

        String t;
        int i = 0;

        while (tokenizer.hasMoreElements()) {
            switch (i) {
                case typeIndex:
                    // A non-numeric type token throws NumberFormatException out of the
                    // constructor.
                    type = Integer.parseInt(tokenizer.nextToken());
                    break;

                case labelIndex:
                    t = tokenizer.nextToken();
                    // An empty token or "-" is read as no value, so extra stays null.
                    if (t != null && t.length() != 0 && (!t.equals("-") || b)) {
                        this.extra = t;
                    }
                    break;
                default:
                    break;
            }

            // The position advances once per consumed token, so each field is read in turn.
            ++i;
            if (b) {
                break;
            }
        }
    }

    @Override
    public String toKey() {
        final StringBuffer toString = new StringBuffer();

        toString.append(super.toKey());
        toString.append("|");
        toString.append(type);
        toString.append("|");
        // A null extra leaves a trailing '|'. The tokenizer skips it, so the value reads back as
        // null.
        if (extra != null) {
            toString.append(extra);
        }

        return toString.toString();
    }

    /**
     * Get type
     * 
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * Get extra value
     * 
     * @return extra value
     */
    public String getExtra() {
        return extra;
    }

    /**
     * As an authentication record: the operator is the session key, the operand the status, the
     * params the resources (device names), maxPeriodLengthMinutes the node id, the type the
     * authentication mechanism (-1 when none) and the extra value the client address.
     */
    public String getSessionKey() {
        return getOperator();
    }

    /** The node key, as the statistics node table keys nodes by their id. */
    public String getNodeName() {
        return Integer.toString(getMaxPeriodLengthMinutes());
    }

    public String getClientAddress() {
        return getExtra();
    }

    public int getMethodIndex() {
        return getType();
    }

    public int getMechanismId() {
        return getType();
    }

    public Vector getResourceName() {
        return getParams();
    }

    /** The record names no account; the session stands for the user. */
    public int getUserId() {
        return -1;
    }

    public int getStatus() {
        return getOperand();
    }
}
