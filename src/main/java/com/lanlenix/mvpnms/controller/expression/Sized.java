/*
 * Interface for types that report an element count and whether they hold none.
 */
package com.lanlenix.mvpnms.controller.expression;

public interface Sized
{
  public int size();

  boolean isEmpty();

} //Sized Interface
