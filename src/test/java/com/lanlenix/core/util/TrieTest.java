package com.lanlenix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TrieTest {

	private static Validatable named(String name) {
		return new Validatable() {
			public boolean isValid() {
				return true;
			}

			public String getDescription() {
				return name;
			}
		};
	}

	@Test
	void keysThatDifferOnlyAboveByteRangeStayApart() {
		Trie trie = new Trie();
		Validatable latin = named("A");
		Validatable polish = named("\u0141");
		trie.put("A", latin);
		trie.put("\u0141", polish);
		assertEquals(latin, trie.get("A"));
		assertEquals(polish, trie.get("\u0141"));
	}
}
