package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;
import com.lanlenix.mvpnms.controller.expression.term.TermMethodHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the term methods that the system term table names by reflection (column 1) and that need
 * nothing but the request and the clock. Each takes the authorization request.
 */
public class SystemTermMethods implements TermMethodHolder
{
  /**
   * Created eagerly; it holds no state, so one instance serves every caller.
   */
  private static final SystemTermMethods instance = new SystemTermMethods();

  public static SystemTermMethods getInstance()
  {
    return instance;
  }

  /** today as yyyyMMdd */
  public String getDate(AuthorizationRequest pRequest)
  {
    // A new formatter per call, as SimpleDateFormat is not thread-safe; the default time zone
    // applies.
    return new SimpleDateFormat("yyyyMMdd").format(new Date());
  }

  /** the time of day as HHmm without leading zero, e.g. 830 */
  public String getTime(AuthorizationRequest pRequest)
  {
    // Parsing drops leading zeros: 08:30 gives "0830", then "830"; 00:05 gives "5".
    return String.valueOf(Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date())));
  }

  /** 1 for Monday through 7 for Sunday */
  public String getWeekday(AuthorizationRequest pRequest)
  {
    int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    // Calendar counts Sunday 1 through Saturday 7; shifted so Monday 2 gives 1 and Sunday gives 7.
    return String.valueOf(d == Calendar.SUNDAY ? 7 : d - 1);
  }

  public Boolean getTrue(AuthorizationRequest pRequest)
  {
    return Boolean.TRUE;
  }

  public Boolean getFalse(AuthorizationRequest pRequest)
  {
    return Boolean.FALSE;
  }

  public Object getNothing(AuthorizationRequest pRequest)
  {
    return null;
  }

  /**
   * The requested URI; the request carries it in its first (user name) slot, as
   * AuthorizationService and AuthorizationPacketHandler build it.
   */
  public String getAuthorizationRequestResourceURI(AuthorizationRequest pRequest)
  {
    return pRequest.getUserName();
  }
}
