/*
 * Builds the chart data for one event report backed by the STA_ABOLISH table, held as a single
 * shared instance. buildChart maps the chart's ordinal through AbolishOrdinals.ordinals and picks
 * one of three paths. The first gives one bar per user, counted over the whole timeline. The
 * second and third give per-slot counts of failures or successes, plus their total as a key value.
 * An unmatched chart yields a null config.
 */
package com.lanlenix.core.chart.source;

import com.lanlenix.core.controller.response.ControlFlags;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.DbUtils;
import com.lanlenix.core.report.chart.KeyValue;
import com.lanlenix.core.report.chart.Series;
import com.lanlenix.core.report.chart.TimelineModel;

import java.util.Date;
import java.util.Vector;

public class AbolishReport extends EventReport {
	private static final CoreLogger log = new CoreLogger();

	/**
	 * Created on first use by getInstance, which is synchronized so concurrent callers share one
	 * instance.
	 */
	private static AbolishReport instance = null;
	public static final int abolishType = 1;

	public final static String[] chartLabels = { "<unused>",
			messages.getText("report.abolish.failed_reason.error") };
	private final static String[] reasonNames = { "Logon name",
			"Security file", "Registry setup", "Logon domain",
			"Computer name", "Local address", "Notepad not running",
			"Physical address", "Remote port", "Plugin", "Error" };

	/**
	 * tableName must be set before buildColumns, because buildColumns embeds it in the CREATE
	 * INDEX statement.
	 */
	private AbolishReport() {
		tableName = "STA_ABOLISH";
		// basicType adds no EVENT_HOUR column, so eventHourIndex stays -1 and inserts carry no
		// hour value.
		columns = buildColumns("ABOLISH", null, EventReport.basicType);
	}

	public static synchronized AbolishReport getInstance() {
		if (instance == null)
			instance = new AbolishReport();

		return instance;
	}

	/**
	 * Fetches the data for a specified chart.
	 * 
	 * @param timeline the timeline to use in data fetch
	 * @param devices list of devices for filtering the outcome
	 * @param chart the chart to fetch
	 * @return new chart configuration with data populated
	 */
	@Override
	public ChartConfig buildChart(TimelineModel timeline, Vector<ChartSeries> devices, ChartType chart) {
		int flowMode = ControlFlags.mode;

		log.messageSink.info("Fetching data for chart: {0}", chart.getTitle());

		int[] testReportIdx = { 0, 5, 3, 9 };
		setReportIndexes(devices, testReportIdx);

		Vector<Series> series = new Vector<Series>();
		int[] outcome = null;
		Vector<KeyValue> keyValues = new Vector<KeyValue>();

		ChartConfig cfg = null;

		if (Database2.getInstance().isVerbose())
			System.out.println(chart.name());

		// Mapped values other than 1, 2 or 3 fall to default, leaving cfg null.
		switch (AbolishOrdinals.ordinals[chart.ordinal()]) {

		case 1:
			// The range runs from the first slot start to the last slot end, giving one total per
			// user; false restricts rows to reason>0, and a SQLException yields null.
			Vector<Object> reasons = this.queryUserCounts(devices, "abolish", (Date) timeline.getStarts()
					.get(0), (Date) timeline.getEnds().get(timeline.getEnds().size() - 1), false);
			Vector<String> labels = null;

			if (reasons != null) {
				labels = new Vector<String>();

				// Each row is {user name, Integer count}; all series share one labels vector, so
				// rows ("u1",5),("u2",2) give two one-value series whose labels are both [u1, u2].
				for (int i = 0; i < reasons.size(); i++) {
					Object[] data = (Object[]) reasons.get(i);
					String reason = (String) data[0];
					int value = ((Integer) data[1]).intValue();

					labels.add(reason);

					int[] counts = new int[1];
					counts[0] = value;
					series.add(new Series(reason, labels, counts, timeline.getScale()));

					if (flowMode != 0)
						break;
				}

			}
			// With no rows the series stays empty and no names are set, but a config is still
			// built.
			if (series.size() > 0)
				series.get(0).setNames(labels);

			cfg = new ChartConfig(timeline.getEndTime(), "", series, timeline, new Vector<KeyValue>(),
					chart.getFirstColorIndex());
			break;

		case 2:
			// false selects the count that the failures label describes; the key value shows
			// DbUtils.sumPositive of the per-slot counts.
			outcome = super.countEvents(timeline, false, devices);

			String ttl = messages.getText("report.abolish.chart.text.failures");
			KeyValue kv = new KeyValue(ttl, null);
			kv.setValue("" + DbUtils.sumPositive(outcome));

			keyValues.add(kv);

			series.add(new Series(chart.getTitle(), timeline.getStarts(), timeline.getEnds(), outcome, timeline.getScale()));

			cfg = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, keyValues, chart.getFirstColorIndex());
			break;

		case 3:
			// Same layout as the failures case, but true selects successes.
			outcome = super.countEvents(timeline, true, devices);

			ttl = messages.getText("report.abolish.chart.text.successes");
			kv = new KeyValue(ttl, null);
			kv.setValue("" + DbUtils.sumPositive(outcome));
			keyValues.add(kv);

			series
					.add(new Series(chart.getTitle(), timeline.getStarts(), timeline.getEnds(), outcome, timeline.getScale()));
			cfg = new ChartConfig(timeline.getEndTime(), "n/a", series, timeline, keyValues, chart.getFirstColorIndex());
			break;

		default:
			// Callers receive null here and must handle it.
			log.messageSink.notice("Unknown chart: {0}", chart);
			break;
		}

		return cfg;
	}

	/**
	 * @return the report type for this report
	 */
	@Override
	public Integer getReportType() {
		return abolishType;
	}

}
