package com.lanlenix.core.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PortRangesTest {

	@Test
	void parsesNormalizesAndMatches() throws Exception {
		// Spaces are tolerated, and toString lists the ranges in ascending order without spaces.
		PortRanges ranges = new PortRanges(" 443, 80-90,21");
		assertEquals("21,80-90,443", ranges.toString());
		assertTrue(ranges.contains(85));
		assertFalse(ranges.contains(91));
		// Ranges are inclusive, so sharing the single port 90 counts as an overlap.
		assertTrue(ranges.overlaps(new PortRanges("90-100")));
		assertFalse(ranges.overlaps(new PortRanges("91-100")));
	}

	@Test
	void rejectsOverlapsAndBadText() {
		// TunnelResourceRoot.canMergePorts relies on a merged list with overlaps failing to parse
		assertThrows(AddressException.class, () -> new PortRanges("80-90,85"));
		assertThrows(AddressException.class, () -> new PortRanges("null,80"));
		// The value is rejected because it lies above the highest port number, 65535.
		assertThrows(AddressException.class, () -> new PortRanges("70000"));
	}
}
