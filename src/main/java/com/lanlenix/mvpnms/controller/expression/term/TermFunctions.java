package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.logging.CoreLogger;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Term functions take exactly one operand, the value produced by a term
 * method, and return one value. They are looked up by name through reflection.
 */

public class TermFunctions {

    private static final CoreLogger log = new CoreLogger();

    /**
     * Shared by all instances. lookupFunction returns null until a TermFunctions has been
     * constructed.
     */
    private static Hashtable functionTable = new Hashtable();

    public static final Class[] PARAMETER_TYPES = { Object.class };

    public static final String FUNCTION_KEY = "a";

    /**
     * Every construction puts the same entry again under FUNCTION_KEY.
     */
    public TermFunctions() {
        try {
            functionTable.put(FUNCTION_KEY, this.getClass().getMethod(FUNCTION_KEY, PARAMETER_TYPES));
        } catch (NoSuchMethodException e) {
            log.debug("TermFunction error", e.getMessage());
        }
    }

    public static Method lookupFunction(String functionName) {
        Method method = (Method) functionTable.get(functionName);
        if (method != null) {
            return method;
        }

        return null;
    }

    // Looked up by name; returns the length of a string or the size of a vector
    public Object a(Object operand) {
        if (operand instanceof String) {
            return new Integer(((String) operand).length());
        }
        if (operand instanceof Vector) {
            return new Integer(((Vector) operand).size());
        }
        return null;
    }

}
