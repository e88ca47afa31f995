/*
 * Lets chart sources take extra boolean flags. buildChart forwards to the abstract
 * buildChartWithFlags with the stored flags, which stay null until setFlags is called.
 */
package com.lanlenix.core.chart.source;

import com.lanlenix.core.report.chart.ChartConfig;
import com.lanlenix.core.report.chart.ChartSeries;
import com.lanlenix.core.report.chart.ChartType;
import com.lanlenix.core.report.chart.TimelineModel;

import java.util.Vector;

public abstract class ConfigurableChartSource extends ChartTableBase
{
	/**
	 * Read by buildChart at call time, so setFlags must run before buildChart for subclasses that
	 * index into the vector.
	 */
	protected Vector<Boolean> flags;

	public abstract ChartConfig buildChartWithFlags(TimelineModel model, Vector<ChartSeries> series,
		ChartType chartType, Vector<Boolean> flags);

	public Vector<Boolean> getFlags()
	{
		return flags;
	}

	public void setFlags(Vector<Boolean> flags)
	{
		this.flags = flags;
	}

	@Override
	public ChartConfig buildChart(TimelineModel model, Vector<ChartSeries> series, ChartType chartType)
	{
		return buildChartWithFlags(model, series, chartType, flags);
	}
}
