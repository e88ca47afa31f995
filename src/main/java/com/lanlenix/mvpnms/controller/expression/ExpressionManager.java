package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.core.controller.authentication.MechanismRegistry;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;
import com.lanlenix.mvpnms.controller.expression.term.TermHolder;
import com.lanlenix.mvpnms.controller.termholder.TermHolderManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses expression texts and keeps the named expressions (ExpressionHolder) they refer to.
 *
 * <pre>
 * expr    := operand (('&amp;' | '|') operand)*
 * operand := unary [cmp unary]          cmp: = &gt; &lt; &gt;= &lt;= &lt;&gt; in bw ew
 * unary   := 'NOT' unary | primary
 * primary := '(' 'IF ' expr ' THEN ' expr ' ELSE ' expr ')' | '(' expr ')'
 *          | '[' term name ']' | '[\'' value '\']' | '[{' v1,v2 '}]' | '\'' expression name '\''
 * </pre>
 */
public class ExpressionManager
{
  /**
   * Created lazily; getInstance is synchronized so only one instance is created.
   */
  private static ExpressionManager instance;

  private static final CoreLogger log = new CoreLogger();

  /** holders by lower-cased name */
  private final Hashtable holders = new Hashtable();

  private ExpressionManager()
  {
  }

  public static synchronized ExpressionManager getInstance()
  {
    if (instance == null)
    {
      instance = new ExpressionManager();
    }
    return instance;
  }

  /**
   * Parses an expression text.
   */
  public Expression parse(String pText) throws ExpressionException
  {
    if (pText == null || pText.trim().length() == 0)
    {
      throw new ExpressionException(ExpressionException.EXPRESSION_MISSING);
    }
    Parser p = new Parser(pText);
    Expression e = p.expr();
    p.skip();
    // Text left over after a complete expression is an error, e.g. "[a]=[b]=[c]" leaves "=[c]".
    if (p.pos < p.text.length())
    {
      throw new ExpressionException(ExpressionException.INVALID_SYNTAX, pText.substring(p.pos));
    }
    return e;
  }

  /**
   * Throws when the text does not parse.
   */
  public void validate(String pText) throws ExpressionException
  {
    parse(pText);
  }

  /**
   * Creates and keeps the expression holder for the term holder registered under pName; with no
   * such term holder the name is taken as the expression text.
   */
  public ExpressionHolder createExpression(String pName)
  {
    String text = pName;
    TermHolder th = TermHolderManager.getInstance().findHolder(pName);
    if (th != null)
    {
      // With a term holder, the text becomes "[" + lookup name + pName + "]". The holder is kept
      // in memory only and not stored.
      text = "[" + th.getLookupName() + pName + "]";
    }
    ExpressionHolder holder = new ExpressionHolder(pName, text);
    holders.put(pName.toLowerCase(), holder);
    return holder;
  }

  /**
   * Returns the holder named pName, from memory or storage.
   */
  public ExpressionHolder getHolder(String pName) throws StorageException
  {
    // A null name skips the memory lookup and goes straight to storage.
    ExpressionHolder h = pName == null ? null : (ExpressionHolder) holders.get(pName.toLowerCase());
    if (h != null)
    {
      return h;
    }
    Vector found = SearchRuleStore.getInstance().findByName(ExpressionHolder.class, pName);
    if (found.size() == 0)
    {
      throw new StorageException("No expression named " + pName, 3);
    }
    // When several stored expressions share the name, the first one found is used.
    h = (ExpressionHolder) found.get(0);
    holders.put(pName.toLowerCase(), h);
    return h;
  }

  /**
   * Keeps the holder and stores it.
   */
  public void save(ExpressionHolder pHolder) throws StorageException
  {
    // Memory is updated before storing, so a failed store still leaves the holder in memory.
    holders.put(pHolder.getEntityName().toLowerCase(), pHolder);
    SearchRuleStore.getInstance().save(pHolder);
  }

  /**
   * Parsed form of the expression named pName.
   */
  Expression resolve(String pName) throws ExpressionException
  {
    try
    {
      return parse(getHolder(pName).getExpressionString());
    }
    catch (StorageException e)
    {
      // A storage failure surfaces as an invalid expression; getMinimum turns it into a limit of
      // 0.
      throw new ExpressionException(ExpressionException.INVALID_EXPRESSION, pName);
    }
  }

  /** grants every request */
  public Expression getPublicExpression()
  {
    return constant(TermConstants.BOOLEAN_TRUE);
  }

  /** denies every request */
  public Expression getDenyExpression()
  {
    return constant(TermConstants.BOOLEAN_FALSE);
  }

  /** denies every request, whatever else is configured */
  public Expression getDenyAllExpression()
  {
    return constant(TermConstants.BOOLEAN_FALSE);
  }

  private Expression constant(int pTerm)
  {
    try
    {
      return parse("[" + TermConstants.termNames[pTerm] + "]");
    }
    catch (ExpressionException e)
    {
      log.error("System term missing", e.getMessage(), e);
      // Callers get null when the system term is not known.
      return null;
    }
  }

  /**
   * The expression "authenticated with the mechanism pMechanismId": the term of the holder that
   * AuthenticationHolderRegistrar registers under the mechanism's name.
   */
  public ExpressionHolder getSimpleExpression(int pMechanismId)
  {
    String name = TermConstants.termNames[TermConstants.AUTHENTICATION] + MechanismRegistry.getInstance().getMechanism(pMechanismId).getName();
    // The holder is neither kept nor stored.
    ExpressionHolder h = new ExpressionHolder(name, "[" + name + "]");
    h.setVisibleType(ExpressionHolder.TYPE_AUTHENTICATION);
    return h;
  }

  private static Term findTerm(String pName) throws ExpressionException
  {
    Term t = TermManager.getInstance().getTerm().findByName(pName);
    if (t == null)
    {
      throw new ExpressionException(ExpressionException.INVALID_TERM, pName);
    }
    return t;
  }

  /** recursive descent over the text */
  private static class Parser
  {
    final String text;

    int pos = 0;

    Parser(String pText)
    {
      text = pText;
    }

    void skip()
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      {
        pos++;
      }
    }

    boolean keyword(String k)
    {
      skip();
      if (text.regionMatches(true, pos, k, 0, k.length()))
      {
        pos += k.length();
        return true;
      }
      return false;
    }

    /**
     * & and | share one precedence and group to the left: "[a]|[b]&[c]" means ([a]|[b])&[c].
     */
    Expression expr() throws ExpressionException
    {
      Expression left = operand();
      while (true)
      {
        skip();
        if (pos >= text.length())
        {
          return left;
        }
        char c = text.charAt(pos);
        if (c != '&' && c != '|')
        {
          return left;
        }
        pos++;
        int op = Operators.parseOperator(c, ' ', Operators.NONE);
        left = new Expression(left, op, operand(), false);
      }
    }

    Expression operand() throws ExpressionException
    {
      Expression left = unary();
      skip();
      if (pos >= text.length())
      {
        return left;
      }
      char c = text.charAt(pos);
      char n = pos + 1 < text.length() ? text.charAt(pos + 1) : ' ';
      // The following character is passed too, so two-character operators can be recognized; pos
      // then moves by the code length of the operator found.
      int op = Operators.parseOperator(c, n, Operators.NONE);
      if (op == Operators.NONE || op == Operators.AND || op == Operators.OR)
      {
        return left;
      }
      pos += Operators.CODE_OPERATORS[op].length();
      // Only one comparison per operand; a second one is left unread and parse rejects it.
      return new Expression(left, op, unary(), false);
    }

    Expression unary() throws ExpressionException
    {
      if (keyword("NOT"))
      {
        Expression e = unary();
        // Each NOT toggles the flag, so "NOT NOT [a]" is plain [a].
        e.setNegated(!e.isNegated());
        return e;
      }
      return primary();
    }

    Expression primary() throws ExpressionException
    {
      skip();
      if (pos >= text.length())
      {
        throw new ExpressionException(ExpressionException.OPERAND_MISSING, text);
      }
      char c = text.charAt(pos);
      if (c == '(')
      {
        pos++;
        // The space after IF is required. "(IF[a]" is not an IF and fails as a syntax error.
        if (keyword("IF "))
        {
          Expression cond = expr();
          if (!keyword("THEN "))
          {
            throw new ExpressionException(ExpressionException.INVALID_IF_STATEMENT, text);
          }
          Expression then = expr();
          if (!keyword("ELSE "))
          {
            throw new ExpressionException(ExpressionException.INVALID_IF_STATEMENT, text);
          }
          Expression otherwise = expr();
          close();
          IfExpression ife = new IfExpression(cond, Operators.NONE, then, false);
          ife.elseNode = otherwise;
          return ife;
        }
        Expression e = expr();
        close();
        // Counted so that toString writes the same number of parentheses, e.g. "(([a]))" gives 2.
        e.parens++;
        return e;
      }
      if (c == '\'')
      {
        // A name runs to the next quote; there is no escaping.
        int end = text.indexOf('\'', pos + 1);
        if (end < 0)
        {
          throw new ExpressionException(ExpressionException.INVALID_SYNTAX, text.substring(pos));
        }
        String name = text.substring(pos + 1, end);
        pos = end + 1;
        return new Expression(Expression.LEAF_HOLDER, name, null, null);
      }
      if (c == '[')
      {
        // The body ends at the first ']', so neither a constant nor a set value can contain one.
        int end = text.indexOf(']', pos + 1);
        if (end < 0)
        {
          throw new ExpressionException(ExpressionException.INVALID_TERM_FORMAT, text.substring(pos));
        }
        String body = text.substring(pos + 1, end);
        pos = end + 1;
        // The length check keeps "[']" from counting as an empty constant; it is looked up as a
        // term instead.
        if (body.startsWith("'") && body.endsWith("'") && body.length() >= 2)
        {
          return new Expression(Expression.LEAF_CONSTANT, null, body.substring(1, body.length() - 1), null);
        }
        if (body.startsWith("{") && body.endsWith("}"))
        {
          Vector values = new Vector();
          String inner = body.substring(1, body.length() - 1);
          if (inner.length() > 0)
          {
            // Empty values are kept and nothing is trimmed: "{a,}" gives "a" and "", and "{a, b}"
            // gives " b".
            String[] parts = inner.split(",", -1);
            for (int i = 0; i < parts.length; i++)
            {
              values.add(parts[i]);
            }
          }
          return new Expression(Expression.LEAF_CONSTANT, null, values, null);
        }
        // Anything else names a term, and an unknown name fails the parse.
        return new Expression(Expression.LEAF_TERM, body, null, findTerm(body));
      }
      throw new ExpressionException(ExpressionException.INVALID_SYNTAX, text.substring(pos));
    }

    void close() throws ExpressionException
    {
      skip();
      if (pos >= text.length() || text.charAt(pos) != ')')
      {
        throw new ExpressionException(ExpressionException.INVALID_PARENTHESES, text);
      }
      pos++;
    }
  }
}
