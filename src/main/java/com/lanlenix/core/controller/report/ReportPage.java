package com.lanlenix.core.controller.report;

/**
 * A page of the status report; subclasses fill the report the base creates.
 */
public class ReportPage {
	/**
	 * Returns a new Report on each call; nothing is kept per id.
	 */
	public Report createReport(int id) {
		return new Report(id);
	}
}
