package com.lanlenix.core.report.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The time axis of a chart: consecutive intervals of scale milliseconds from a start time. Each
 * interval runs from its start (inclusive) to its end (exclusive).
 */
public class TimelineModel {
	public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private final Vector<Date> starts = new Vector<Date>();
	private final Vector<Date> ends = new Vector<Date>();
	private final long scale;
	private final long anchor;
	private final DateFormat formatter;

	/**
	 * count intervals of scale ms each, the first starting at start.
	 */
	public TimelineModel(Date start, long scale, int count) {
		this.scale = scale;
		long t = start.getTime();
		// e.g. start 00:00, scale 3600000, count 3 gives starts 00:00, 01:00, 02:00 and ends
		// 01:00, 02:00, 03:00, with anchor 03:00. Each end equals the next start.
		for (int i = 0; i < count; i++) {
			starts.add(new Date(t));
			t += scale;
			ends.add(new Date(t));
		}
		// With count 0 the anchor is the start time.
		this.anchor = t;
		// Intervals of a day or longer show the date only. SimpleDateFormat is not thread-safe, so
		// two threads must not use this formatter at once.
		this.formatter = new SimpleDateFormat(scale >= MILLIS_PER_DAY ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
	}

	public Vector getStarts() {
		return starts;
	}

	public Vector getEnds() {
		return ends;
	}

	/**
	 * Length of one interval in ms.
	 */
	public long getScale() {
		return scale;
	}

	/**
	 * End of the last interval in ms.
	 */
	public long getEndTime() {
		return anchor;
	}

	/**
	 * The time, in ms, that ongoing durations are measured up to: the end of the timeline.
	 */
	public long getAnchor() {
		return anchor;
	}

	public DateFormat getFormatter() {
		return formatter;
	}

	/**
	 * True when an interval is longer than a day, so a value per interval stands for several
	 * days.
	 */
	public boolean isStepped() {
		// The comparison is strict: a scale of exactly one day is not stepped.
		return scale > MILLIS_PER_DAY;
	}
}
