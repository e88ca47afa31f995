/*
 * Turns the item's date range, time-of-day window and allowed weekdays into one expression string,
 * then saves it as an expression holder that becomes the item's only expression.
 * getExpressionString builds up to three parts, each in parentheses, and joins the parts that are
 * present with the AND operator code. apply calls getExpressionString and stamps the holder with
 * the current timestamp. It saves the holder through ExpressionManager and then replaces the
 * item's expressions. getExpressionsToRemove reports the held expressions that carry an id. apply
 * reads the fields when it runs, so the setters must be called first.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.util.DateFormatter;
import com.lanlenix.mvpnms.controller.context.TermManager;
import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.expression.term.Operators;
import com.lanlenix.mvpnms.controller.expression.term.Term;
import com.lanlenix.mvpnms.controller.expression.term.TermConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Access rule item restricting access by date period, time of day and
 * day of the week.
 */
public class DateTimeAccessRuleItem extends AccessRuleItem {
    private static final CoreLogger logger = new CoreLogger();
	/**
	 * getExpressionString reads only mDayType of these flags; the date and time parts are built
	 * whenever both of their from/to values are non-null.
	 */
	private boolean mDateType = false;
	private boolean mDayType = false;
	private boolean mTimeType = false;
	
	private boolean mAllowMonday = false;
	private boolean mAllowTuesday = false;
	private boolean mAllowWednesday = false;
	private boolean mAllowThursday = false;
	private boolean mAllowFriday = false;
	private boolean mAllowSaturday = false;
	private boolean mAllowSunday = false;	
	/**
	 * Kept only through its accessors; getExpressionString does not read it, and mTimePeriod is
	 * handled the same way.
	 */
	private String mDatePeriod = "";
	private Date mFromDate = null;
	private Date mToDate = null;
	private String mTimePeriod = "";
	/**
	 * Times are text with colons; getExpressionString strips the colons and parses the rest as an
	 * int, so "08:30" becomes 830.
	 */
	private String mFromTime = null;
	private String mToTime = null;
	

	
	public boolean isDateType() {
		return mDateType;
	}
	
	public void setDateType(boolean dateType) {
		mDateType = dateType;
	}
	
	/**
	 * @return true if access rule for Days of week is on.
	 */
	public boolean isDayType() {
		return mDayType;
	}
	
	public void setDayType(boolean dayType) {
		mDayType = dayType;
	}
	
	public boolean isTimeType() {
		return mTimeType;
	}
	
	public void setTimeType(boolean timeType) {
		mTimeType = timeType;
	}
	
	public boolean isAllowFriday() {
		return mAllowFriday;
	}
	
	public void setAllowFriday(boolean allowFriday) {
		mAllowFriday = allowFriday;
	}
	
	public boolean isAllowMonday() {
		return mAllowMonday;
	}
	
	public void setAllowMonday(boolean allowMonday) {
		mAllowMonday = allowMonday;
	}
	
	public boolean isAllowSaturday() {
		return mAllowSaturday;
	}
	
	public void setAllowSaturday(boolean allowSaturday) {
		mAllowSaturday = allowSaturday;
	}
	
	public boolean isAllowSunday() {
		return mAllowSunday;
	}
	
	public void setAllowSunday(boolean allowSunday) {
		mAllowSunday = allowSunday;
	}
	
	public boolean isAllowThursday() {
		return mAllowThursday;
	}
	
	public void setAllowThursday(boolean allowThursday) {
		mAllowThursday = allowThursday;
	}
	
	public boolean isAllowTuesday() {
		return mAllowTuesday;
	}
	
	public void setAllowTuesday(boolean allowTuesday) {
		mAllowTuesday = allowTuesday;
	}
	
	public boolean isAllowWednesday() {
		return mAllowWednesday;
	}
	
	public void setAllowWednesday(boolean allowWednesday) {
		mAllowWednesday = allowWednesday;
	}	

	public String getDatePeriod() {
		return mDatePeriod;
	}
	public void setDatePeriod(String datePeriod) {
		mDatePeriod = datePeriod;
	}
	public String getTimePeriod() {
		return mTimePeriod;
	}
	public void setTimePeriod(String timeperiod) {
		mTimePeriod = timeperiod;
	}
	public Date getFromDate() {
		return mFromDate;
	}
	public void setFromDate(Date fromDate) {
		mFromDate = fromDate;
	}
	public Date getToDate() {
		return mToDate;
	}
	public void setToDate(Date toDate) {
		mToDate = toDate;
	}
	public String getFromTime() {
		return mFromTime;
	}
	public String getToTime() {
		return mToTime;
	}
	public void setFromTime(String fromTime) {
		mFromTime = fromTime;
	}	
	public void setToTime(String toTime) {
		mToTime = toTime;
	}	
	
	/** 
	 * Builds the combined date, time and day of week expression and stores 
	 * it as the only expression of this item.
	 */
	@Override
	public void apply() throws StorageException {
		Vector expressions = new Vector();
		try{
			// getExpressionString runs before anything is saved and declares StorageException, so
			// a failed term lookup stops apply before the holder is stored.
			ExpressionHolder expHolder = new ExpressionHolder(DateFormatter.currentTimestamp(), getExpressionString());
			expHolder.setVisibleType(ExpressionHolder.TYPE_DATE_AND_TIME);
			ExpressionManager.getInstance().save(expHolder);
			expressions.add(expHolder);
			// Replaces the whole expression list, so calling apply again leaves only the newest
			// holder on the item; this method does not remove the earlier saved holder.
			super.setExpressions(expressions);	
		} catch (StorageException e) {
			// Because setExpressions comes after save, a failed save leaves the item's expressions
			// unchanged before the exception is rethrown.
			e.printStackTrace();
			throw e;
		} 
	}

	public String getExpressionString() throws StorageException{
		// All three terms are looked up even when their part is not built; their names become the
		// bracketed operands of the expression.
		Term dateTerm = TermManager.getInstance().getTerm().findByName(TermConstants.termNames[TermConstants.DATE]);
		Term timeTerm = TermManager.getInstance().getTerm().findByName(TermConstants.termNames[TermConstants.TIME]);
		Term dayTerm = TermManager.getInstance().getTerm().findByName(TermConstants.termNames[TermConstants.DAY]);
		String dateExpString = null;
		try {
			if((mFromDate != null) && (mToDate != null)) {

				String date_pattern = "yyyyMMdd";
				SimpleDateFormat dateFormat = new SimpleDateFormat(date_pattern);
				
				// The yyyyMMdd pattern gives eight digits, year then month then day, so a later
				// day always gives a larger int and numeric comparison follows calendar order.
				int fromDate = Integer.parseInt(dateFormat.format(mFromDate));
				int toDate = Integer.parseInt(dateFormat.format(mToDate));
				// Gives the shape (([date]GE['from'])AND([date]LE['to'])), where GE, LE and AND
				// are the GREATER_EQUAL, LESS_EQUAL and AND codes from Operators.
				dateExpString = "(([" + dateTerm.getName()+ "]" + Operators.CODE_OPERATORS[Operators.GREATER_EQUAL] + 
						"['" + fromDate + "'])" + Operators.CODE_OPERATORS[Operators.AND] + "([" + 
						dateTerm.getName() + "]" + Operators.CODE_OPERATORS[Operators.LESS_EQUAL] + "['" + 
						toDate + "']))";	
			}
		} catch (Exception e) {
			throw e;
		}
		
		String timeExpString = null;
		try {
			if((mFromTime != null) && (mToTime != null) ) {
				String fromTime = mFromTime.replaceAll(":", "");
				String toTime = mToTime.replaceAll(":", "");
				int from;
				int to;
				try {
					from = Integer.parseInt(fromTime);
					to = Integer.parseInt(toTime);
				} catch (Exception e) {
					// A non-numeric time makes the whole method return the deny-all expression,
					// discarding a date part already built and skipping the day part.
					logger.messageSink.error("Invalid time format! Access rule will be denied.");
					return ExpressionManager.getInstance().getDenyAllExpression().toString();
				}
				timeExpString = "(([" + timeTerm.getName()+"]" + Operators.CODE_OPERATORS[Operators.GREATER_EQUAL] + 
						"['" + from + "'])" + Operators.CODE_OPERATORS[Operators.AND] + 
						"([" + timeTerm.getName() + "]" + Operators.CODE_OPERATORS[Operators.LESS_EQUAL] + 
						"['" + to + "']))";	
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		String dayString = null;
		try {
			if(mDayType == true) {
				Vector daysEnabled = new Vector();
				// Weekdays are coded 1 for Monday through 7 for Sunday and are added in that
				// order.
				if (mAllowMonday == true) 	daysEnabled.add(new Integer(1)); 
				if (mAllowTuesday == true) 	daysEnabled.add(new Integer(2)); 
				if (mAllowWednesday == true) daysEnabled.add(new Integer(3)); 
				if (mAllowThursday == true) 	daysEnabled.add(new Integer(4)); 
				if (mAllowFriday == true) 	daysEnabled.add(new Integer(5)); 
				if (mAllowSaturday == true) 	daysEnabled.add(new Integer(6)); 
				if (mAllowSunday == true) 	daysEnabled.add(new Integer(7));
				// If the day restriction is on but no day is allowed, the deny-all expression
				// replaces the entire result, including any date and time parts.
				if(daysEnabled.size() == 0) {
					logger.messageSink.warn("Access Rule will always deny access since access is denied for all days of the week.");
					return ExpressionManager.getInstance().getDenyAllExpression().toString();
				}
				
				// The comma is written only after the two opening characters are followed by a
				// code, so Monday, Wednesday and Friday give [{1,3,5}].
				String dayArray = "[{";
				Iterator it = daysEnabled.iterator();
				while (it.hasNext()) {
					int dayCode = ((Integer) it.next()).intValue();
					if (dayArray.length() > 2)
						dayArray += ","; 
					dayArray += dayCode;
				}
				dayArray += "}]";
				dayString = "([" + dayTerm.getName() + "]" + Operators.CODE_OPERATORS[Operators.IN] + dayArray + ")"; 
			}
		} catch (Exception e) {
			throw e;
		}
		
		// With date D, time T and day Y present, the result grows as (D), then ((D)AND T), then
		// (((D)AND T)AND Y). If no part is present, an empty string is returned.
		String ret_str = "";
		if (dateExpString != null) {
			ret_str = "(" + ret_str + dateExpString + ")";
		}
		if (timeExpString != null) {
			// The joining operator is added whenever an earlier part is already present.
			if (ret_str.length() > 1) {
				ret_str += Operators.CODE_OPERATORS[Operators.AND] ;
			}
			ret_str = "(" + ret_str + timeExpString + ")";
		}
		if (dayString != null) {
			if (ret_str.length() > 1) {
				ret_str += Operators.CODE_OPERATORS[Operators.AND] ;
			} 
			ret_str = "(" + ret_str + dayString + ")";
		}	

		return ret_str;
	}

	@Override
	public Vector getExpressionsToRemove() {
		// Only ExpressionHolder entries with a non-null id are returned, in list order; a null
		// expression list yields an empty vector.
		Vector expToRemove = new Vector();
		if(getExpressions() != null) {
			Iterator it = getExpressions().iterator();
			while(it.hasNext()) {
				Object o = it.next();
				if(o instanceof ExpressionHolder) {
					ExpressionHolder exp = (ExpressionHolder) o;
					if(exp.getId() != null) {
						expToRemove.add(exp);
					}
				}
			}
		}
		return expToRemove;
	}
	
	@Override
	public void clear() {
	}
	
	
}
