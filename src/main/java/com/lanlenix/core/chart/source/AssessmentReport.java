package com.lanlenix.core.chart.source;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;

import java.util.Date;
import java.util.Vector;

/**
 * Singleton report over STA_ASSESSMENT: one row per assessment, with the assessment rule in the
 * extension column ASSESSMENT_RULE_ID.
 */
public class AssessmentReport extends EventReport {
	private static final CoreLogger log = new CoreLogger();

	private static AssessmentReport instance = null;

	/**
	 * Returned by getReportType.
	 */
	public static final int assessmentType = 3;

	private AssessmentReport() {
		tableName = "STA_ASSESSMENT";
		// The extension column goes to buildColumns. The foreign key is appended afterwards, so it
		// is the last entry of CREATE TABLE.
		Vector<ColumnDefinition> ext = new Vector<ColumnDefinition>();
		ext.add(new ColumnDefinition("ASSESSMENT_RULE_ID", "INT", null));
		columns = buildColumns("ASSESSMENT", ext, EventReport.detailType);
		columns.add(new ColumnDefinition("", "",
				"FOREIGN KEY (ASSESSMENT_RULE_ID) REFERENCES STA_ASSESSMENT_RULE (ASSESSMENT_RULE_ID)"));
	}

	public static synchronized AssessmentReport getInstance() {
		if (instance == null)
			instance = new AssessmentReport();
		return instance;
	}

	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> devices, ChartType chart) {
		log.messageSink.info("Fetching data for chart: {0}", chart.getTitle());
		// Only series of types 0, 5, 3, 6 and 9 add conditions to the queries below. This replaces
		// the selection left by the previous chart.
		setReportIndexes(devices, new int[] { 0, 5, 3, 6, 9 });

		// The first interval's start and the last interval's end. An empty timeline throws here.
		Date start = (Date) timeline.getStarts().get(0);
		Date end = (Date) timeline.getEnds().get(timeline.getEnds().size() - 1);
		Vector<Series> series = new Vector<Series>();
		Vector<String> names = new Vector<String>();

		switch (chart) {
		case ASSESSMENT_FAILURES_BY_REASON: {
			Vector rows = queryReasonCounts(devices, "assessment", start, end);
			if (rows != null) {
				for (Object o : rows) {
					// Each row is an int[]: element 0 becomes both the series name and its label,
					// and element 1 its single value.
					int[] row = (int[]) o;
					names.add("" + row[0]);
					series.add(new Series("" + row[0], names, new int[] { row[1] }, timeline.getScale()));
				}
			}
			break;
		}
		case ASSESSMENT_FAILURES_BY_USER:
			addUserSeries(queryUserCounts(devices, "assessment", start, end, false), names, series, timeline);
			break;
		case ASSESSMENT_FAILURES_BY_TIME:
		case ASSESSMENT_SUCCESSES_BY_TIME:
			// Both time charts share one builder; the flag chooses successes over failures.
			return outcomeChart(timeline, devices, chart, chart == ChartType.ASSESSMENT_SUCCESSES_BY_TIME);
		default:
			log.messageSink.error("Unknown chart: {0}", chart);
			return null;
		}
		// Names are attached to the first series only. With no rows no series exists and nothing
		// is set.
		if (series.size() > 0)
			series.get(0).setNames(names);
		return new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>(), chart.getFirstColorIndex());
	}

	@Override
	public Integer getReportType() {
		return assessmentType;
	}

	@Override
	public Integer getPriority() {
		return 400;
	}
}
