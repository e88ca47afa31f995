package com.lanlenix.core.chart.source;

/**
 * One entry of a table definition: a column with its type and modifiers, or, with an empty name
 * and type, a table constraint given as the modifier.
 */
public class ColumnDefinition {
	private final String name;
	private final String type;
	private final String modifier;

	public ColumnDefinition(String name, String type, String modifier) {
		this.name = name;
		this.type = type;
		this.modifier = modifier;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getModifier() {
		return modifier;
	}

	/**
	 * True for a table constraint entry.
	 */
	public boolean isConstraint() {
		// A null or empty name makes the entry a constraint, and its type is then ignored.
		return name == null || name.length() == 0;
	}

	/**
	 * The text of this entry inside CREATE TABLE.
	 */
	public String toSql() {
		// A constraint is written as its modifier alone. Example: ("CONNECTIONS", "INT", "NOT
		// NULL") gives "CONNECTIONS INT NOT NULL".
		if (isConstraint())
			return modifier;
		StringBuilder sb = new StringBuilder(name).append(' ').append(type);
		if (modifier != null && modifier.length() > 0)
			sb.append(' ').append(modifier);
		return sb.toString();
	}
}
