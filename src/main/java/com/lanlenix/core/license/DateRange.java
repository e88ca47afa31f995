/*
 * Holds a license period as a start and end date and answers whether now falls inside it, how many
 * whole days remain, and how it reads as text. A fixed default day stands for an open end:
 * getDefaultExpiry builds it, isDefaultExpiry recognises it, and format2 prints a star in its
 * place. Either date may be null; isValid then returns false, and the two formatters print or skip
 * that side.
 */
package com.lanlenix.core.license;

import com.lanlenix.core.util.DateFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateRange {

	/**
	 * Month is one-based here; the calendar code below converts to and from the zero-based
	 * Calendar.MONTH.
	 */
	private static final int DEFAULT_EXPIRY_YEAR = 2032;
    private static final int DEFAULT_EXPIRY_MONTH = 1; // January
    private static final int DEFAULT_EXPIRY_DAY = 1;

    private Date startDate = null;
    private Date endDate = null;

    public DateRange() {
		startDate = new Date(0);
		endDate = new Date(0);
    }

    public DateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setStart(Date date) {
        startDate = date;
    }

    public Date getStart() {
        return startDate;
    }

    public void setEnd(Date date) {
        endDate = date;
    }

    public Date getEnd() {
        return endDate;
    }

	public static Date getDefaultExpiry() {
		return new GregorianCalendar(DEFAULT_EXPIRY_YEAR, DEFAULT_EXPIRY_MONTH - 1, DEFAULT_EXPIRY_DAY).getTime();
	}

	public static boolean isDefaultExpiry(Date date) {
		// Only year, month and day are compared in the default time zone, so any time of day on
		// the default expiry day matches.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
		return ((year == DEFAULT_EXPIRY_YEAR) && (month == DEFAULT_EXPIRY_MONTH) && (day == DEFAULT_EXPIRY_DAY));
	}

	@Override
	public String toString() {
		int debug = License.debugMode;
		StringBuffer sb = new StringBuffer();
		if (startDate != null) {
			sb.append(DateFormatter.format(startDate));
			if (debug != 0) {
				sb.append("<null>");
			}
		} else {
			sb.append("<null>");
		}
		sb.append(" -- ");
		if (endDate != null) {
			sb.append(DateFormatter.format(endDate));
			if (debug != 0) {
				sb.append("<null>");
			}
		} else {
			sb.append("<null>");
		}
		return sb.toString();
	}

    public String format2(Locale locale) {
        StringBuffer sb = new StringBuffer();
        if (startDate != null) {
            sb.append(formatDate(startDate, locale));
        }
        sb.append(" -- ");
        if (endDate != null) {
			// The default expiry prints as a star; the real date follows it only in debug mode.
			if (isDefaultExpiry(endDate)) {
				sb.append('*');
				if (License.debugMode != 0) {
					sb.append(formatDate(endDate, locale));
				}
			} else {
				sb.append(formatDate(endDate, locale));
			}
        }
        return sb.toString();
    }

    private String formatDate(Date date, Locale locale) {
        return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
    }

    /**
     * Checks if the current date lies in the date range
     *
     * @return  true if the usage is within the date range, false otherwise
     */
    public boolean isValid() {
        if (startDate == null || endDate == null) {
            return false;
        }
        Date now = new Date();
        // Bounds are inclusive: a present time equal to either end still counts as valid.
        if (now.before(startDate)) {
            return false;
        }
        if (now.after(endDate)) {
            return false;
        }
		return true;
	}

	public int getDaysRemaining() {
		Date now = new Date();
		long nowTime = now.getTime();
		Date validityEnd = getEnd();
		long endTime = validityEnd.getTime();
		// Whole days by truncation: 36 hours left gives 1 and 20 hours gives 0, while an end
		// already passed gives -1.
		long diff = endTime - nowTime;
		if (diff < 0) {
			return -1;
		}
		long timeMillisPerDay = 1000 * 60 * 60 * 24;
		return (int) (diff / timeMillisPerDay);
	}
}
