package com.lanlenix.mvpnms.controller.expression;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.StorageMarker;
import com.lanlenix.mvpnms.controller.termholder.BaseTermHolder;

import java.util.Vector;

/**
 * <p>Encapsulates (holds) the expression and expression admin information. Expression is stored as a string.</p>
 *
 * <p>Description of the expression admin fields (not the expression itself):<br>
 *   visibleType: expression type (to which type in the UI the expression belongs to), valid values are the TYPE_xxx defined.
 *   name: expression name.
 *
 * </p>
 */
public class ExpressionHolder extends SuperStorageEntity implements KeyedCacheItem, StorageMarker
{

  /**
   * Shared arrays: any element written by a caller is seen by every other user of the constant.
   */
  public static final int[] ONE_ELEMENT = new int[] {1};

  public static final int[] EMPTY_ARRAY = new int[] {};

  /**
   * Type codes index TYPE_NAMES, so a new code must be added to the names at the same position (0
   * to 18 today).
   */
  public final static int TYPE_REUSABLE  = 0;

  public final static int TYPE_RESOURCE_RESTRICTION = 1;

  public final static int TYPE_USER_RESTRICTION     = 2;

  public final static int TYPE_AUTHENTICATION       = 3;

  public final static int TYPE_USER_GROUP           = 4;

  public final static int TYPE_USER_LOCATION             = 5;

  public final static int TYPE_USER_PROPERTY             = 6;

  public final static int TYPE_SYSTEM             = 7;

  public final static int TYPE_DEVICE             = 8;

  public final static int TYPE_EPS             = 9;

  public final static int TYPE_IP_RANGE             = 10;

  public final static int TYPE_CLIENT_ENCRYPTION    = 11;

  public final static int TYPE_DATE_AND_TIME        = 12;

  public final static int TYPE_USER_STORAGE         = 13;

  public final static int TYPE_CUSTOMIZED           = 14;

  public final static int TYPE_ACCESS_POINT         = 15;

  public final static int TYPE_ASSESSMENT           = 16;

  public final static int TYPE_ABOLISHMENT          = 17;

  public final static int TYPE_USER_DATA            = 18;

  /**
   * Nineteen entries matching TYPE_REUSABLE (0) through TYPE_USER_DATA (18); TYPE_NAMES[9] is
   * "Eps".
   */
  public final static String[] TYPE_NAMES
    = {
      "Reusable", "Resource Restriction", "User Restriction",
      "Authentication", "User Group", "User Location", "User Property",
      "System", "Device", "Eps", "IP Range","Client Encryption",
      "Date and time", "User Storage", "Customized", "AccessPoint", "Assessment","Abolishment","User Data"
    };

  /*
   * saved fields
   */
  private String mName;

  private String mExpressionString;

  private int mTimeout;

  /**
   * Transient: the parsed form is not persisted, only mExpressionString is.
   */
  private transient Expression mExpression = null;

  /**
   * Defaults to TYPE_REUSABLE (0) when never set.
   */
  private int mVisibleType = 0;

  private Vector mTermHolders = null;

  /**
   * Long description of the expression.
   */
  private String mDescription = null;

  /**
   * Static flag shared by all holders; IfExpression appends "<!complete>" to complete IF output
   * while it is set.
   */
  public static boolean showIncomplete;

  public ExpressionHolder(String name, String expressionString)
  {
    super();
    mName = name;
    mExpressionString = expressionString;
  }

  public ExpressionHolder()
  {
    super();
  }

  public ExpressionHolder(String name)
  {
    super();
    this.mName = name;
  }

  /**
   * Returns the expression defining string
   */
  public String getExpressionString()
  {
    return mExpressionString;
  }

  /**
   * Sets the expression string.
   * @param expressionString
   */
  public void setExpressionString(String expressionString)
  {
    mExpressionString = expressionString;
  }

  /**
   * Returns the name.
   */
  @Override
  public String getEntityName()
  {
    return mName ;
  }

  /**
   * Sets the name.
   * @param name
   */
  @Override
  public void setEntityName(String name)
  {
    this.mName  = name;
  }

  /**
   * @see com.lanlenix.mvpnms.controller.expression.ExpressionHolder#getEntityName()
   */
  public String getTitle()
  {
    return mName;
  }

  public void setName(String name)
  {
    this.mName = name;
  }

  @Override
  public String getName()
  {
    return mName;
  }

  /**
   * The storage key (set by setId).
   */
  public String getId()
  {
    return getKey();
  }

  /**
   * The description, or the name when there is none.
   */
  public String getFriendlyName()
  {
    return mDescription != null ? mDescription : mName;
  }

  public void setVisibleType(int visibleType)
  {
    this.mVisibleType = visibleType;
  }

  /**
   * Note: this field is not of type enum.
   */
  public int getVisibleType()
  {
    return mVisibleType;
  }

  public int getTimeout() {
    return mTimeout;
  }

  public void setTimeout(int timeout) {
    this.mTimeout = timeout;
  }

  @Override
  public String toString()
  {
    return mName;
  }

  /**
   * Two expression holders are equal when their keys match, ignoring case.
   *
   * @param obj
   * @return
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj != null && obj instanceof ExpressionHolder)
    {
      // Compares keys ignoring case, so "A" and "a" are equal; hashCode is not overridden here to
      // match, and a null key on either side throws.
      if (((ExpressionHolder) obj).getKey().equalsIgnoreCase(getKey()))
        return true;
    }
    return false;
  }

  /**
   * @return Vector
   */
  public Vector getTermHolders()
  {
    return mTermHolders;
  }

  /**
   * @param termHolders
   */
  public void setTermHolders(Vector termHolders)
  {
    mTermHolders = termHolders;
  }

  /**
   * Depending on type of this expression, this method returns the name, a fixed label,
   * or the description of the first term holder.
   *
   * @return String
   */
  public String getDisplayType()
  {
    String displayType;
    switch (getVisibleType())
    {
    case ExpressionHolder.TYPE_DEVICE:
    case ExpressionHolder.TYPE_EPS:
    case ExpressionHolder.TYPE_IP_RANGE:
    case ExpressionHolder.TYPE_CLIENT_ENCRYPTION:
    case ExpressionHolder.TYPE_ASSESSMENT:
    case ExpressionHolder.TYPE_ABOLISHMENT:
      // For these types a holder without term holders falls back to its name.
      if ( getTermHolders() == null  ||  getTermHolders().size() == 0)
      {
        displayType = getEntityName();
      }
      else
      {
        // The first element must be a BaseTermHolder, otherwise this cast throws
        // ClassCastException.
        displayType = ((BaseTermHolder)  getTermHolders().get(0)).getDescription() ;
      }
      break;
    case ExpressionHolder.TYPE_DATE_AND_TIME:
      displayType = "Date and time";
      break;
    case ExpressionHolder.TYPE_USER_STORAGE:
      displayType = "User Storage";
      break;
    case ExpressionHolder.TYPE_ACCESS_POINT:
      displayType = "Access Point";
      break;

    // Covers reusable, restriction, authentication, group, location, property, system, customized
    // and user data types.
    default:
        displayType = getEntityName();
    }
    return displayType;
  }

  /**
   * @param description
   */
  public void setDescription(String description)
  {
    mDescription = description;
  }

}
