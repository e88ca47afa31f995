package com.lanlenix.core.report.chart;

import java.util.Vector;

/**
 * One data series of a chart: a name and one value per point. A time series carries the interval
 * starts and ends of its points; a category series carries the category names.
 */
public class Series {
	private String name;
	private Vector<String> names;
	private Vector starts;
	private Vector ends;
	private int[] values;
	private long scale;

	/**
	 * For a time series, names stays null. The vectors and the array are kept as passed.
	 */
	public Series(String name, Vector starts, Vector ends, int[] values, long scale) {
		this.name = name;
		this.starts = starts;
		this.ends = ends;
		this.values = values;
		this.scale = scale;
	}

	/**
	 * For a category series, starts and ends stay null.
	 */
	public Series(String name, Vector<String> names, int[] values, long scale) {
		this.name = name;
		this.names = names;
		this.values = values;
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector<String> getNames() {
		return names;
	}

	public void setNames(Vector<String> names) {
		this.names = names;
	}

	/**
	 * The values, one per point.
	 */
	public int[] getIndexes() {
		// This is the stored array itself, so changing it changes the series.
		return values;
	}

	public void setValues(int[] values) {
		this.values = values;
	}

	public Vector getStarts() {
		return starts;
	}

	public Vector getEnds() {
		return ends;
	}

	public long getScale() {
		return scale;
	}
}
