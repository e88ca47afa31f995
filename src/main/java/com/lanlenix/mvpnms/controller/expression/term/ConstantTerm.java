/*
 * Wraps a fixed value as a term. getValue ignores its argument and returns that value, passed
 * through the term function when one is set.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.logging.CoreLogger;

import java.lang.reflect.InvocationTargetException;

public class ConstantTerm extends Term {

    private Object mValue;
    private static final CoreLogger log = new CoreLogger();

    public ConstantTerm(Object value) {
        super();

        this.mValue = value;
    }

    @Override
    public Object getValue(Object[] arg) {
        // This is the same function step as in Term.getValue, but the stored value replaces the
        // reflective method call. A reflection failure is logged and yields null.
        if (mTermFunction != null) {
            try {
                Object[] parameters = new Object[1];

                parameters[0] = mValue;

                return mTermFunction.invoke(mTermFunctionHolder, parameters);
            }

            catch (InvocationTargetException e) {
                log.error("Constant term function invoke failed ", e.getMessage(), e);
                return null;
            } catch (IllegalAccessException e) {
                log.error("Constant term function invoke failed", e.getMessage(), e);
                return null;
            }
        }

        return mValue;
    }

    @Override
    public long computeTimeout(Object key) {
        // The value is widened to long, and it does not depend on the key because the value never
        // changes.
        return Integer.MAX_VALUE;
    }

}
