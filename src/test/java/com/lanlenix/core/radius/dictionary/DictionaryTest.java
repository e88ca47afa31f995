package com.lanlenix.core.radius.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DictionaryTest {

	@Test
	void defaultDictionaryNamesTheAttributesTheHandlersRead() {
		// The default dictionary must name these codes, including attributes of vendor 311 and the
		// value names of an enumerated attribute.
		Dictionary dictionary = Dictionary.getDefault();
		assertEquals("EAP-Message", dictionary.getAttribute(79).getName());
		assertEquals(3, dictionary.getAttribute("CHAP-Password").getCode());
		assertEquals("MS-MPPE-Recv-Key", dictionary.getVendor(311).getAttribute(17).getName());
		assertEquals("Stop", dictionary.getAttribute("Acct-Status-Type").getValueName(2));
	}
}
