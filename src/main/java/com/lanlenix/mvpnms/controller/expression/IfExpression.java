package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.expression.term.Term;

import java.util.Vector;

/**
 * IF-THEN-ELSE expression. Evaluates the then-part when the condition is true
 * and the else-part otherwise; the result is inverted when the expression is negated.
 *
 */
public class IfExpression extends Expression
{

  /**
   * else expression node of this if-statement.
   */
  public Expression elseNode;

  /**
   * Constructor for IfExpression.
   * @param pExp1
   * @param pOp
   * @param pExp2
   * @param pMinus
   */
  public IfExpression(Expression pExp1, int pOp, Expression pExp2, boolean pMinus)
  {
    super(pExp1, pOp, pExp2, pMinus);
    // The else branch is set afterwards by direct assignment to the public field; until then
    // toString shows the expression as incomplete.
    this.elseNode = null;
  }

  /**
   * @see com.lanlenix.mvpnms.controller.expression.Expression#toString()
   */
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    if (isNegated())
    {
      buf.append("NOT");
    }

    buf.append("(IF ");

    // All three parts must be set; otherwise the output is "(IF <!complete>)", with "NOT" in front
    // when negated.
    if(condition == null ||thenNode == null || elseNode == null)
    {
      // incomplete expression
      buf.append("<!complete>");
    }
    else
    {
     buf.append(condition.toString());
     buf.append(" THEN ");
     buf.append(thenNode.toString());
     buf.append(" ELSE ");
     buf.append(elseNode.toString());
     if(ExpressionHolder.showIncomplete)buf.append("<!complete>"); // for debugging complete term structure
    }
    buf.append(")");

    return buf.toString();
  }

  /**
   * @see com.lanlenix.mvpnms.controller.expression.Expression#toString(Term)
   */
  @Override
  public String toString(Term pTerm)
  {
    StringBuffer buf = new StringBuffer();

    if (isNegated())
    {
      buf.append("NOT");
    }

    buf.append("(IF ");

    if(condition == null ||thenNode == null || elseNode == null)
    {
      // incomplete expression
      buf.append("<!complete>");
    }
    else
    {
      buf.append(condition.toString(pTerm));
      buf.append(" THEN ");
      buf.append(thenNode.toString(pTerm));
      buf.append(" ELSE ");
      buf.append(elseNode.toString(pTerm));
      if(ExpressionHolder.showIncomplete)buf.append("<!complete>"); // for debugging complete term structure
    }
    buf.append(")");

    return buf.toString();
  }

  /**
   * @see com.lanlenix.mvpnms.controller.expression.Expression#toDisplayString()
   */
  @Override
  public String toDisplayString()
  {
    StringBuffer buf = new StringBuffer();

    if (isNegated())
    {
      buf.append("NOT");
    }

    buf.append("(IF ");
    if(condition == null ||thenNode == null || elseNode == null)
    {
      buf.append("<!complete>");
    }
    else
    {
      buf.append(condition.toDisplayString());
      buf.append(" THEN ");
      buf.append(thenNode.toDisplayString());
      buf.append(" ELSE ");
      buf.append(elseNode.toDisplayString());
      if(ExpressionHolder.showIncomplete)buf.append("<!complete>"); // for debugging complete term structure
    }
    buf.append(")");

    return buf.toString();
  }

  /**
   * @see com.lanlenix.mvpnms.controller.expression.Expression#isSimple()
   */
  @Override
  public boolean isSimple()
  {
    return false;
  }

  /**
   * Evaluates the condition, then either the then-part or the else-part.
   * Returns false when any of the three parts is missing.
   *
   * @return boolean
   * @see com.lanlenix.mvpnms.controller.expression.Expression#evaluate(AuthorizedExpression, Vector)
   */
  @Override
  public boolean evaluate(AuthorizedExpression pAuthExp, Vector pTerms) throws ExpressionException
  {

    // Any missing part yields false even when negated, unlike a full evaluation, where negation
    // flips the result.
    if (this.condition == null)
    {
      return false;
    }
    else if (this.thenNode == null)
    {
      return false;
    }
    else if (this.elseNode == null)
    {
      return false;
    }
    else
    {
      // Only one branch is evaluated, so terms in the other branch are never touched for this
      // request.
      if (this.condition.evaluate(pAuthExp, pTerms))
      {
        if (this.thenNode.evaluate(pAuthExp, pTerms))
        {
          // A negated IF flips the result of whichever branch ran: then true gives false.
          return !isNegated();
        }
        else
        {
          return isNegated();
        }
      }
      else if (this.elseNode.evaluate(pAuthExp, pTerms))
      {
        return !isNegated();
      }
      else
      {
        return isNegated();
      }
    }
  }


  /**
   * Returns min of the inherited result and elseNode.getLimit()
   */
  @Override
  long getMinimum(long pValue, AuthorizationRequest pAuthorizationData)
  {
    long min = pValue;
    // The inherited result covers the base nodes first; the else branch can only lower it, e.g.
    // base 60 and else 30 give 30.
    min = super.getMinimum(min, pAuthorizationData);
    if (this.elseNode != null)
    {
      long i = this.elseNode.getLimit(pAuthorizationData);
      if (i < min)
      {
        min = i;
      }
    }

    return min;
  }

  /**
   * Returns the condition.
   * @return Expression
   */
  public Expression getCondition()
  {
    return this.condition;
  }

  /**
   * Returns the then.
   * @return Expression
   */
  public Expression getThen()
  {
    return this.thenNode;
  }

  /**
   * Returns the else.
   * @return Expression
   */
  public Expression getElse()
  {
    return this.elseNode;
  }
}
