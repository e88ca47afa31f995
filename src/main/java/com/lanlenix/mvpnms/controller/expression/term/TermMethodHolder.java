/*
 * Term.load finds methods of implementing classes by name through reflection.
 */
package com.lanlenix.mvpnms.controller.expression.term;

public interface TermMethodHolder {

}
