package com.lanlenix.core.util;

import java.util.Date;

/**
 * Simple class for representing a date range.
 */
public class DateRange {

	private Date start;
	private Date end;

	public DateRange() {
		this(null, null);
	}

	public DateRange(Date initStart, Date initEnd) {
		setStart(initStart);
		setEnd(initEnd);
	}

	public DateRange(DateRange other) {
		this(other.getStart(), other.getEnd());
	}

	public Date getStart() {
		return getStartOrDefault(false);
	}

	/**
	 * A null start means open-ended. With the default it reads as the epoch, which sorts before
	 * any real date.
	 */
	public Date getStartOrDefault(boolean useDefault) {
		if (useDefault && start == null) {
			return new Date(0L);
		} else {
			return start;
		}
	}

	public void setStart(Date startOfRange) {
		this.start = startOfRange;
	}

	public Date getEnd() {
		return getEndOrDefault(false);
	}

	/**
	 * A null end reads as Long.MAX_VALUE milliseconds, which is later than any real date.
	 */
	public Date getEndOrDefault(boolean useDefault) {
		if (useDefault && end == null) {
			return new Date(Long.MAX_VALUE);
		} else {
			return end;
		}
	}

	public void setEnd(Date endOfRange) {
		this.end = endOfRange;
	}

	/**
	 * Does this DateRange overlap at all with another DateRange?
	 * 
	 * @param that another DateRange.
	 * @return True if this date range overlaps or is otherwise completely within the other date range.
	 */
	public boolean overlaps(DateRange that) {
		long thisStart = this.getStartOrDefault(true).getTime();
		long thisEnd = this.getEndOrDefault(true).getTime();
		long thatStart = that.getStartOrDefault(true).getTime();
		long thatEnd = that.getEndOrDefault(true).getTime();

		// Both bounds are inclusive, so ranges that share only an endpoint count as overlapping.
		if (thisStart >= thatStart && thisStart <= thatEnd) {
			return true;
		}
		if (thisEnd >= thatStart && thisEnd <= thatEnd) {
			return true;
		}
		// Covers the case where that range lies wholly inside this one, which the two endpoint
		// checks above miss.
		if (that.isWithin(this)) {
			return true;
		}
		return false;
	}

	/**
	 * Is this DateRange entirely within (or equal) to another DateRange?
	 * 
	 * @param that another DateRange.
	 * @return True if this date range is entirely within (or equal) to the other date range.
	 */
	public boolean isWithin(DateRange that) {
		long thisStart = this.getStartOrDefault(true).getTime();
		long thisEnd = this.getEndOrDefault(true).getTime();
		long thatStart = that.getStartOrDefault(true).getTime();
		long thatEnd = that.getEndOrDefault(true).getTime();

		return thisStart >= thatStart && thisEnd <= thatEnd;
	}

	public Object clone() {
		return new DateRange(this);
	}

	/**
	 * Nulls compare equal only to nulls, so an open start is not equal to an explicit epoch start.
	 * hashCode is overridden to agree with this.
	 */
	public boolean equals(Object that) {
		if (!(that instanceof DateRange)) {
			return false;
		}
		DateRange range = (DateRange) that;
		return datesEqual(this.getStart(), range.getStart()) && datesEqual(this.getEnd(), range.getEnd());
	}

	public int hashCode() {
		Date s = getStart();
		Date e = getEnd();
		return 31 * (s == null ? 0 : s.hashCode()) + (e == null ? 0 : e.hashCode());
	}

	private boolean datesEqual(Date d1, Date d2) {
		if (d1 == null && d2 == null) {
			return true;
		}
		if (d1 != null && d2 != null && d1.equals(d2)) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return DateFormatter.format(getStartOrDefault(true)) + " -- " + DateFormatter.format(getEndOrDefault(true));
	}
}
