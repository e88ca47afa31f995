package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.expression.term.ConstantTerm;
import com.lanlenix.mvpnms.controller.expression.term.CustomTerm;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Node of a parsed access expression. A node is either an operation joining two nodes
 * (condition and thenNode, with one of the Operators codes), or a leaf: a term reference
 * <code>[name]</code>, a constant <code>['value']</code> or <code>[{1,2}]</code>, or a reference
 * to a stored expression <code>'name'</code>. Parentheses read around a node are kept so that
 * toString gives back the text as it was read.
 */
public class Expression
{
  /**
   * LEAF_NONE marks an operation node that has two operands.
   */
  public static final int LEAF_NONE = 0;

  public static final int LEAF_TERM = 1;

  public static final int LEAF_CONSTANT = 2;

  public static final int LEAF_HOLDER = 3;

  /** left operand (the IF condition for IfExpression) */
  public Expression condition;

  /** right operand (the THEN part for IfExpression) */
  public Expression thenNode;

  protected int operator;

  private boolean negated;

  /** number of parenthesis pairs read around this node */
  int parens = 0;

  int leafType = LEAF_NONE;

  /** term of a term leaf */
  Term term;

  /** name as written in a term or holder leaf */
  String name;

  /** value of a constant leaf: a String, or a Vector for a set */
  Object value;

  public Expression(Expression pExp1, int pOp, Expression pExp2, boolean pMinus)
  {
    this.condition = pExp1;
    this.operator = pOp;
    this.thenNode = pExp2;
    this.negated = pMinus;
  }

  /**
   * A leaf has operator NONE and no operands.
   */
  Expression(int pLeafType, String pName, Object pValue, Term pTerm)
  {
    this(null, Operators.NONE, null, false);
    this.leafType = pLeafType;
    this.name = pName;
    this.value = pValue;
    this.term = pTerm;
  }

  public boolean isNegated()
  {
    return negated;
  }

  void setNegated(boolean pNegated)
  {
    negated = pNegated;
  }

  public int getOperator()
  {
    return operator;
  }

  /**
   * True for a leaf or a single comparison.
   */
  public boolean isSimple()
  {
    // A comparison counts as simple only when neither operand is itself an operation; any & or |
    // node is never simple.
    return leafType != LEAF_NONE
      || (operator != Operators.AND && operator != Operators.OR
          && (condition == null || condition.leafType != LEAF_NONE)
          && (thenNode == null || thenNode.leafType != LEAF_NONE));
  }

  /**
   * Evaluates the expression for the request of pAuthExp; the terms met are added to pTerms
   * when it is not null.
   */
  public boolean evaluate(AuthorizedExpression pAuthExp, Vector pTerms) throws ExpressionException
  {
    boolean result;
    switch (leafType)
    {
    case LEAF_HOLDER:
      // The referenced expression is loaded and parsed again on every evaluation; this leaf's own
      // NOT is applied at the end.
      result = ExpressionManager.getInstance().resolve(name).evaluate(pAuthExp, pTerms);
      break;
    case LEAF_TERM:
      // getValue already applies the negation of a term leaf
      return truth(getValue(pAuthExp, pTerms));
    case LEAF_CONSTANT:
      result = truth(getValue(pAuthExp, pTerms));
      break;
    default:
      if (condition == null || thenNode == null)
      {
        throw new ExpressionException("Incomplete expression " + toString());
      }
      switch (operator)
      {
      case Operators.AND:
        // If the condition decides the result, thenNode is not evaluated and its terms are not
        // recorded.
        result = condition.evaluate(pAuthExp, pTerms) && thenNode.evaluate(pAuthExp, pTerms);
        break;
      case Operators.OR:
        result = condition.evaluate(pAuthExp, pTerms) || thenNode.evaluate(pAuthExp, pTerms);
        break;
      default:
        // Operands are compared by value; an operand that is an operation becomes a Boolean.
        result = compare(condition.getValue(pAuthExp, pTerms), operator, thenNode.getValue(pAuthExp, pTerms));
      }
    }
    return negated ? !result : result;
  }

  /**
   * Value of an operand: the term value, the constant, or the truth of a sub-expression.
   */
  Object getValue(AuthorizedExpression pAuthExp, Vector pTerms) throws ExpressionException
  {
    switch (leafType)
    {
    case LEAF_TERM:
      // Each term is recorded once, however often it appears.
      if (pTerms != null && !pTerms.contains(term))
      {
        pTerms.add(term);
      }
      // a system term whose method no holder offers has no value
      Object v = (term.mTermMethod == null && !(term instanceof CustomTerm) && !(term instanceof ConstantTerm))
          ? null : term.getValue(new Object[] { pAuthExp.getAuthorization() });
      // A negated term yields a Boolean, so NOT[x]=['true'] compares against the text "true" or
      // "false".
      if (negated)
      {
        return Boolean.valueOf(!truth(v));
      }
      return v;
    case LEAF_CONSTANT:
      return value;
    default:
      // An operation node used as an operand gives its truth, with its own NOT already applied.
      return Boolean.valueOf(evaluate(pAuthExp, pTerms));
    }
  }

  private static boolean truth(Object v)
  {
    if (v instanceof Boolean)
    {
      return ((Boolean) v).booleanValue();
    }
    if (v instanceof Collection)
    {
      return !((Collection) v).isEmpty();
    }
    // null, "" and "false" in any case are false. Any other text, "0" included, is true.
    return v != null && !"".equals(v.toString()) && !"false".equalsIgnoreCase(v.toString());
  }

  /**
   * Compares two operand values. A collection on the left matches when any element does.
   */
  static boolean compare(Object left, int op, Object right)
  {
    // With a null side only <> can hold, and null <> null is false.
    if (left == null || right == null)
    {
      return op == Operators.NOT_EQUAL && left != right;
    }
    // For <> a collection is not expanded but compared as its toString text, e.g. "[a, b]".
    if (left instanceof Collection && op != Operators.NOT_EQUAL)
    {
      for (Iterator it = ((Collection) left).iterator(); it.hasNext(); )
      {
        if (compare(it.next(), op, right))
        {
          return true;
        }
      }
      return false;
    }
    if (op == Operators.IN)
    {
      if (right instanceof Collection)
      {
        for (Iterator it = ((Collection) right).iterator(); it.hasNext(); )
        {
          if (compare(left, Operators.EQUAL, it.next()))
          {
            return true;
          }
        }
        return false;
      }
      // IN against a single value works as =.
      return compare(left, Operators.EQUAL, right);
    }
    String l = left.toString();
    String r = right.toString();
    if (op == Operators.BEGINS_WITH)
    {
      // bw and ew compare text without regard to case, even for numbers.
      return l.toLowerCase().startsWith(r.toLowerCase());
    }
    if (op == Operators.ENDS_WITH)
    {
      return l.toLowerCase().endsWith(r.toLowerCase());
    }
    int c;
    try
    {
      // Both sides numeric compares as numbers, so "10" > "9". Otherwise the text is compared
      // ignoring case, so "10a" < "9".
      c = Long.compare(Long.parseLong(l.trim()), Long.parseLong(r.trim()));
    }
    catch (NumberFormatException e)
    {
      c = l.compareToIgnoreCase(r);
    }
    switch (op)
    {
    case Operators.EQUAL: return c == 0;
    case Operators.GREATER: return c > 0;
    case Operators.LESS: return c < 0;
    case Operators.GREATER_EQUAL: return c >= 0;
    case Operators.LESS_EQUAL: return c <= 0;
    case Operators.NOT_EQUAL: return c != 0;
    default: return false;
    }
  }

  /**
   * Returns how long (seconds) a result computed from this expression may be cached.
   */
  public long getLimit(AuthorizationRequest pAuthorizationData)
  {
    // Starting from Integer.MAX_VALUE, an expression without terms gets that limit.
    return getMinimum(Integer.MAX_VALUE, pAuthorizationData);
  }

  /**
   * Returns the minimum of pValue and the limits of the terms below this node.
   */
  long getMinimum(long pValue, AuthorizationRequest pAuthorizationData)
  {
    long min = pValue;
    if (leafType == LEAF_TERM && term != null)
    {
      long t = term.computeTimeout(pAuthorizationData);
      if (t < min)
      {
        min = t;
      }
    }
    else if (leafType == LEAF_HOLDER)
    {
      try
      {
        long t = ExpressionManager.getInstance().resolve(name).getLimit(pAuthorizationData);
        if (t < min)
        {
          min = t;
        }
      }
      catch (ExpressionException e)
      {
        // An unresolvable reference makes this node's limit 0, which then becomes the minimum of
        // every node above it.
        return 0;
      }
    }
    if (condition != null)
    {
      // Each operand's limit is computed from the full start value and then reduced into min.
      long t = condition.getLimit(pAuthorizationData);
      if (t < min)
      {
        min = t;
      }
    }
    if (thenNode != null)
    {
      long t = thenNode.getLimit(pAuthorizationData);
      if (t < min)
      {
        min = t;
      }
    }
    return min;
  }

  @Override
  public String toString()
  {
    return format(null, Operators.CODE_OPERATORS, false);
  }

  /**
   * Code form in which leaves of pTerm are written with its display path.
   */
  public String toString(Term pTerm)
  {
    return format(pTerm, Operators.CODE_OPERATORS, false);
  }

  public String toDisplayString()
  {
    return format(null, Operators.DISPLAY_OPERATORS, true);
  }

  private String format(Term pTerm, String[] pOperators, boolean pDisplay)
  {
    StringBuffer buf = new StringBuffer();
    if (negated)
    {
      // NOT is written before the parentheses, e.g. "NOT([a]&[b])", which parses back to the same
      // node.
      buf.append("NOT");
    }
    for (int i = 0; i < parens; i++)
    {
      buf.append('(');
    }
    switch (leafType)
    {
    case LEAF_TERM:
      buf.append('[');
      // The display path replaces the name only in leaves holding that very term instance.
      buf.append(pTerm != null && pTerm == term && pTerm.getDisplayPath() != null ? pTerm.getDisplayPath() : name);
      buf.append(']');
      break;
    case LEAF_HOLDER:
      buf.append('\'').append(name).append('\'');
      break;
    case LEAF_CONSTANT:
      buf.append('[');
      if (value instanceof Vector)
      {
        buf.append('{');
        for (int i = 0; i < ((Vector) value).size(); i++)
        {
          if (i > 0)
          {
            buf.append(',');
          }
          buf.append(((Vector) value).get(i));
        }
        buf.append('}');
      }
      else
      {
        buf.append('\'').append(value).append('\'');
      }
      buf.append(']');
      break;
    default:
      buf.append(sub(condition, pTerm, pOperators, pDisplay));
      // An operator code outside the table is written as entry 0.
      buf.append(operator >= 0 && operator < pOperators.length ? pOperators[operator] : pOperators[0]);
      buf.append(sub(thenNode, pTerm, pOperators, pDisplay));
    }
    for (int i = 0; i < parens; i++)
    {
      buf.append(')');
    }
    return buf.toString();
  }

  private static String sub(Expression e, Term pTerm, String[] pOperators, boolean pDisplay)
  {
    if (e == null)
    {
      // A missing operand is shown as "<?>", and that text does not parse.
      return "<?>";
    }
    if (e instanceof IfExpression)
    {
      return pDisplay ? e.toDisplayString() : (pTerm != null ? e.toString(pTerm) : e.toString());
    }
    return e.format(pTerm, pOperators, pDisplay);
  }
}
