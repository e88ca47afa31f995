/*
 * Enumerates the report charts. Each carries four localized strings (chart title, tab title and
 * both axis titles), fetched from MessageBundle.messages when the enum class initializes, plus a
 * category flag and a starting color index. Every constant whose x-axis key is
 * report.chart.x_axis.time passes false for the flag, and all others pass true. Failure,
 * failed-response and lost-connection constants start at red and success constants at green, while
 * every other constant takes blue through the five-argument constructor. The color index picks a
 * slot in the three parallel arrays COLORS, FROM_COLORS and TO_COLORS, whose positions
 * getBlueIndex, getRedIndex and getGreenIndex name.
 */
package com.lanlenix.core.report.chart;

import java.awt.Color;

/**
 * Enumeration of chart types
 *
 */
public enum ChartType {
	
	/**
	 * Arguments run: title, tab title, x-axis title, y-axis title, category flag, first color
	 * index. The time x axis goes with false, and getRedIndex() gives 1, which selects Color.RED
	 * in COLORS.
	 */
	ABOLISH_FAILURES_BY_TIME(MessageBundle.messages.getString("report.chart.failures_by_time.title"),
			MessageBundle.messages.getString("report.chart.failures_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.abolish.chart.y_axis_title"),
			false,
			getRedIndex()
			),
	/**
	 * Shares its title and tab keys with the assessment, authentication and authorization
	 * failures-by-user charts; only the y-axis key tells them apart. The user-name x axis makes it
	 * a category chart.
	 */
	ABOLISH_FAILURES_BY_USER(MessageBundle.messages.getString("report.chart.failures_by_user.title"),
			MessageBundle.messages.getString("report.chart.failures_by_user.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.abolish.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	/**
	 * Successes start at green, index 2, which picks Color(0, 150, 0) from COLORS.
	 */
	ABOLISH_SUCCESSES_BY_TIME(MessageBundle.messages.getString("report.chart.successes_by_time.title"),
			MessageBundle.messages.getString("report.chart.successes_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.abolish.chart.y_axis_title"),
			false,
			getGreenIndex()
			),
			
	/**
	 * Gives no color index, so the five-argument constructor supplies blue, index 0.
	 */
	HOST_REQUEST_RATE_OVER_TIME(MessageBundle.messages.getString("report.performance.chart.request_rate.title"),
			MessageBundle.messages.getString("report.performance.chart.request_rate.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.performance.chart.request_rate.y_axis_title"),
			false
			),
	/**
	 * A category chart, because the x axis lists resource hosts rather than time.
	 */
	HOST_RESPONSE_TIME_BY_HOST(MessageBundle.messages.getString("report.performance.chart.response_time.title"),
			MessageBundle.messages.getString("report.performance.chart.response_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.resource_host"),
			MessageBundle.messages.getString("report.performance.chart.response_time.y_axis_title"),
			true
			),
	/**
	 * Failed responses start at red, COLORS[1], like the tunnel counterpart below.
	 */
	HOST_FAILED_RESPONSES_OVER_TIME(MessageBundle.messages.getString("report.performance.chart.failed_responses.title"),
			MessageBundle.messages.getString("report.performance.chart.failed_responses.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.performance.chart.failed_responses.y_axis_title"),
			false,
			getRedIndex()
			),
	/**
	 * The two transfer directions share the time x-axis key but use separate title, tab and y-axis
	 * keys.
	 */
	HOST_TRANSFERRED_CLIENT_TO_SERVER(MessageBundle.messages.getString("report.performance.chart.transferred_cs.title"),
			MessageBundle.messages.getString("report.performance.chart.transferred_cs.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.performance.chart.transferred_cs.y_axis_title"),
			false
			),
	HOST_TRANSFERRED_SERVER_TO_CLIENT(MessageBundle.messages.getString("report.performance.chart.transferred_sc.title"),
			MessageBundle.messages.getString("report.performance.chart.transferred_sc.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.performance.chart.transferred_sc.y_axis_title"),
			false
			),
			
	/**
	 * Mirrors HOST_FAILED_RESPONSES_OVER_TIME, with keys under report.tunnel_performance instead
	 * of report.performance.
	 */
	TUNNEL_FAILED_RESPONSES_OVER_TIME(MessageBundle.messages.getString("report.tunnel_performance.chart.failed_responses.title"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.failed_responses.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.failed_responses.y_axis_title"),
			false,
			getRedIndex()
			),
	/**
	 * Keeps the default blue index, as do both host transfer charts.
	 */
	TUNNEL_TRANSFERRED_CLIENT_TO_SERVER(MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_cs.title"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_cs.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_cs.y_axis_title"),
			false
			),
	TUNNEL_TRANSFERRED_SERVER_TO_CLIENT(MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_sc.title"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_sc.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.tunnel_performance.chart.transferred_sc.y_axis_title"),
			false
			),
			
	/**
	 * Uses report.system keys over a time x axis, so it is not a category chart and is blue by
	 * default.
	 */
	AP_STATUS_CONNECTIONS(MessageBundle.messages.getString("report.system.chart.connections.title"),
			MessageBundle.messages.getString("report.system.chart.connections.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.system.chart.connections.y_axis_title"),
			false
			),
	AP_STATUS_SSL_CONNECTIONS(MessageBundle.messages.getString("report.system.chart.ssl_sessions.title"),
			MessageBundle.messages.getString("report.system.chart.ssl_sessions.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.system.chart.ssl_sessions.y_axis_title"),
			false
			),

	/**
	 * Both account statistic charts share one y-axis key; hosts and tunnels differ in their title
	 * and x-axis keys.
	 */
	ACCOUNT_USED_HOSTS(MessageBundle.messages.getString("report.account_statistic.chart.used_hosts.title"),
			MessageBundle.messages.getString("report.account_statistic.chart.used_hosts.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.resource_host"),
			MessageBundle.messages.getString("report.account_statistic.chart.y_axis_title"),
			true
			),
	ACCOUNT_USED_TUNNELS(MessageBundle.messages.getString("report.account_statistic.chart.used_tunnels.title"),
			MessageBundle.messages.getString("report.account_statistic.chart.used_tunnels.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.resource_tunnel"),
			MessageBundle.messages.getString("report.account_statistic.chart.y_axis_title"),
			true
			),
			
	/**
	 * Takes its x-axis title from its own report's keys rather than a shared report.chart.x_axis
	 * key, and is a category chart.
	 */
	ALERT_ALERTS(MessageBundle.messages.getString("report.alerts.chart.alerts.title"),
			MessageBundle.messages.getString("report.alerts.chart.alerts.tab_title"),
			MessageBundle.messages.getString("report.alerts.chart.alerts.x_axis_title"),
			MessageBundle.messages.getString("report.alerts.chart.alerts.y_axis_title"),
			true
			),
	
	/**
	 * Failure-reason charts are red category charts; the same title keys recur for authentication
	 * and authorization, with a different y-axis key each.
	 */
	ASSESSMENT_FAILURES_BY_REASON(MessageBundle.messages.getString("report.chart.failures_by_reason.title"),
			MessageBundle.messages.getString("report.chart.failures_by_reason.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.failure_reason"),
			MessageBundle.messages.getString("report.assessment.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	/**
	 * Shares the failures-by-time title keys with the other reports; only its y-axis key ties it
	 * to assessment.
	 */
	ASSESSMENT_FAILURES_BY_TIME(MessageBundle.messages.getString("report.chart.failures_by_time.title"),
			MessageBundle.messages.getString("report.chart.failures_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.assessment.chart.y_axis_title"),
			false,
			getRedIndex()
			),
	ASSESSMENT_FAILURES_BY_USER(MessageBundle.messages.getString("report.chart.failures_by_user.title"),
			MessageBundle.messages.getString("report.chart.failures_by_user.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.assessment.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	/**
	 * Green, index 2, like every successes-by-time constant.
	 */
	ASSESSMENT_SUCCESSES_BY_TIME(MessageBundle.messages.getString("report.chart.successes_by_time.title"),
			MessageBundle.messages.getString("report.chart.successes_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.assessment.chart.y_axis_title"),
			false,
			getGreenIndex()
			),
	
	AUTHENTICATION_FAILURES_BY_REASON(MessageBundle.messages.getString("report.chart.failures_by_reason.title"),
			MessageBundle.messages.getString("report.chart.failures_by_reason.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.failure_reason"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	AUTHENTICATION_FAILURES_BY_TIME(MessageBundle.messages.getString("report.chart.failures_by_time.title"),
			MessageBundle.messages.getString("report.chart.failures_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			false,
			getRedIndex()
			),
	AUTHENTICATION_FAILURES_BY_USER(MessageBundle.messages.getString("report.chart.failures_by_user.title"),
			MessageBundle.messages.getString("report.chart.failures_by_user.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	/**
	 * Hourly charts use the hour x axis and are category charts, unlike the time-axis charts.
	 */
	AUTHENTICATION_HOURLY(MessageBundle.messages.getString("report.authentication.chart.hourly_access.title"),
			MessageBundle.messages.getString("report.authentication.chart.hourly_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.hour"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			true
			),
	AUTHENTICATION_SUCCESSES_BY_TIME(MessageBundle.messages.getString("report.chart.successes_by_time.title"),
			MessageBundle.messages.getString("report.chart.successes_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			false,
			getGreenIndex()
			),
	/**
	 * The x-axis key sits under this chart's own method_usages_by_time key prefix.
	 */
	AUTHENTICATION_METHOD_USAGE(MessageBundle.messages.getString("report.authentication.chart.method_usages_by_time.title"),
			MessageBundle.messages.getString("report.authentication.chart.method_usages_by_time.tab_title"),
			MessageBundle.messages.getString("report.authentication.chart.method_usages_by_time.x_axis.method_name"),
			MessageBundle.messages.getString("report.authentication.chart.y_axis_title"),
			true
			),

	AUTHORIZATION_FAILURES_BY_REASON(MessageBundle.messages.getString("report.chart.failures_by_reason.title"),
			MessageBundle.messages.getString("report.chart.failures_by_reason.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.failure_reason"),
			MessageBundle.messages.getString("report.authorization.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	AUTHORIZATION_FAILURES_BY_TIME(MessageBundle.messages.getString("report.chart.failures_by_time.title"),
			MessageBundle.messages.getString("report.chart.failures_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.authorization.chart.y_axis_title"),
			false,
			getRedIndex()
			),
	AUTHORIZATION_FAILURES_BY_USER(MessageBundle.messages.getString("report.chart.failures_by_user.title"),
			MessageBundle.messages.getString("report.chart.failures_by_user.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.authorization.chart.y_axis_title"),
			true,
			getRedIndex()
			),
	AUTHORIZATION_SUCCESSES_BY_TIME(MessageBundle.messages.getString("report.chart.successes_by_time.title"),
			MessageBundle.messages.getString("report.chart.successes_by_time.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.authorization.chart.y_axis_title"),
			false,
			getGreenIndex()
			),

	/**
	 * Access charts share the report.access y-axis key; the user, host and tunnel variants are
	 * category charts.
	 */
	AUTHORIZATION_USER_ACCESS(MessageBundle.messages.getString("report.access.chart.user_access.title"),
			MessageBundle.messages.getString("report.access.chart.user_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.access.chart.y_axis_title"),
			true
			),
	/**
	 * Uses the authorization y-axis key, not report.access, although it sits among the access
	 * charts.
	 */
	AUTHORIZATION_HOURLY_ACCESS(MessageBundle.messages.getString("report.authorization.chart.hourly_access.title"),
			MessageBundle.messages.getString("report.authorization.chart.hourly_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.hour"),
			MessageBundle.messages.getString("report.authorization.chart.y_axis_title"),
			true
			),

	/**
	 * The only access chart with a time x axis, so it passes false.
	 */
	AUTHORIZATION_OVERALL_ACCESS(MessageBundle.messages.getString("report.access.chart.overall_access.title"),
			MessageBundle.messages.getString("report.access.chart.overall_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.access.chart.y_axis_title"),
			false
			),
	AUTHORIZATION_HOST_ACCESS(MessageBundle.messages.getString("report.access.chart.resource_access.title"),
			MessageBundle.messages.getString("report.access.chart.resource_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.resource_host"),
			MessageBundle.messages.getString("report.access.chart.y_axis_title"),
			true
			),
	AUTHORIZATION_TUNNEL_ACCESS(MessageBundle.messages.getString("report.access.chart.resource_tunnel_access.title"),
			MessageBundle.messages.getString("report.access.chart.resource_tunnel_access.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.resource_tunnel"),
			MessageBundle.messages.getString("report.access.chart.y_axis_title"),
			true
			),

	/**
	 * Lost connections start at red like the failure charts.
	 */
	COMMUNICATION_CONNECTIONS_LOST(MessageBundle.messages.getString("report.communication.chart.title"),
			MessageBundle.messages.getString("report.communication.chart.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.communication.chart.y_axis_title"),
			false,
			getRedIndex()
			),

	/**
	 * Memory and disc charts run over time and keep the default blue.
	 */
	SYSTEM_AVAILABLE_MEMORY_OVER_TIME(MessageBundle.messages.getString("report.system.chart.memory.title"),
			MessageBundle.messages.getString("report.system.chart.memory.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.system.chart.memory.y_axis_title"),
			false
			),
	SYSTEM_AVAILABLE_DISC_OVER_TIME(MessageBundle.messages.getString("report.system.chart.disc.title"),
			MessageBundle.messages.getString("report.system.chart.disc.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.system.chart.disc.y_axis_title"),
			false
			),

	/**
	 * Concurrent and duration session charts use the time x axis, so they pass false.
	 */
	PS_SESSION_CONCURRENT_BY_TIME(MessageBundle.messages.getString("report.session.chart.concurrent.title"),
			MessageBundle.messages.getString("report.session.chart.concurrent.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.session.chart.concurrent.y_axis_title"),
			false
			),
	PS_SESSION_DURATION_BY_TIME(MessageBundle.messages.getString("report.session.chart.duration.title"),
			MessageBundle.messages.getString("report.session.chart.duration.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.time"),
			MessageBundle.messages.getString("report.session.chart.duration.y_axis_title"),
			false
			),
	/**
	 * Uses its own x-axis key and is a category chart.
	 */
	PS_SESSION_ENDING_BY_TYPE(MessageBundle.messages.getString("report.session.chart.ending.title"),
			MessageBundle.messages.getString("report.session.chart.ending.tab_title"),
			MessageBundle.messages.getString("report.session.chart.ending.x_axis_title"),
			MessageBundle.messages.getString("report.session.chart.ending.y_axis_title"),
			true
			),
	/**
	 * Ongoing sessions are grouped by user name, so this is a category chart; the semicolon ends
	 * the constant list.
	 */
	PS_SESSION_ONGOING_BY_USER(MessageBundle.messages.getString("report.session.chart.ongoing.title"),
			MessageBundle.messages.getString("report.session.chart.ongoing.tab_title"),
			MessageBundle.messages.getString("report.chart.x_axis.user_name"),
			MessageBundle.messages.getString("report.session.chart.ongoing.y_axis_title"),
			true
			);
	
	/**
	 * Set once per constant by the constructor; no setter exists, so these values stay fixed.
	 */
	private String title;
	
	private String tabTitle;
	private String xAxisTitle;
	private String yAxisTitle;
	/**
	 * True for every category chart and false for every time-axis chart listed above.
	 */
	private boolean categoryChart;
	
	/**
	 * 0, 1 or 2 for every constant, a position in COLORS, FROM_COLORS and TO_COLORS.
	 */
	private int firstColorIndex;
	
	/**
	 * Initialized only after every constant is built, because enum constants come first in static
	 * initialization; constructor code that read these arrays would see null. Index 0 is blue, 1
	 * red and 2 green.
	 */
	public static Color[] COLORS = {
		primaryBlueColor(), primaryRedColor(), mediumGreenColor()
	};
	/**
	 * At each index, FROM_COLORS holds the full-strength color: Color.BLUE, Color.RED and
	 * Color.GREEN (0, 255, 0).
	 */
	public static Color[] FROM_COLORS = {
		secondaryBlueColor(), secondaryRedColor(), greenColor()
	};
	/**
	 * TO_COLORS darkens each index: navy (0, 0, 64), maroon (64, 0, 0) and dark green (0, 64, 0).
	 */
	public static Color[] TO_COLORS = {
		navyColor(), maroonColor(), darkGreenColor()
	};
	
	/**
	 * Public and not final, so any code may change it. It starts at 0, the blue position, and
	 * ChartConfig's constructor reads it.
	 */
	public static int defaultColorIndex = 0;
	
	/**
	 * Used by constants that give no color argument; delegates with getBlueIndex(), which is 0.
	 */
	private ChartType(String title,
			String tabTitle,
			String xAxis,
			String yAxis,
			boolean categoryChart) {
		this(title,
			tabTitle,
			xAxis,
			yAxis,
			categoryChart,
			ChartType.getBlueIndex()
		);
	}
	
	/**
	 * Stores all six values without checks. getRedIndex and the other index helpers can be called
	 * in the constant list because they return literals and read no static field.
	 */
	private ChartType(String title,
			String tabTitle,
			String xAxis,
			String yAxis,
			boolean categoryChart,
			int firstColorIndex) {
		
		this.title = title;
		this.tabTitle = tabTitle;
		this.xAxisTitle = xAxis;
		this.yAxisTitle = yAxis;
		this.categoryChart = categoryChart;
		this.firstColorIndex = firstColorIndex;
	}
	
	public String getTabTitle() {
		return tabTitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getXAxisTitle() {
		return xAxisTitle;
	}
	
	public String getYAxisTitle() {
		return yAxisTitle;
	}
	
	public boolean isCategoryChart() {
		return categoryChart;
	}

	public int getFirstColorIndex() {
		return firstColorIndex;
	}
	
	/**
	 * Returns the localized title, so printing or listing a constant shows its title rather than
	 * its constant name.
	 */
	@Override
	public String toString() {
		return getTitle();
	}

	/**
	 * Helpers for the color arrays. Red and blue appear in both COLORS and FROM_COLORS as the same
	 * Color constants, while green differs: (0, 150, 0) in COLORS and (0, 255, 0) in FROM_COLORS.
	 */
	private static Color mediumGreenColor() {
		return new Color(0, 150, 0);
	}

	private static Color primaryBlueColor() {
		return Color.BLUE;
	}

	private static Color primaryRedColor() {
		return Color.RED;
	}

	private static Color greenColor() {
		return Color.GREEN;
	}

	private static Color secondaryRedColor() {
		return Color.RED;
	}

	private static Color secondaryBlueColor() {
		return Color.BLUE;
	}

	/**
	 * Dark shades for TO_COLORS, each with a single channel at 64 of 255.
	 */
	private static Color navyColor() {
		return new Color(0, 0, 64);
	}

	private static Color maroonColor() {
		return new Color(64, 0, 0);
	}

	private static Color darkGreenColor() {
		return new Color(0, 64, 0);
	}

	/**
	 * These positions follow the order of the three color arrays; changing either the indexes or
	 * the array order alone would give constants the wrong colors.
	 */
	static public int getGreenIndex() {
		return 2;
	}

	static public int getRedIndex() {
		return 1;
	}

	static public int getBlueIndex() {
		return 0;
	}	
}
