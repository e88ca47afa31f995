/*
 * Checked exception for expression errors. Its message comes from one of three sources: a fixed
 * text picked by one of the numeric codes below, that text followed by extra detail, or free text.
 * toString shows only that message.
 */
package com.lanlenix.mvpnms.controller.expression;

public class ExpressionException extends Exception
{

  public static final int INVALID_IF_STATEMENT = 0;

  public static final int INVALID_PARENTHESES = 1;

  public static final int OPERATOR_MISSING = 2;

  public static final int EXPRESSION_MISSING = 3;

  public static final int IF_REQUIRES_PARENTHESES = 4;

  public static final int OPERAND_MISSING = 5;

  public static final int CONDITION_MISSING = 6;

  public static final int VALUE_MISSING = 7;

  public static final int INVALID_SYNTAX = 8;

  public static final int INVALID_REPLY_ELEMENT = 9;

  public static final int CONDITION_INVALID = 10;

  public static final int INVALID_EXPRESSION = 11;

  public static final int CIRCULAR_REFERENCE = 12;

  public static final int INVALID_TERM_FUNCTION = 13;

  public static final int INVALID_TERM = 14;
  
  public static final int INVALID_TERM_FORMAT = 15;

  /**
   * Each code constant is the index of its text in this array, so a new code needs its message
   * added at that same position; the 16 entries cover codes 0 to 15.
   */
  public static final String[] MESSAGES = {"invalid if-statement",
                                            "invalid use of parentheses",
                                            "operator is missing",
                                            "expression is missing",
                                            "if-statement requires parentheses",
                                            "operand is missing",
                                            "condition is missing",
                                            "value is missing",
                                            "invalid expression syntax",
                                            "invalid reply element name",
                                            "condition is invalid",
                                            "invalid expression",
                                            "circular expression reference",
                                            "invalid term function name",
                                            "invalid term",
                                            "invalid term format"};

  /**
   * Constructor ExpressionException. Create exception for message number.
   * @param pMessage
   */
  public ExpressionException(int pMessage)
  {
    // A code outside 0 to 15 throws ArrayIndexOutOfBoundsException here instead of building this
    // exception.
    super(MESSAGES[pMessage]);
  }

  public ExpressionException(int pMessage, String pString)
  {
    // For example, OPERAND_MISSING (5) with "x" gives the message "operand is missing, x".
    super(MESSAGES[pMessage] + ", " + pString);
  }

  public ExpressionException(String pString)
  {
    super(pString);
  }

  @Override
  public String toString()
  {
    // Unlike the inherited Throwable.toString, this adds no class-name prefix, so callers printing
    // the exception see just the message text.
    return super.getMessage();
  }
}
