package com.garlatec.h2a.mgtserver;

import com.garlatec.h2a.database.conversion.Converter;

/**
 * A database version "major.minor.patch" and the converter that brings the data to it. The
 * version is read from the converter's class name: DBConvert_53_2_1 is version 53.2.1.
 */
public final class DBVersion implements Comparable<DBVersion> {

	private final int[] numbers;
	private final Class<? extends Converter> converter;

	public DBVersion(final Class<? extends Converter> converter) {
		this.converter = converter;
		// Example: DBConvert_53_2_1 gives "53_2_1" after the first '_', then "53.2.1". With no '_'
		// in the name the whole name is parsed and rejected.
		this.numbers = parse(converter.getSimpleName().substring(converter.getSimpleName().indexOf('_') + 1).replace('_', '.'));
	}

	private DBVersion(final int[] numbers) {
		this.converter = null;
		this.numbers = numbers;
	}

	/**
	 * @param text	a version written by toString(), e.g. "53.2.1"
	 * @throws IllegalArgumentException when the text is no version
	 */
	public static DBVersion valueOf(final String text) {
		return new DBVersion(parse(text));
	}

	private static int[] parse(final String text) {
		final String[] parts = text.trim().split("\\.");
		if (parts.length != 3) {
			throw new IllegalArgumentException("Invalid database version: " + text);
		}
		final int[] numbers = new int[3];
		for (int i = 0; i < 3; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		return numbers;
	}

	/**
	 * The converter to this version; null for a version read from text.
	 */
	public Class<? extends Converter> getConverter() {
		return converter;
	}

	public int compareTo(final DBVersion other) {
		for (int i = 0; i < 3; i++) {
			if (numbers[i] != other.numbers[i]) {
				// Compared as numbers, so 53.10.0 sorts after 53.9.0.
				return numbers[i] < other.numbers[i] ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(final Object other) {
		// Ignores the converter, so a version read from text equals the converter's version with
		// the same numbers.
		return other instanceof DBVersion && compareTo((DBVersion) other) == 0;
	}

	@Override
	public int hashCode() {
		// Example: 53.2.1 hashes to 53002001. Parts of 1000 or more can share a hash code with
		// another version, which still agrees with equals.
		return (numbers[0] * 1000 + numbers[1]) * 1000 + numbers[2];
	}

	@Override
	public String toString() {
		return numbers[0] + "." + numbers[1] + "." + numbers[2];
	}
}
