package com.lanlenix.core.controller.status;

import com.lanlenix.core.controller.report.Report;
import com.lanlenix.core.controller.report.ReportPage;

import java.util.Vector;

/**
 * The pages the status report is made of, in the order they were registered.
 */
public class StatusReportRegistry {
	private static StatusReportRegistry instance = null;

	private final Vector<ReportPage> pages = new Vector<ReportPage>();

	private StatusReportRegistry() {
	}

	public static synchronized StatusReportRegistry getInstance() {
		if (instance == null)
			instance = new StatusReportRegistry();
		return instance;
	}

	/**
	 * A page registered twice is kept once.
	 */
	public synchronized void register(ReportPage page) {
		// Duplicates are judged by equals; the first registration keeps its position.
		if (!pages.contains(page))
			pages.add(page);
	}

	/**
	 * One report per registered page.
	 */
	public synchronized Vector<Report> createReports(int id) {
		// A new Vector on each call, in registration order; empty when no page is registered.
		Vector<Report> reports = new Vector<Report>();
		for (ReportPage page : pages)
			reports.add(page.createReport(id));
		return reports;
	}
}
