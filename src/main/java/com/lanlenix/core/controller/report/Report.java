package com.lanlenix.core.controller.report;

/**
 * A status report produced by a ReportPage; the id says which report was asked for.
 */
public class Report {
	private final int id;

	public Report(int id) {
		this.id = id;
	}

	/**
	 * A report carrying the id of the given one, for builders that extend a page's report.
	 */
	public Report(Report report) {
		// Only the id is carried over.
		this(report.getId());
	}

	public int getId() {
		return id;
	}
}
