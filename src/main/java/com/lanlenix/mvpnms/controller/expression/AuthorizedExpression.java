package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

import java.util.Vector;

/**
 * Holds an authorization request together with the text, priority and terms
 * of the expression it is associated with.
 *
 */

public class AuthorizedExpression
{
  private AuthorizationRequest authorization = null;

  /**
   * the string representation of the expression
   */
  private String text = "";

  /**
   * the priority (weight) of the expression.
   */
  private int priority = 0;


  private Vector terms = null;


  /**
   * @param pAuthorization
   */
  public AuthorizedExpression(AuthorizationRequest pAuthorization)
  {
    this.authorization = pAuthorization;
  }

  /**
   * Returns the authorization request associated with this expression.
   *
   * @return AuthorizationRequest
   */
  public AuthorizationRequest getAuthorization()
  {
    return authorization;
  }

  /**
   * Sets the expression string representation associated with this expression.
   *
   * @param value
   */
  public void setText(String value)
  {
    // Locks the current String object, which the assignment then replaces, so two callers may hold
    // different locks; getText reads without locking.
    synchronized(text)
    {
      text = value;
    }
  }

  /**
   * Returns the expression string representation associated with this expression.
   *
   * @return String
   */
  public String getText()
  {
    return text;
  }

  /**
   * Returns the priority (weight) of this expression.
   *
   * @return int
   */
  public int getPriority()
  {
    return priority;
  }

  /**
   * Sets the priority (weight) of this expression.
   * @param value
   */
  public void setPriority(int value)
  {
    priority = value;
  }

  /**
   * @return Vector
   */
  public Vector getTerms()
  {
    return terms;
  }

  /**
   * @param vector
   */
  public void setTerms(Vector vector)
  {
    terms = vector;
  }

}
