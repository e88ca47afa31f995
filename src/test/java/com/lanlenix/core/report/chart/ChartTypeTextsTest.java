package com.lanlenix.core.report.chart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChartTypeTextsTest {

	@Test
	void everyChartTypeFindsItsTexts() {
		// The constants read their texts from the bundle com.lanlenix.administrator.a when the
		// enum is first used; a missing key would fail here with an initializer error.
		assertTrue(ChartType.values().length > 0);
		for (ChartType type : ChartType.values()) {
			// Each title must be non-empty; the constant's name labels a failure.
			assertTrue(type.getTitle().length() > 0, type.name());
		}
	}
}
