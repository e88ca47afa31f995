package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.ChartType;

/**
 * Maps a ChartType ordinal to the case number AbolishReport.buildChart switches on: 1 failures
 * by user, 2 failures by time, 3 successes by time, 0 for every other type.
 */
class AbolishOrdinals {
	/**
	 * Sized to every ChartType so any ordinal is a valid index; types not set below keep the
	 * default 0.
	 */
	static final int[] ordinals = new int[ChartType.values().length];

	static {
		ordinals[ChartType.ABOLISH_FAILURES_BY_USER.ordinal()] = 1;
		ordinals[ChartType.ABOLISH_FAILURES_BY_TIME.ordinal()] = 2;
		ordinals[ChartType.ABOLISH_SUCCESSES_BY_TIME.ordinal()] = 3;
	}

	private AbolishOrdinals() {
	}
}
