package com.lanlenix.core.controller.response;

import com.lanlenix.core.logging.LogEntry;

import java.util.Vector;

/**
 * Base of the serialisable report requests. A request is written by toKey as
 * kind|operator|operand|maxPeriodLengthMinutes|param,param,... and a subclass appends its own
 * fields after a further '|'; the key constructor reads the five header fields back and leaves
 * whatever follows them to the subclass through getPayload.
 */
public class ReportState implements LogEntry {

    /**
     * Stays 0; nothing sets it.
     */
    public static int stop;

    private final int kind;
    private final String operator;
    private final int operand;
    private final Vector params;
    private final int maxPeriodLengthMinutes;
    private final String payload;

    /** Whether the request names everything it needs; subclasses say so through markCompleteIf. */
    private boolean complete = true;

    protected ReportState(int kind, String operator, int operand, Vector params, int maxPeriodLengthMinutes) {
        this.kind = kind;
        this.operator = operator;
        this.operand = operand;
        // A null list becomes an empty Vector, so toKey and the getters never see null.
        this.params = params == null ? new Vector() : params;
        this.maxPeriodLengthMinutes = maxPeriodLengthMinutes;
        this.payload = "";
    }

    /**
     * Reads a key written by toKey; the kind is the subclass's own, not the one in the key.
     */
    protected ReportState(int kind, String key) {
        // The limit of 6 keeps further '|' inside the payload. parts[0] is ignored. Example:
        // "3|s1|2|7|a,b|x|y" gives operator s1, operand 2, maxPeriodLengthMinutes 7, params [a, b]
        // and payload "x|y".
        String[] parts = key.split("\\|", 6);
        this.kind = kind;
        this.operator = parts.length > 1 ? parts[1] : null;
        // An empty or missing field gives 0; a non-numeric one throws NumberFormatException.
        this.operand = parts.length > 2 && parts[2].length() > 0 ? Integer.parseInt(parts[2]) : 0;
        this.maxPeriodLengthMinutes = parts.length > 3 && parts[3].length() > 0 ? Integer.parseInt(parts[3]) : 0;
        this.params = new Vector();
        if (parts.length > 4 && parts[4].length() > 0) {
            // String.split drops trailing empty strings, so "a,," gives only [a].
            for (String p : parts[4].split(",")) {
                params.add(p);
            }
        }
        this.payload = parts.length > 5 ? parts[5] : "";
    }

    /**
     * Writes the header only, ending in '|' even with no params. A null operator is written as the
     * text "null". A param holding ',' or '|' does not read back the same.
     */
    public String toKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(kind).append('|').append(operator).append('|').append(operand).append('|')
                .append(maxPeriodLengthMinutes).append('|');
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(params.get(i));
        }
        return sb.toString();
    }

    protected void markCompleteIf(boolean complete) {
        this.complete = complete;
    }

    /**
     * The part of the key after the header fields, empty when there is none.
     */
    protected String getPayload() {
        return payload;
    }

    public int getKind() {
        return kind;
    }

    public String getOperator() {
        return operator;
    }

    public int getOperand() {
        return operand;
    }

    public Vector getParams() {
        return params;
    }

    public int getMaxPeriodLengthMinutes() {
        return maxPeriodLengthMinutes;
    }

    /**
     * The event as the statistics handlers read it. The term holders make these records from a
     * session id (operator), an outcome (operand), the device names of the request (params) and
     * the node id (maxPeriodLengthMinutes); they name no account and no client address.
     */
    public Vector getSessionRef() {
        return params;
    }

    /** Account name: the records carry none, so the account stays unresolved. */
    public String getNodeRef() {
        return null;
    }

    /** The session key. */
    public String getHostRef() {
        return operator;
    }

    /** The node id. */
    public int getGroupRef() {
        return maxPeriodLengthMinutes;
    }

    /** The outcome, stored as the reason. */
    public int getEventType() {
        return operand;
    }

    /** Client address as a number: the records carry none, so it is -1 (absent). */
    public long getDescription() {
        return -1;
    }

    /**
     * As an event record: the kind is the event code, the key is the message the record stores
     * (read back through the key constructor), and only a complete request is logged.
     */
    @Override
    public int getSeverity() {
        return kind;
    }

    @Override
    public String getMessage() {
        return toKey();
    }

    @Override
    public boolean isEnabled() {
        return complete;
    }
}
